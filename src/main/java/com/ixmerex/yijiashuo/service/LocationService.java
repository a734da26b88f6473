/*
 * Wraps one Baidu LocationClient built on the application context; callers register a listener,
 * set options, then start and later stop it.
 */
package com.ixmerex.yijiashuo.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装，整个应用共用一个（AApplication.locationService）
 */
public class LocationService {
	private LocationClient client;

	public LocationService(Context context) {
		// The application context keeps the client from holding on to an Activity.
		client = new LocationClient(context.getApplicationContext());
	}

	/**
	 * 注册定位监听
	 */
	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/**
	 * 设置定位参数
	 */
	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/**
	 * 默认定位参数：需要地址信息（城市、详细地址）
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		// Asks for address data in results; other options keep the SDK's defaults.
		option.setIsNeedAddress(true);
		return option;
	}

	/**
	 * Results go only to listeners registered before or after this call, with the option last set.
	 */
	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
