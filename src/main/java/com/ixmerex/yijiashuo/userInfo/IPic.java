package com.ixmerex.yijiashuo.userInfo;

/**
 * Callback that receives an image URL, optionally with an equipment value.
 */
public interface IPic {
	void picUrl(String url);
	void picUrl(String url, String equipment);
}
