/*
 * Callback that receives a status string through updateStatus.
 */
package com.ixmerex.yijiashuo.userInfo;

public interface IRenzheng {
	void updateStatus(String status);
}
