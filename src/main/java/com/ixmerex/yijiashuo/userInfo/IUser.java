/*
 * Callback for user-related results; the two default methods let implementers skip the
 * account-check and loushu-list callbacks.
 */
package com.ixmerex.yijiashuo.userInfo;

import com.ixmerex.yijiashuo.model.UserInfoModel;

public interface IUser {
	void getFirendInfo(UserInfoModel model);
	void addFirend(String status);
	void loginFailure();
	void updateUserInfo();
	default void checkAccountReg(String hasExist) {}
	default void updateLoushuList() {}
}
