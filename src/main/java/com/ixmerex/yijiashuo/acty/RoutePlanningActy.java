package com.ixmerex.yijiashuo.acty;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;

/**
 * 路线规划：从当前位置（Constants 中定位得到的经纬度）到传入的终点（ENDLAT、ENDLON），
 * 显示起点、终点和两点间的直线距离
 */
public class RoutePlanningActy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double endLat = getIntent().getDoubleExtra("ENDLAT", 0);
		double endLon = getIntent().getDoubleExtra("ENDLON", 0);
		float[] distance = new float[1];
		Location.distanceBetween(Constants.latitude, Constants.longitude, endLat, endLon, distance);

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

		TextView title = new TextView(this);
		title.setText("路线规划");
		title.setTextSize(20);
		title.setPadding(0, padding, 0, padding / 2);
		root.addView(title);

		TextView start = new TextView(this);
		start.setText("起点：当前位置（" + Constants.longitude + "，" + Constants.latitude + "）");
		root.addView(start);

		TextView end = new TextView(this);
		end.setText("终点：（" + endLon + "，" + endLat + "）");
		root.addView(end);

		TextView length = new TextView(this);
		length.setText(String.format("直线距离：%.1f公里", distance[0] / 1000));
		root.addView(length);

		setContentView(root);
	}
}
