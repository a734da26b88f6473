/*
 * Builds the page through showPage, which ConversationDetailActivity also uses, then shows the
 * Easemob conversation with userId. onResume and each successful send call refresh, which rebuilds
 * the list from all stored messages and marks them read. sendText sends a text message that
 * carries both sides' names and avatars as attributes.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

import java.util.ArrayList;

/**
 * 单聊界面：显示与 userId 的会话消息，发送文字消息。
 * 消息带上双方的昵称、头像和自己的环信账号，会话列表（ConversationActy）从最后一条消息里读取。
 */
public class ChatActivity extends BaseActivity {
	private String userId;// 对方的环信账号
	private String nick;// 对方的昵称
	private String avastar;// 对方的头像
	private String finalNick;// 自己的昵称
	private String finalAvastar;// 自己的头像
	private String emname;// 自己的环信账号

	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("userId");
		nick = extras.getString("nick");
		avastar = extras.getString("avastar");
		finalNick = extras.getString("EXTRA_FINAL_NICK");
		finalAvastar = extras.getString("EXTRA_FINAL_AVASTAR");
		emname = extras.getString("emname");
		// Fetched once for the peer's account; refresh reads from this object each time.
		conversation = EMChatManager.getInstance().getConversation(userId);

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		// The title falls back to the peer's account when no nickname was passed.
		input = showPage(this, Utils.isEmpty(nick) ? userId : nick, "请输入消息", adapter, new OnSend() {
			@Override
			public void send(String content) {
				sendText(content);
			}
		});
		listView = findViewById(R.id.chat_listview);
	}

	/** What the send button hands on: the trimmed text of the input. */
	interface OnSend {
		void send(String content);
	}

	/**
	 * The page of the text screens (this chat and the feedback conversation): the page head with the title,
	 * the list, and an input with its send button. Returns the input.
	 */
	static EditText showPage(BaseActivity activity, String titleText, String hint, ListAdapter adapter, final OnSend onSend) {
		// Sets the content view itself, so the page's views can only be looked up after this
		// returns; onCreate finds the list afterwards.
		activity.setContentView(R.layout.yjs_acty_chat);
		activity.setPageTitle(titleText);
		activity.setPageTitleReturnListener(null);
		((ListView) activity.findViewById(R.id.chat_listview)).setAdapter(adapter);
		final EditText input = (EditText) activity.findViewById(R.id.chat_input);
		input.setHint(hint);
		activity.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the trimmed text on; handling of empty text is left to the callback.
				onSend.send(input.getText().toString().trim());
			}
		});
		return input;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 显示会话中的消息，并标记为已读
	 */
	private void refresh() {
		// The list is cleared and refilled from the full history, so a refresh does not add to the
		// old rows.
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// Sent messages get a fixed self label; received ones get the peer's nickname, or the
			// account when there is none.
			String from = message.direct == EMMessage.Direct.SEND ? "我" : (Utils.isEmpty(nick) ? userId : nick);
			adapter.add(from + "：" + message.getBody().getMessage());
		}
		conversation.markAllMessagesAsRead();
		// Scrolls to the newest message at the bottom.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendText(String content) {
		// Blank or whitespace-only input is dropped without a message, because showPage has
		// already trimmed it.
		if (Utils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, userId);
		// nickName and urlDisplay carry the sender's own name and avatar, while nickNameDisplay
		// and url carry the peer's.
		message.setAttribute("nickName", finalNick);
		message.setAttribute("urlDisplay", finalAvastar);
		message.setAttribute("emname", emname);
		message.setAttribute("nickNameDisplay", nick);
		message.setAttribute("url", avastar);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Switches to the main thread before touching the input and the list. The input is
				// cleared only on success, so the text stays for another try after a failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						input.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				toastMessage("消息发送失败");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
