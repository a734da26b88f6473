/*
 * Binds contact records to list rows that show a name, a phone number and a letter header, using
 * the pinyin of the name for grouping. Rows are built by the base adapter's getView, then filled
 * here. The header shows on row 0, and on any later row whose key from Utils.getAlpha differs from
 * the previous row's. A per-row click listener dials the contact or opens ChatActivity, using the
 * contact's data and the logged-in user's data from LoginPrensenter.
 */
package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.android.util.ABPhone;
import com.talterel.android.util.AdapterUtils;
import com.talterel.android.util.PinYinUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.ChatActivity;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.ContactModel;

import java.util.List;

public class ContactAdapter extends MyBaseAdapter {

	public ContactAdapter(Context context, List<ContactModel> lists) {
		super(context, lists);
		setLayoutId();
	}

	@Override
	public void setLayoutId() {
		mLayoutId = R.layout.yjs_acty_contact_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ContactModel model = (ContactModel) getItem(position);
		TextView name = (TextView) AdapterUtils.getHolerItem(view, R.id.contact_name);
		TextView tel = (TextView) AdapterUtils.getHolerItem(view, R.id.contact_way);
		TextView alpha = (TextView) AdapterUtils.getHolerItem(view, R.id.alpha);

		// A fresh listener holding this position is attached on every bind, so a recycled row's
		// buttons act on the item it now shows.
		MyOnItemClick listener = new MyOnItemClick(position);
		AdapterUtils.getHolerItem(view, R.id.msg).setOnClickListener(listener);
		AdapterUtils.getHolerItem(view, R.id.phone).setOnClickListener(listener);
		AdapterUtils.getHolerItem(view, R.id.contact_next).setOnClickListener(listener);
		AdapterUtils.getHolerItem(view, R.id.contact_detail).setOnClickListener(listener);

		name.setText(model.getName());
		tel.setText(model.getTel());

		// 按拼音首字母显示分组标题
		if (getCount() > 0 && position == 0) {
			String currentStr = Utils.getAlpha(PinYinUtil.getPingYin(model.getName()));
			alpha.setVisibility(View.VISIBLE);
			alpha.setText(currentStr);
		}
		// Visibility is set on both branches because recycled rows keep the state of their last
		// use. For example, if the keys for rows 0 to 2 are L, L and W, row 0 shows L, row 1 hides
		// its header and row 2 shows W, so the list must be ordered by that key.
		if (position >= 1) {
			String currentStr = Utils.getAlpha(PinYinUtil.getPingYin(model.getName()));
			String previousStr;
			if ((position - 1) >= 0) {
				previousStr = Utils.getAlpha(PinYinUtil.getPingYin(((ContactModel) getItem(position - 1)).getName()));
			} else {
				previousStr = " ";
			}
			if (!previousStr.equals(currentStr)) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(currentStr);
			} else {
				alpha.setVisibility(View.GONE);
			}
		}

		return view;
	}

	private class MyOnItemClick implements View.OnClickListener {

		private int pos;

		public MyOnItemClick(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// The item is looked up at click time by the stored index, so it reflects whatever the
			// adapter holds at that index then.
			ContactModel model = (ContactModel) getItem(pos);
			String phone = model.getTel();
			switch (v.getId()) {
			case R.id.phone:
				// A null or empty number shows a toast instead of opening the dialer.
				if (Utils.isEmpty(phone)) {
					ToastUitls.toastMessage("电话号码为空", context);
				} else {
					ABPhone.callDial(context, phone);
				}
				break;
			case R.id.msg:
				// The chat is keyed by the contact's HX account. The user's own nickname, avatar
				// and account come from LoginPrensenter.getUserInfomation(), which must return
				// non-null here.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", model.getHxAccount());
				intent.putExtra("nick", model.getName());
				intent.putExtra("EXTRA_FINAL_NICK", LoginPrensenter.getUserInfomation().getName());// 自己的昵称

				intent.putExtra("avastar", model.getImageUrl());
				intent.putExtra("EXTRA_FINAL_AVASTAR", LoginPrensenter.getUserInfomation().getImageUrl());// 自己的头像

				intent.putExtra("emname", LoginPrensenter.getUserInfomation().getHxAccount());// 自己的环信账号

				context.startActivity(intent);
				break;
			}

		}

	}

}
