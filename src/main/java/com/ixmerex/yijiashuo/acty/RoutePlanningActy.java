/*
 * Works out the straight-line distance from the position held in Constants to the end point passed
 * in the intent, and shows start, end and distance as text.
 */
package com.ixmerex.yijiashuo.acty;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;

/**
 * 路线规划：从当前位置（Constants 中定位得到的经纬度）到传入的终点（ENDLAT、ENDLON），
 * 显示起点、终点和两点间的直线距离
 */
public class RoutePlanningActy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, so without ENDLAT and ENDLON the end point is latitude 0,
		// longitude 0.
		double endLat = getIntent().getDoubleExtra("ENDLAT", 0);
		double endLon = getIntent().getDoubleExtra("ENDLON", 0);
		float[] distance = new float[1];
		// distanceBetween writes metres into distance[0]; the label divides by 1000, so 12345.6 m
		// shows as 12.3 km.
		Location.distanceBetween(Constants.latitude, Constants.longitude, endLat, endLon, distance);

		setContentView(R.layout.yjs_acty_route_planning);
		setPageTitle("路线规划");
		setPageTitleReturnListener(null);
		((TextView) findViewById(R.id.route_start)).setText("起点：当前位置（" + Constants.longitude + "，" + Constants.latitude + "）");
		((TextView) findViewById(R.id.route_end)).setText("终点：（" + endLon + "，" + endLat + "）");
		((TextView) findViewById(R.id.route_distance)).setText(String.format("直线距离：%.1f公里", distance[0] / 1000));
	}
}
