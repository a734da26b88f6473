package com.ixmerex.yijiashuo.acty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = convertDP2PX(12);

		TextView back = new TextView(this);
		back.setText("< 返回");
		back.setPadding(padding, padding, padding, padding);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);

		TextView title = new TextView(this);
		title.setText("意见反馈");
		title.setTextSize(18);
		title.setPadding(padding, 0, padding, padding);
		root.addView(title);

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(this);
		input = new EditText(this);
		input.setHint("请输入您的意见或建议");
		bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply(input.getText().toString().trim());
			}
		});
		bottom.addView(send);
		root.addView(bottom);

		setContentView(root);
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
