package com.ixmerex.yijiashuo.userInfo;

/**
 * Callback that receives an image URL, optionally with the image's root path.
 */
public interface IPic {
	void picUrl(String url);
	void picUrl(String url, String imageRoot);
}
