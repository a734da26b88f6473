/*
 * Callbacks a screen implements to receive phone-credit options, a recharge result and the
 * payment-password check, with money and conduit echoed back.
 */
package com.ixmerex.yijiashuo.rechange;

import com.ixmerex.yijiashuo.model.RechangeModel;

import org.json.JSONObject;

public interface IRechange {
	public void getRechangeList(RechangeModel model);

	public void backRechageInfo(JSONObject jsonObject);

	public void getIsHasPayPwdFromRechange(boolean isCreatePayPwd,
										   String money, String conduit);
}
