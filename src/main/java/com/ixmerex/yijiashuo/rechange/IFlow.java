/*
 * Callbacks a screen implements to receive data-plan packages, a data recharge result and whether
 * a payment password exists.
 */
package com.ixmerex.yijiashuo.rechange;

import com.ixmerex.yijiashuo.model.FlowModel;

import org.json.JSONObject;

public interface IFlow {
	public void getMyLiuliangTaocanList(FlowModel model);

	public void backFlowInfo(JSONObject jsonObject);

	public void getIsHasPayPwd(boolean createdPayPassword, String money, String conduit);
}
