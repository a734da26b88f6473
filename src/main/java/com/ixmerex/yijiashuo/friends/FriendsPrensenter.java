/*
 * Keeps a screen's message list, friend-build list and one message detail, and loads or sends them
 * through FriendsManager on AsyncTasks. getMsgLists, getMessageDetail(type, id), getFbLists and
 * sendFbDetail each start one task. When a task ends, the view is usually told through
 * IMessage.refreshMessageInfo to read the fields back through the getters. Three of these starters
 * run only when NetworkUtils.testNetworkStatus passes; getFbLists starts without that check.
 */
package com.ixmerex.yijiashuo.friends;

import android.content.Context;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.model.FriendBuildModel;
import com.ixmerex.yijiashuo.model.MessageListModel;
import com.ixmerex.yijiashuo.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class FriendsPrensenter {
	
	private Context context;
	private IMessage iMessage;
	private List<MessageListModel> msgLists = new ArrayList<>();
	private List<FriendBuildModel> fbLists = new ArrayList<>();
	/**
	 * Set only by GetMsgDetailAsync, and null until the first successful detail load.
	 */
	private MessageModel messageModel;
	
	public FriendsPrensenter(Context context, IMessage iMessage){
		this.context = context;
		this.iMessage = iMessage;
	}
	
	public int numbersOfMessages(){
		return msgLists == null ? 0 : msgLists.size();
	}
	
	public List<MessageListModel> getMessageList(){
		return msgLists;
	}
	
	public int numbersOfFbList(){
		return fbLists == null ? 0 : fbLists.size();
	}
	
	public List<FriendBuildModel> getFbList(){
		return fbLists;
	}
	
	public MessageModel getMessageDetail(){
		return messageModel;
	}
	
	/**
	 * When the network test fails, no task starts and the view gets no callback.
	 */
	public void getMsgLists(String pageOffset, String pagesize){
		if (NetworkUtils.testNetworkStatus(context)) {
			new GetMsgListsAsync(pageOffset, pagesize).execute();
		}
	}
	
	public void getMessageDetail(int type, String messageId){
		if (NetworkUtils.testNetworkStatus(context)) {
			new GetMsgDetailAsync(type, messageId).execute();
		}
	}
	
	public void getFbLists(boolean isFresh){
		new GetFbListsAsync(isFresh).execute();
	}
	
	public void sendFbDetail(String modBuildId){
		if(NetworkUtils.testNetworkStatus(context)){
			new SendFbDetailAsync(modBuildId).execute();
		}
	}
	
	/**
	 * Shows a loading text through BaseAsync and appends each fetched page to msgLists. Nothing
	 * here clears that list, so repeated calls keep adding to it.
	 */
	private class GetMsgListsAsync extends BaseAsync{
		
		private List<MessageListModel> messages;
		private String pageOffset;
		private String pagesize;
		public GetMsgListsAsync(String pageOffset, String pagesize) {
			super(context, context.getResources()
					.getString(R.string.message_list_is_loding));
			this.pageOffset = pageOffset;
			this.pagesize = pagesize;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
					// On failure the fetch throws before any item is added, so msgLists stays
					// unchanged.
					messages = FriendsManager.seleceAllMessageList(pageOffset, pagesize);
					
					for (int i = 0 ; i<messages.size() ; i++) {
						msgLists.add(messages.get(i));
					}
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Called whether or not the fetch failed, and no error message is shown.
			iMessage.refreshMessageInfo();
		}
	}
	
	private class GetMsgDetailAsync extends AsyncTask<Void, Void, Exception>{
		
		private int type;
		private String messageId;
		
		public GetMsgDetailAsync(int type, String messageId){
			this.type = type;
			this.messageId = messageId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// On failure messageModel keeps its previous value, so getMessageDetail may still
				// return an older detail.
				messageModel = FriendsManager.getMsgDetail(type, messageId);
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The view is refreshed first; a failure toast follows only if the request threw.
			iMessage.refreshMessageInfo();
			if(result != null){
				ToastUitls.toastMessage(context.getResources()
						.getString(R.string.get_message_failure), context);
			}
		}
	}
	
	private class GetFbListsAsync extends AsyncTask<Void, Void, Exception>{
		
		private List<FriendBuildModel> builds;
		private boolean isFresh;
		
		public GetFbListsAsync(boolean isFresh){
			this.isFresh = isFresh;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				if (isFresh) {
					builds = FriendsManager.seleceAllFBList("0", "5");
				}else{
					// Loading more uses the held count as the offset, so 5 builds request offset
					// "5" with size "5". A refresh always starts at "0".
					builds = FriendsManager.seleceAllFBList(String.valueOf(fbLists.size()), "5");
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
				if (isFresh) {
					// The list is cleared only after a successful fetch, so a failed refresh keeps
					// the old builds.
					fbLists.clear();
				}
				for (int i = 0 ; i<builds.size() ; i++) {
					fbLists.add(builds.get(i));
				}
			}
			iMessage.refreshMessageInfo();
		}
	}
	
	private class SendFbDetailAsync extends AsyncTask<Void, Void, Exception>{
		
		private String modBuildId;
		public SendFbDetailAsync(String modBuildId){
			this.modBuildId = modBuildId;
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				FriendsManager.sendModToFriend(modBuildId);
			} catch (Exception e) {
				return e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Here the view is refreshed only on success; on failure a toast appears instead.
			if (result == null) {
				iMessage.refreshMessageInfo();
			}else{
				ToastUitls.toastMessage(context.getResources().getString(R.string.send_friend_build_failure), context);
			}
		}
	}
}
