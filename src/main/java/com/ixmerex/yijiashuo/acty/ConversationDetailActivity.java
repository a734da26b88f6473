/*
 * Shows a Umeng feedback conversation in the same page layout as ChatActivity. The existing
 * replies are listed once in onCreate. Each new non-empty text is added to the conversation and
 * appended to the list at once.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;

/**
 * 意见反馈会话：显示反馈会话（conversation_id）中已发送的反馈，并把新的反馈交给该会话。
 */
public class ConversationDetailActivity extends BaseActivity {
	private Conversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversation = new FeedbackAgent(this).getConversationById(getIntent().getExtras().getString("conversation_id"));

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		input = ChatActivity.showPage(this, "意见反馈", "请输入您的意见或建议", adapter, new ChatActivity.OnSend() {
			@Override
			public void send(String content) {
				sendReply(content);
			}
		});
		// The list is filled only here; after this, sendReply appends to it.
		for (Reply reply : conversation.getReplyList()) {
			adapter.add(reply.content);
		}
	}

	private void sendReply(String content) {
		if (Utils.isEmpty(content)) {
			toastMessage("反馈内容不能为空");
			return;
		}
		conversation.addUserReply(content);
		adapter.add(content);
		input.setText("");
		toastMessage("感谢您的反馈");
	}
}
