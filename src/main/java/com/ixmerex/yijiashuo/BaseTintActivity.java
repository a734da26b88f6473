/*
 * Sets the white status bar right after BaseActivity.onCreate, so subclasses that call
 * super.onCreate first get it before their setContentView.
 */
package com.ixmerex.yijiashuo;

import android.os.Bundle;

/**
 * 白色状态栏的页面基类：子类不必再调用setTintBarWhite()
 */
public class BaseTintActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
	}
}
