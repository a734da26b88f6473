/*
 * Receives a popup-related JSON reply once a background request succeeds.
 */
package com.ixmerex.yijiashuo.actyDailog;

import org.json.JSONObject;

/**
 * 
 *	接口
 *
 */
public interface IDialog {

	void backDialogMsg(JSONObject jsonObject);
}
