/*
 * Runs the account, login and pay-password server calls off the main thread and reports each
 * result through callback interfaces. Every public action first checks network status with
 * NetworkUtils and starts a one-shot task only if that check passes. Each task keeps any exception
 * thrown in doInBackground as its result. Its onPostExecute then runs on the main thread and
 * either hands the fetched data to a listener or shows a MyException code through
 * MyException.outputException. The logged-in user model sits in one static field shared by all
 * instances; the login and user-info tasks write it and getUserInfomation reads it. The WeChat,
 * phone-binding and pay-password listeners are optional setters, while iUser comes only from the
 * two-argument constructor.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.MainActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IBindPhone;
import com.ixmerex.yijiashuo.commonInterface.IPayPassword;
import com.ixmerex.yijiashuo.commonInterface.IWechatBackData;
import com.ixmerex.yijiashuo.http.MyException;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.IUser;
import com.ixmerex.yijiashuo.userInfo.UserInfoManager;

import org.json.JSONObject;

public class LoginPrensenter {
    /**
     * Used for the network check, the BaseAsync messages, string resources, broadcasts and
     * starting MainActivity.
     */
    private Context context;
    /**
     * The account-check, login, register and modify-password tasks call this without a null check,
     * so an instance that runs those actions must be built with the two-argument constructor.
     */
    private IUser iUser;
    private IWechatBackData iWechatBackData;
    private IBindPhone iBindPhone;
    private IPayPassword iPayPassword;
    /**
     * Static, so every instance and every caller of getUserInfomation see the same user.
     * LoginAsync, Login2Async and GetUserInfoAsync assign it on their background threads. It stays
     * null until one of them succeeds or setUserInfoModel is called.
     */
    private static UserInfoModel userInfoModel;

    /**
     * Leaves iUser null, so only the actions whose callbacks are null-checked (WeChat auth, phone
     * binding and pay password) can run on an instance built this way.
     */
    public LoginPrensenter(Context context) {
        super();
        this.context = context;
    }

    public LoginPrensenter(Context context, IUser iUser) {
        super();
        this.context = context;
        this.iUser = iUser;
    }

    /**
     * Returns null before any successful login or user-info fetch; UserDeal.againLogin uses that
     * null to decide whether to log in again.
     */
    public static UserInfoModel getUserInfomation() {
        return userInfoModel;
    }

    public static void setUserInfoModel(UserInfoModel user) {
        userInfoModel = user;
    }

    //微信授权回调
    public void setWechatBackData(IWechatBackData iWechatBackData) {
        // Optional; when it is null, AuthLoginAsync drops the auth JSON.
        this.iWechatBackData = iWechatBackData;
    }

    //绑定手机号
    public void setBindPhone(IBindPhone iBindPhone) {
        // Optional; BindLoginAsync delivers its reply only when this is set.
        this.iBindPhone = iBindPhone;
    }

    //设置支付密码
    public void setPayPassword(IPayPassword payPassword) {
        // Four tasks share this listener: verification goes to verifyPwd, while update, reset and
        // save all go to updatePwd.
        iPayPassword = payPassword;
    }

    /**
     * 修改密码
     *
     * @param userId
     * @param code
     * @param pwd
     */
    public void modifyPwd(String userId, String code, String pwd) {
        // As with every action here, nothing starts and no callback fires when the network check
        // fails. The task hands the code and the new password to LoginManager.findPassword.
        if (NetworkUtils.testNetworkStatus(context))
            new ModifyPwdAsync(userId, code, pwd).execute();
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @param password
     * @param token
     */
    public void getUserInfo(String userId, String password,
                            String token) {
        // Runs without a BaseAsync message and reports only success, through the fresh_user_info
        // broadcast.
        if (NetworkUtils.testNetworkStatus(context))
            new GetUserInfoAsync(userId, password, token).execute();
    }

    /**
     * 微信授权
     */
    public void authLogin(String code) {
        // The code is exchanged through LoginManager.authLogin, and the JSON reply goes to the
        // WeChat listener when one is set.
        if (NetworkUtils.testNetworkStatus(context))
            new AuthLoginAsync(code).execute();
    }


    /**
     * 验证支付密码
     */
    public void testPayPwd(String payPassword) {
        // The result goes to iPayPassword.verifyPwd, not to updatePwd like the other pay-password
        // actions.
        if (NetworkUtils.testNetworkStatus(context))
            new TestPayPwdAsync(payPassword).execute();

    }

    /**
     * 更新支付密码
     */
    public void updatePayPwd(String newPayPassword, String oldPayPassword) {
        if (NetworkUtils.testNetworkStatus(context))
            new UpdatePayPwdAsync(newPayPassword, oldPayPassword).execute();

    }

    /**
     * 重置支付密码
     */
    public void resetPayPwd(String payPassword, String code) {
        if (NetworkUtils.testNetworkStatus(context))
            new ResetPayPwdAsync(payPassword, code).execute();

    }

    /**
     * 设置支付密码
     */
    public void savePayPwd(String payPassword) {
        if (NetworkUtils.testNetworkStatus(context))
            new SavePayPwdAsync(payPassword).execute();

    }


    /**
     * 绑定手机号
     */
    public void bindLogin(String unionid, String openId, String phone) {
        if (NetworkUtils.testNetworkStatus(context))
            new BindLoginAsync(unionid, openId, phone).execute();
    }

    /**
     * 注册
     *
     * @param userId 注册的手机号
     * @param code   验证码
     * @param pwd    注册的密码
     */
    public void register(String userId, String code, String pwd) {
        // Note the order: the task passes these to LoginManager.register as userId, pwd, code, not
        // in the order they arrive here.
        if (NetworkUtils.testNetworkStatus(context))
            new RegisterAsync(userId, code, pwd).execute();
    }

    /**
     * 检查帐号是否已注册
     *
     * @param account 手机号
     */
    public void checkAccount(String account) {
        // The registration state comes back as a raw string through iUser.checkAccountReg.
        if (NetworkUtils.testNetworkStatus(context))
            new CheckAccountAsync(account).execute();
    }

    /**
     * Reads the string field hasExist from the checkUser response and passes it unchanged to
     * iUser.checkAccountReg.
     */
    private class CheckAccountAsync extends BaseAsync {

        private String account;
        private String hasExist;

        public CheckAccountAsync(String account) {
            super(context, "正在检查帐号，请稍等~~~");
            this.account = account;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                // JSONObject.getString throws if the key is missing or null. That JSONException
                // becomes the result, and since it is not a MyException it produces no message.
                hasExist = LoginManager.checkUser(account).getString("hasExist");
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                iUser.checkAccountReg(hasExist);
            } else {
                // Only MyException results are reported; any other exception ends the task with no
                // feedback.
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

    /**
     * Logs in with account, password and token, and stores the returned model in the static
     * userInfoModel so other screens can read it.
     */
    private class LoginAsync extends BaseAsync {

        private String userId;
        private String password;
        private String token;

        public LoginAsync(Context context, String userId, String password,
                          String token) {
            super(context, context.getResources().getString(
                    R.string.user_is_logining));
            this.userId = userId;
            this.password = password;
            this.token = token;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                userInfoModel = LoginManager.login(userId, password,
                        token);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // On success, passenger mode is cleared first and fresh_user_info is broadcast so
            // listeners reload the shared model; only then is iUser told to update.
            if (result == null) {
                Constants.IF_PASSENGER_LOGIN = false;
                context.sendBroadcast(new Intent("fresh_user_info"));
                iUser.updateUserInfo();
            } else {
                // There are three failure outcomes. Code 8004 sets IF_PASSENGER_LOGIN and opens
                // MainActivity with the UPDATE_PAGE_INFO action, without calling loginFailure. Any
                // other MyException code is shown and loginFailure is called. A non-MyException
                // shows the generic login_failure string and also calls loginFailure.
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    if (e.getCode() == 8004) {
                        Intent intent = new Intent(context, MainActivity.class);
                        Constants.IF_PASSENGER_LOGIN = true;
                        intent.setAction("UPDATE_PAGE_INFO");
                        context.startActivity(intent);
                    } else {
                        MyException.outputException(context, e.getCode());
                        iUser.loginFailure();
                    }
                } else {
                    ToastUitls.toastMessage(context.getResources().getString(R.string.login_failure),
                            context);
                    iUser.loginFailure();
                }

            }
        }
    }

    /**
     * A plain AsyncTask, so it shows no BaseAsync message. It calls LoginManager.relogin and
     * discards both the return value and any exception, so callers never learn the outcome.
     */
    private class ReLoginAsync extends AsyncTask<Void, Void, Exception> {
        private String userId;
        private String password;
        private String token;

        public ReLoginAsync(Context context, String userId, String password,
                            String token) {
            this.userId = userId;
            this.password = password;
            this.token = token;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                LoginManager.relogin(userId, password, token);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Entry point used by UserDeal.autoLogin with the stored account, password and token.
     */
    public void Login(String userId, String password, String token) {
        if (NetworkUtils.testNetworkStatus(context))
            new LoginAsync(context, userId, password, token).execute();
    }

    /**
     * Handles results the same way as LoginAsync but logs in with an identity code through
     * LoginManager.login2. Here iUser.updateUserInfo runs before the flag reset and the broadcast
     * instead of after them.
     */
    private class Login2Async extends BaseAsync {

        private String userId;
        private String identityCode;

        public Login2Async(Context context, String userId, String identityCode) {
            super(context, context.getResources().getString(
                    R.string.user_is_logining));
            this.userId = userId;
            this.identityCode = identityCode;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                userInfoModel = LoginManager.login2(userId, identityCode);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                iUser.updateUserInfo();
                Constants.IF_PASSENGER_LOGIN = false;
                context.sendBroadcast(new Intent("fresh_user_info"));
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    if (e.getCode() == 8004) {
                        Intent intent = new Intent(context, MainActivity.class);
                        Constants.IF_PASSENGER_LOGIN = true;
                        intent.setAction("UPDATE_PAGE_INFO");
                        context.startActivity(intent);
                    } else {
                        MyException.outputException(context, e.getCode());
                        iUser.loginFailure();
                    }
                } else {
                    ToastUitls.toastMessage(context.getResources().getString(R.string.login_failure),
                            context);
                    iUser.loginFailure();
                }

            }
        }
    }

    /**
     * Needs iUser, because both the success and failure paths call it.
     */
    public void Login2(String userId, String identityCode) {
        if (NetworkUtils.testNetworkStatus(context))
            new Login2Async(context, userId, identityCode).execute();
    }

    /**
     * Fire-and-forget: no message, no callback and no change to userInfoModel on this path.
     */
    public void reLogin(String userId, String password, String token) {
        if (NetworkUtils.testNetworkStatus(context))
            new ReLoginAsync(context, userId, password, token).execute();
    }

    /**
     * Registers a phone number with a verification code and password. Success shows
     * register_success and calls iUser.updateUserInfo so the screen can move on.
     */
    private class RegisterAsync extends BaseAsync {

        private String userId;
        private String code;
        private String pwd;
        private JSONObject myJson;

        public RegisterAsync(String userId, String code, String pwd) {
            super(context, context.getResources().getString(
                    R.string.user_is_registering));
            this.userId = userId;
            this.code = code;
            this.pwd = pwd;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager
                        .register(userId, pwd, code);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                ToastUitls.toastMessage(context.getResources().getString(R.string.register_success),
                        context);
                iUser.updateUserInfo();
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                } else {
                    // Unlike most tasks here, a failure that is not a MyException still gets a
                    // fixed "registration failed" toast.
                    ToastUitls.toastMessage("注册失败", context);
                }
            }
        }
    }

    /**
     * Sets a new login password using a verification code through LoginManager.findPassword.
     * Success notifies iUser and shows modify_pwd_success.
     */
    private class ModifyPwdAsync extends BaseAsync {

        private String userId;
        private String code;
        private String pwd;
        private JSONObject myJson;

        public ModifyPwdAsync(String userId, String code, String pwd) {
            super(context, context.getResources().getString(
                    R.string.user_is_modifying));
            this.userId = userId;
            this.code = code;
            this.pwd = pwd;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.findPassword(userId, pwd, code);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                // Any exception thrown by the iUser callback or the toast is caught and printed,
                // so it cannot escape onPostExecute.
                try {
                    iUser.updateUserInfo();
                    ToastUitls.toastMessage(context.getResources().getString(R.string.modify_pwd_success),
                            context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

    /**
     * Refreshes the shared userInfoModel through UserInfoManager.selectUserInfo. Failures are
     * dropped without any message. On success, listeners of fresh_user_info are told to reload the
     * model.
     */
    private class GetUserInfoAsync extends AsyncTask<Void, Void, Exception> {
        private String userId;
        private String password;
        private String token;

        public GetUserInfoAsync(String userId, String password, String token) {
            this.userId = userId;
            this.password = password;
            this.token = token;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                userInfoModel = UserInfoManager.selectUserInfo(
                        userId, password, token);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                context.sendBroadcast(new Intent("fresh_user_info"));
            }
        }
    }


    /**
     * Exchanges a WeChat authorization code for account data through LoginManager.authLogin and
     * keeps the raw JSON for the listener.
     */
    private class AuthLoginAsync extends BaseAsync {

        private String code;
        private JSONObject myJson;

        public AuthLoginAsync(String code) {
            super(context, "授权中，请稍等~~~");
            this.code = code;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.authLogin(code);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                // The listener is optional; without it the JSON reply is discarded after a
                // successful call.
                if (iWechatBackData != null) {
                    iWechatBackData.wechatBackData(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

    /**
     * Binds a phone number to the account given by unionId and openId. The JSON reply goes to
     * iBindPhone when that listener is set.
     */
    private class BindLoginAsync extends BaseAsync {

        private String unionId;
        private String openId;
        private String phone;
        private JSONObject myJson;

        public BindLoginAsync(String unionId, String openId, String phone) {
            super(context, "绑定中，请稍等~~~");
            this.unionId = unionId;
            this.openId = openId;
            this.phone = phone;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.bindLogin(unionId, openId, phone);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                if (iBindPhone != null) {
                    iBindPhone.bindPhoneData(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }

    }

    /**
     * Checks the current pay password on the server and returns the raw reply to
     * iPayPassword.verifyPwd, leaving the listener to judge whether it matched.
     */
    private class TestPayPwdAsync extends BaseAsync {

        private String payPassword;
        private JSONObject myJson;

        public TestPayPwdAsync(String payPassword) {
            super(context, "正在验证原支付密码，请稍等~~~");
            this.payPassword = payPassword;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.verifyPayPassword(payPassword);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                if (iPayPassword != null) {
                    iPayPassword.verifyPwd(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }

    }

    /**
     * Sends the new and old pay passwords to LoginManager.updatePayPassword. Its progress text is
     * the same as the reset task's.
     */
    private class UpdatePayPwdAsync extends BaseAsync {

        private String newPayPassword;
        private String oldPayPassword;
        private JSONObject myJson;

        public UpdatePayPwdAsync(String newPayPassword, String oldPayPassword) {
            super(context, "正在重置支付密码，请稍等~~~");
            this.newPayPassword = newPayPassword;
            this.oldPayPassword = oldPayPassword;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.updatePayPassword(newPayPassword, oldPayPassword);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                if (iPayPassword != null) {
                    iPayPassword.updatePwd(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

    /**
     * Resets the pay password with a verification code instead of the old password. Success also
     * goes to updatePwd, so the listener cannot tell update, reset and save apart from the
     * callback alone.
     */
    private class ResetPayPwdAsync extends BaseAsync {
        private String payPassword;
        private String code;
        private JSONObject myJson;

        public ResetPayPwdAsync(String payPassword, String code) {
            super(context, "正在重置支付密码，请稍等~~~");
            this.payPassword = payPassword;
            this.code = code;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.resetPayPassword(payPassword, code);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                if (iPayPassword != null) {
                    iPayPassword.updatePwd(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

    /**
     * Sets a pay password with no old password or code through LoginManager.savePayPassword, and
     * reports success through the shared updatePwd callback.
     */
    private class SavePayPwdAsync extends BaseAsync {

        private String payPassword;
        private JSONObject myJson;

        public SavePayPwdAsync(String payPassword) {
            super(context, "正在设置支付密码，请稍等~~~");
            this.payPassword = payPassword;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception mException = null;
            try {
                myJson = LoginManager.savePayPassword(payPassword);
            } catch (Exception e) {
                mException = e;
            }

            return mException;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            if (result == null) {
                if (iPayPassword != null) {
                    iPayPassword.updatePwd(myJson);
                }
            } else {
                if (result instanceof MyException) {
                    MyException e = (MyException) result;
                    MyException.outputException(context, e.getCode());
                }
            }
        }
    }

}
