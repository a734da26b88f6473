/*
 * Shows the chat conversation list. When a conversation is tapped, it opens ChatActivity with the
 * peer's id, plus the nickname, avatar and chat account read from that conversation's last
 * message, and the signed-in user's own name and image.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.exceptions.EaseMobException;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

public class ConversationActy extends BaseActivity {

	private EaseConversationListFragment conversationListFragment;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setTintBarWhite();
		setContentView(R.layout.yjs_acty_convation);
		conversationListFragment = new EaseConversationListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, conversationListFragment).commit();

		conversationListFragment
				.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
					@Override
					public void onListItemClicked(
							EMConversation conversationDisplay) {

						Intent intent = new Intent(context,
								ChatActivity.class);
						EMMessage msg = conversationDisplay.getLastMessage();
						String nick = null;
						String avastar = null;
						String emname = null;
						String nickDisplay = null;
						String avastarDisplay = null;
						// Each attribute has its own try, so a failed read leaves only that value
						// null.
						try {
							nick = msg.getStringAttribute("nickName");

						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						try {
							avastar = msg.getStringAttribute("urlDisplay");
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						try {
							emname = msg.getStringAttribute("emname");
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						try {
							nickDisplay = msg.getStringAttribute("nickNameDisplay");
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						try {
							avastarDisplay = msg.getStringAttribute("url");
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						// The current user's name and image are always added, taken from
						// LoginPrensenter's stored user info.
						intent.putExtra("EXTRA_FINAL_NICK", LoginPrensenter.getUserInfomation().getName());
						intent.putExtra("EXTRA_FINAL_AVASTAR", LoginPrensenter.getUserInfomation().getImageUrl());

						// Null, empty and the literal text null all count as missing.
						boolean isNickEmpty = nick == null
								|| nick.length() < 1 || "null".equals(nick);
						boolean isAvastarEmpty = avastar == null
								|| avastar.length() < 1
								|| "null".equals(avastar);

						boolean isEmnameEmpty = emname == null
								|| emname.length() < 1 || "null".equals(emname);
						intent.putExtra("userId",
								conversationDisplay.getUserName());
						// For a received message, the sender's nickName is passed as it is, even
						// when null. For a sent message, nickNameDisplay wins; otherwise nickName
						// is used only if it is not missing. For example, an empty nickNameDisplay
						// with nickName "A" gives nick "A".
						if (msg.direct.toString().equals("RECEIVE")) {
							intent.putExtra("nick", nick);
						} else {
							if (Utils.isEmpty(nickDisplay)) {
								if (!isNickEmpty) {
									intent.putExtra("nick", nick);
								}
							} else {
								intent.putExtra("nick", nickDisplay);
							}
						}
						// The avatar follows the same rule: urlDisplay for received messages, and
						// url preferred for sent ones.
						if (msg.direct.toString().equals("RECEIVE")) {
							intent.putExtra("avastar", avastar);
						} else {
							if (Utils.isEmpty(avastarDisplay)) {
								if (!isAvastarEmpty) {
									intent.putExtra("avastar", avastar);
								}
							} else {
								intent.putExtra("avastar", avastarDisplay);
							}
						}
						// An empty emname is replaced by the current user's chat account. Because
						// isEmnameEmpty was computed earlier, the next check adds the original
						// value only when it was present. A value of the literal text null is
						// neither replaced nor added, so no emname extra is set.
						if (TextUtils.isEmpty(emname) || emname == null) {
							emname = LoginPrensenter.getUserInfomation()
									.getHxAccount();
							intent.putExtra("emname", emname);
						}
						if (!isEmnameEmpty) {
							intent.putExtra("emname", emname);
						}
						context.startActivity(intent);
					}
				});
	}
}
