/*
 * Receives PublicPresenter results: security key, follow hongbao key and id, opened hongbao.
 */
package com.ixmerex.yijiashuo.publicData;

public interface IPublicSecurity {
	//获取第三方密钥
	public void getSecurity(String securityKey);
	
	//关注楼盘结果
	public void refreshAttentionBuild(String hongbaoKey, String hongBaoId);
	
	//打开红包
	public void hongbaoInfo(String hongbao);
}
