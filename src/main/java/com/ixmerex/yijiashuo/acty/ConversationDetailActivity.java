package com.ixmerex.yijiashuo.acty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 意见反馈会话：显示反馈会话（conversation_id）中已发送的反馈，并发送新的反馈。
 * 反馈按会话保存在本机（反馈服务不在本项目中）。
 */
public class ConversationDetailActivity extends BaseActivity {
	private static final String TAG = ConversationDetailActivity.class.getName();

	private String conversationId;
	private SharedPreferences preferences;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversationId = getIntent().getExtras().getString("conversation_id");
		preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		input = ChatActivity.showPage(this, convertDP2PX(12), "意见反馈", "请输入您的意见或建议", listView, new ChatActivity.OnSend() {
			@Override
			public void send(String content) {
				sendReply(content);
			}
		});
		adapter.addAll(getReplies());
	}

	/**
	 * 会话中已发送的反馈
	 */
	private ArrayList<String> getReplies() {
		ArrayList<String> replies = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(preferences.getString(conversationId, "[]"));
			for (int i = 0; i < array.length(); i++) {
				replies.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return replies;
	}

	private void sendReply(String content) {
		if (Utils.isEmpty(content)) {
			toastMessage("反馈内容不能为空");
			return;
		}
		ArrayList<String> replies = getReplies();
		replies.add(content);
		preferences.edit().putString(conversationId, new JSONArray(replies).toString()).commit();
		adapter.add(content);
		input.setText("");
		toastMessage("感谢您的反馈");
	}
}
