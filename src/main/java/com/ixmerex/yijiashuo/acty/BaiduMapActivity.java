/*
 * Shows a building's name as the title and its address and coordinates as text, all read from the
 * intent extras buildName, address, lan and lon.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.widget.TextView;

import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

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
		// Bundle.getDouble returns 0.0 for a missing key; lan is shown as the latitude and lon as
		// the longitude.
		double lan = extras.getDouble("lan");
		double lon = extras.getDouble("lon");

		setContentView(R.layout.yjs_acty_baidu_map);
		setPageTitle(buildName);
		setPageTitleReturnListener(null);
		((TextView) findViewById(R.id.map_address)).setText("地址：" + address);
		((TextView) findViewById(R.id.map_location)).setText("经度：" + lon + "    纬度：" + lan);
	}
}
