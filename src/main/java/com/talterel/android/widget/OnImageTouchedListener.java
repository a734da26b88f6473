/*
 * Callback interface with one method that takes no arguments and returns nothing, for an
 * image-touched event.
 */
package com.talterel.android.widget;

public interface OnImageTouchedListener {
	void onImageTouched();
}
