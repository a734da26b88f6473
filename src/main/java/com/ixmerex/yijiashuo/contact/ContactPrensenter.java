/*
 * Holds a screen's contact list and fills it page by page through ContactManager on a background
 * AsyncTask. getContacts starts a load. When the load ends, the list is updated on the main thread
 * and IContact.refreshContactInfo tells the view to redraw from getContactList.
 */
package com.ixmerex.yijiashuo.contact;

import android.content.Context;
import android.os.AsyncTask;

import com.ixmerex.yijiashuo.baidu.city.CityUtil;
import com.ixmerex.yijiashuo.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class ContactPrensenter {

	private Context context;
	private IContact iContact;
	private List<ContactModel> mContactList = new ArrayList<ContactModel>();
	
	public ContactPrensenter(Context context ,IContact iContact) {
		this.context = context;
		this.iContact = iContact;
	}
	
	public int numbersOfContacts(){
		return mContactList == null ? 0 : mContactList.size();
	}
	
	public List<ContactModel> getContactList(){
		return mContactList;
	}
	public void getContacts(boolean isFresh){
		new GetContactListsAsync(isFresh).execute();
	}
	
	private class GetContactListsAsync extends AsyncTask<Void, Void, Exception>{
		private List<ContactModel> contacts;
		private boolean isFresh;
		
		public GetContactListsAsync(boolean isFresh){
			this.isFresh = isFresh;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			
			try {
				if(isFresh){
					// A refresh asks for offset "0". Loading more uses the current size as the
					// offset, so 10 held contacts request offset "10" with size "5".
					contacts = ContactManager.selectAllContacts("0", "5");
				}else{
					contacts = ContactManager.selectAllContacts(String.valueOf(mContactList.size()), "5");
				}
				
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if(result == null){
				if(isFresh){
					// The list is cleared only after a successful fetch, so a failed refresh keeps
					// the old list. The view is told to refresh in either case.
					mContactList.clear();
				}
				for (int i = 0;i < contacts.size(); i++ ) {
					mContactList.add(contacts.get(i));
					mContactList = CityUtil.getContactList(mContactList);
				}
				
			}
			iContact.refreshContactInfo();
		}
	}
}
