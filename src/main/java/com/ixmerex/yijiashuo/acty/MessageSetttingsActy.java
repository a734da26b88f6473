/*
 * Shows four message-setting checkboxes and checks each one whose MessageManager getter returns
 * true. Each later toggle is written back through the matching MessageManager setter. initCheckBox
 * runs before the listeners are attached, so its setChecked calls are not written back.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.message.MessageManager;

public class MessageSetttingsActy extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox acceptMsg;
	private CheckBox notifyMsg;
	private CheckBox voice;
	private CheckBox vibreate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjs_acty_message_settings);
		setPageTitle("消息设置");
		setPageTitleReturnListener(null);
		
		acceptMsg = findViewById(R.id.accept_message_notice);
		notifyMsg = findViewById(R.id.message_detail_switch);
		voice = findViewById(R.id.voice_switch);
		vibreate = findViewById(R.id.vibration_switch);
		
		initCheckBox();
		
		acceptMsg.setOnCheckedChangeListener(this);
		notifyMsg.setOnCheckedChangeListener(this);
		voice.setOnCheckedChangeListener(this);
		vibreate.setOnCheckedChangeListener(this);
	}

	/**
	 * Only true values are applied; a false setting keeps the checkbox state from the layout.
	 */
	private void initCheckBox() {
		//初始化界面选择框数据
		if (MessageManager.getAcceptMsgTag()) {
			acceptMsg.setChecked(true);
		}
		if (MessageManager.getNotifyMsg()) {
			notifyMsg.setChecked(true);
		}
		if (MessageManager.getVoice()) {
			voice.setChecked(true);
		}
		if (MessageManager.getVibreate()) {
			vibreate.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The view id selects which setting is written; ids that match none of the four cases are
		// ignored.
		switch (buttonView.getId()) {
		case R.id.accept_message_notice:
			MessageManager.setAcceptMsg(isChecked);
			break;
		case R.id.message_detail_switch:
			MessageManager.setNotifyMsg(isChecked);
			break;
		case R.id.voice_switch:
			MessageManager.setVoice(isChecked);
			break;
		case R.id.vibration_switch:
			MessageManager.setVibreate(isChecked);
			break;
		default:
			break;
		}
	}
}
