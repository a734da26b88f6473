package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.yijiashuo.BaseActivity;

/**
 * 楼盘位置：显示传入的楼盘名称、地址和经纬度（地图只是显示方式，这里用文字显示）
 */
public class BaiduMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String buildName = extras.getString("buildName");
		String address = extras.getString("address");
		double lan = extras.getDouble("lan");
		double lon = extras.getDouble("lon");

		int padding = convertDP2PX(16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView back = new TextView(this);
		back.setText("< 返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);

		TextView name = new TextView(this);
		name.setText(buildName);
		name.setTextSize(20);
		name.setPadding(0, padding, 0, padding / 2);
		root.addView(name);

		TextView addressText = new TextView(this);
		addressText.setText("地址：" + address);
		root.addView(addressText);

		TextView location = new TextView(this);
		location.setText("经度：" + lon + "    纬度：" + lan);
		root.addView(location);

		setContentView(root);
	}
}
