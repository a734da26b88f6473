/*
 * Implements IUser with no screen of its own, to restore a session in the background. initUser
 * binds the account to the device through UserInfoPrensenter. againLogin logs in again with the
 * stored credentials when LoginPrensenter's shared user model is missing. Of the callbacks, only
 * loginFailure does anything: it logs the user out.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Context;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IUser;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

public class UserDeal implements IUser {
    private Context mContext;
    private UserInfoPrensenter prensenter;

    public UserDeal(Context context) {
        mContext = context;
    }

    public void initUser() {
        // With a null context, both initUser and againLogin do nothing.
        if (mContext != null) {
            prensenter = new UserInfoPrensenter(mContext, this);
            prensenter.bindAccountByDeviceId();
        }
    }

    public void againLogin() {
        if (mContext != null) {
            UserInfoModel user = LoginPrensenter.getUserInfomation();
            // Acts only while the static model is null. With a stored token it logs in again; with
            // an empty token it logs out.
            if (user == null) {
                if (!Utils.isEmpty(LoginManager.getToken())) {
                    autoLogin(mContext);
                } else {
                    ApkUtils.userLogout(mContext);
                }
            }
        }
    }

    private void autoLogin(Context context) {
        // Passing this as the IUser sends failures to loginFailure, so a failed automatic login
        // ends in logout. LoginAsync's 8004 path does not call loginFailure and so does not log
        // out.
        LoginPrensenter loginPrensenter = new LoginPrensenter(context, this);
        loginPrensenter.Login(LoginManager.getAccount(),
                LoginManager.getPassword(), LoginManager.getToken());

    }

    @Override
    public void updateUserInfo() {

    }

    @Override
    public void getFirendInfo(UserInfoModel userInfo) {

    }

    @Override
    public void loginFailure() {
        ApkUtils.userLogout(mContext);
    }

    @Override
    public void addFirend(String status) {

    }

}
