/*
 * Turns user-profile actions (profile edits, avatar and image uploads, adding friends, password
 * changes, status and settings lookups, sharing) into background tasks whose results reach a
 * screen through listener interfaces. Each public method checks the network and starts one
 * AsyncTask, except sendToFriendCircle, which starts its task directly. Each task calls
 * UserInfoManager or IPublicManager off the main thread, catches any exception and returns it,
 * then branches in onPostExecute on the main thread to show a toast, update the cached login user,
 * send a "modify_user_info" broadcast or call a listener. The constructor chosen decides which
 * single listener is set, so it decides which callbacks can fire. The avatar path chains two
 * tasks: an image upload, then a profile update with the returned path.
 */
package com.ixmerex.yijiashuo.userInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IShareOk;
import com.ixmerex.yijiashuo.commonInterface.IUserSecurity;
import com.ixmerex.yijiashuo.commonInterface.IWuFu;
import com.ixmerex.yijiashuo.http.MyException;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPrensenter {
    /**
     * Shared by every inner task for the network check, string resources, toasts and broadcasts;
     * it is also handed to BaseAsync subclasses in their constructors.
     */
    private Context              context;
    /**
     * Each constructor sets at most one of these listener fields and leaves the rest null, so a
     * presenter only reports results to the interface it was built with.
     */
    private IUser                iUser;
    private IPic                 iPic;
    private IRenzheng            iRenzheng;
    private IWuFu                mIWuFu;
    private IUserSecurity        mIUserSecurity;
    private IShareOk             iShareOk;

    /**
     * With no listener set, callbacks that are guarded by a null check are skipped, and only
     * toasts, cached-user updates and broadcasts remain.
     */
    public UserInfoPrensenter(Context context) {
        this.context = context;
    }

    /**
     * IUser receives friend info from getFirendByUserName, refresh requests after password changes
     * or adding by name, and the "true"/"false" outcome of adding by sale id.
     */
    public UserInfoPrensenter(Context context, IUser iUser) {
        this.context = context;
        this.iUser = iUser;
    }

    /**
     * IPic receives uploaded image paths from getPublicIconUpload and changeBg.
     */
    public UserInfoPrensenter(Context context, IPic iPic) {
        this.context = context;
        this.iPic = iPic;
    }

    /**
     * IRenzheng receives the status string read by getUserIdentity.
     */
    public UserInfoPrensenter(Context context, IRenzheng iRenzheng) {
        this.context = context;
        this.iRenzheng = iRenzheng;
    }

    /**
     * IWuFu receives the image URL returned by uploadWufuImage.
     */
    public UserInfoPrensenter(Context context, IWuFu iWuFu) {
        this.context = context;
        mIWuFu = iWuFu;
    }

    /**
     * IUserSecurity receives the raw JSON returned by getUserSecurityInfo.
     */
    public UserInfoPrensenter(Context context, IUserSecurity iUserSecurity) {
        this.context = context;
        mIUserSecurity = iUserSecurity;
    }

    /**
     * IShareOk is told when sendToFriendCircle succeeds.
     */
    public UserInfoPrensenter(Context context, IShareOk iShareOk) {
        this.context = context;
        this.iShareOk = iShareOk;
    }

    /**
     * 修改用户信息
     *
     * @param nickName  昵称
     * @param nationId  国籍Id
     * @param provinceId
     * @param cityId
     * @param countryId
     * @param sex  性别
     * @param address
     * @param tel
     * @param email
     * @param weixin
     * @param selfIntro  个性签名
     * @param birthday
     */
    public void modifyUserInfo(String nickName, String nationId, String provinceId, String cityId, String countryId,
                String sex, String address, String tel,String email,String weixin, String selfIntro, String birthday) {
        // When testNetworkStatus returns false no task starts and no callback fires, so callers
        // cannot tell a skipped request from a pending one.
        if (NetworkUtils.testNetworkStatus(context)) {
            // Arguments pass to the task in the same order UserInfoManager.modifyUserInfo expects;
            // empty nickName or sex leaves the cached user unchanged for that field after success.
            new ModifyUserInfoAsync(nickName, nationId, provinceId, cityId, countryId, sex, address, tel,email,weixin, selfIntro, birthday)
                    .execute();
        }
    }

    /**
     * 上传用户头像到公共服务，获取上传图片的路径
     * @param bitmap
     */
    public void setPublicIconUpload(Bitmap bitmap) {
        // Starts a two-step chain: PublicIconUploadAsync uploads the bitmap, and only on success
        // does it start UserIconUploadAsync with the returned imageRoot and imageUrl.
        if (NetworkUtils.testNetworkStatus(context)) {
            new PublicIconUploadAsync(bitmap).execute();
        }
    }

    /**
     * Uploads only; the resulting imageUrl goes to IPic.picUrl(String) and the profile is not
     * changed.
     */
    public void getPublicIconUpload(Bitmap bitmap) {
        if (NetworkUtils.testNetworkStatus(context)) {
            new GetPublicIconUploadAsync(bitmap).execute();
        }
    }

    /**
     * Same upload as getPublicIconUpload, but both imageUrl and imageRoot are passed to the
     * two-argument IPic.picUrl.
     */
    public void changeBg(Bitmap bitmap) {
        if (NetworkUtils.testNetworkStatus(context)) {
            new ChangeBgUploadAsync(bitmap).execute();
        }
    }

    /**
     * 通过音信id添加好友
     *
     * @param zixing
     */
    public void addFriendByZixing(String zixing) {
        // On completion only a success or failure toast appears; no listener is called.
        if (NetworkUtils.testNetworkStatus(context)) {
            new AddFirendByZixingAsync(zixing).execute();
        }
    }

    /**
     * 通过账号号码添加、关注好友
     *
     * @param subscribedUsername
     */
    public void addFriendByName(String subscribedUsername) {
        // A successful add that was not already subscribed asks IUser to refresh user info.
        if (NetworkUtils.testNetworkStatus(context)) {
            new AddFirendByNameAsync(subscribedUsername).execute();
        }
    }

    /**
     * 通过账号号码查询大名片信息
     * @param userId
     */
    public void getFirendByUserName(String userId) {
        // The result goes to IUser.getFirendInfo; any failure shows the account-not-found toast
        // regardless of cause.
        if (NetworkUtils.testNetworkStatus(context)) {
            new GetUserInfoAsync(userId).execute();
        }
    }

    /**
     * 修改密码
     * @param userId
     * @param oldPassword
     * @param newPassword
     */
    public void resetPwd(String userId, String oldPassword, String newPassword) {
        // Success shows a toast and asks IUser to refresh; MyException failures are reported by
        // their code.
        if (NetworkUtils.testNetworkStatus(context)) {
            new ResetPwdAsync(userId, oldPassword, newPassword).execute();
        }
    }

    /**
     * 通过销售Id添加好友
     * @param userId
     */
    public void addFriendBySaleId(String userId) {
        // Reports the outcome to IUser.addFirend as the string "true" or "false".
        if (NetworkUtils.testNetworkStatus(context)) {
            new AddFriendBySaleIdAsync(userId).execute();
        }
    }

    /**
     * 获取用户认证状态
     */
    public void getUserIdentity() {
        // The status string from the server's "status" field is passed to IRenzheng.updateStatus.
        if (NetworkUtils.testNetworkStatus(context)) {
            new GetUserIdentityAsync().execute();
        }
    }

    /**
     * 上传屋福图片
     *
     * @param bitmap
     */
    public void uploadWufuImage(Bitmap bitmap) {
        // Uses the same IPublicManager.iconUpload call as the avatar and background paths; only
        // imageUrl is forwarded to IWuFu.
        if (NetworkUtils.testNetworkStatus(context)) {
            new UploadWufuImageAsync(bitmap).execute();
        }
    }

    /**
     * 绑定设备
     */
    public void bindAccountByDeviceId(){
        // Runs without a progress message or listener; its outcome is not reported anywhere.
        if (NetworkUtils.testNetworkStatus(context)){
            new BindAccountByDeviceIdAsync().execute();
        }
    }

    /**
     * 获取登陆用户的个人信息设置（安全）
     */
    public void getUserSecurityInfo(){
        // The whole JSON response is handed to IUserSecurity for the screen to read.
        if (NetworkUtils.testNetworkStatus(context)){
            new GetUserSecurityInfoAsync().execute();
        }
    }

    /**
     * 分享转发朋友圈
     * @param content
     * @param url
     * @param urlTitle
     * @param id
     * @param images
     */
    public void sendToFriendCircle(String content, String url, String urlTitle, String id,String images) {
        // Starts the task without the testNetworkStatus check used by the other public methods.
        new SendToFriendCirclcAsync(content, url, urlTitle, id, images).execute();
    }

    /**
     * 转发朋友圈
     */
    private class SendToFriendCirclcAsync extends BaseAsync {
        /**
         * Values are captured at construction so the background thread reads fixed copies of the
         * references while the caller may continue.
         */
        private String  content;
        private String  url;
        private String  urlTitle;
        private String  id;
        private String  imgs;

        public SendToFriendCirclcAsync(String content, String url, String urlTitle, String id, String imgs) {
            // BaseAsync receives the context and a fixed message string; its own behaviour around
            // execution lives in BaseAsync.
            super(context, "正在转发，请稍等~~~");
            this.content = content;
            this.url = url;
            this.urlTitle = urlTitle;
            this.id = id;
            this.imgs = imgs;
        }

        /**
         * Any exception from the share call is returned rather than thrown so onPostExecute, on
         * the main thread, decides what to do.
         */
        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                UserInfoManager.sendToMyFriend(content, url, urlTitle, id,imgs);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // Only a null exception counts as success; failures produce no callback or toast in
            // this task beyond what BaseAsync does.
            if (exception == null) {
                if (iShareOk != null) {
                    iShareOk.shareOk();
                }
            }
        }
    }

    /**
     * 获取用户设置异步
     */
    private class GetUserSecurityInfoAsync extends AsyncTask<Void, Void, Exception> {

        /**
         * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
         * after doInBackground completes, so the value is set before it is read on success.
         */
        private JSONObject myJson;

        public GetUserSecurityInfoAsync() {
        }

        /**
         * This task extends AsyncTask directly, not BaseAsync, so no message string is supplied.
         */
        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                myJson = UserInfoManager.getUserSecurityInfo();
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // On failure the listener is not called, so a screen waiting for securityData receives
            // nothing.
            if (exception == null) {
                if (mIUserSecurity != null) {
                    mIUserSecurity.securityData(myJson);
                }
            }
        }
    }

    /**
     * 上传屋福图片异步
     */
    private class UploadWufuImageAsync extends BaseAsync {
        /**
         * The bitmap is held until doInBackground uploads it; jsonObject holds the upload
         * response.
         */
        private Bitmap bitmap;
        private JSONObject jsonObject;

        public UploadWufuImageAsync(Bitmap bitmap) {
            super(context, "正在上传，请稍等~~~");
            this.bitmap = bitmap;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Returns the upload response JSON; onPostExecute reads its "imageUrl" key.
                jsonObject = IPublicManager.iconUpload(bitmap);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // A response without "imageUrl" throws JSONException, which is printed and the
                    // listener is not called.
                    mIWuFu.uploadWufuImage(jsonObject.getString("imageUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * 获取用户认证状态异步
     */
    private class GetUserIdentityAsync extends AsyncTask<Void, Void, Exception> {
        /**
         * Holds the value of the "status" field, read as a string by getString.
         */
        private String status;

        public GetUserIdentityAsync() {
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Both the network call and the getString lookup sit inside the try, so a missing
                // "status" key is returned as a failure and no status is passed on.
                status = UserInfoManager.getUserIdentityStatus().getString("status");
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                // Expects a presenter built with an IRenzheng listener, since this call is not
                // null-checked.
                iRenzheng.updateStatus(status);
            }
        }
    }

    /**
     * 通过销售Id添加好友异步
     */
    private class AddFriendBySaleIdAsync extends BaseAsync {
        /**
         * accountId is the sale id passed to addFriendBySaleId; myObject first holds the full
         * response and is then replaced by its "subcribeInfo" object.
         */
        private String accountId;
        private JSONObject myObject;

        public AddFriendBySaleIdAsync(String userId) {
            super(context, "正在添加好友，请稍等~~~");
            this.accountId = userId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // The response is kept whole here; parsing happens on the main thread in
                // onPostExecute.
                myObject = UserInfoManager.addFriendBySaleId(accountId);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // org.json getJSONObject throws JSONException when "subcribeInfo" is missing,
                    // which jumps straight to the catch below.
                    myObject = myObject.getJSONObject("subcribeInfo");
                    // getString turns a boolean into text, so {"hasSubcribe":true} and
                    // {"hasSubcribe":"true"} both match and show the already-added toast; any
                    // other value is treated as a new friend.
                    if (myObject != null && myObject.getString("hasSubcribe").equals("true")) {
                        ToastUitls.toastMessage(context.getResources().getString(R.string.firend_has_been_add), context);
                    } else {
                        ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_success), context);
                        iUser.addFirend("true");
                    }
                } catch (JSONException e) {
                }
            } else {
                // Any exception, not only MyException, is reported as a failed add and passed to
                // IUser as "false".
                ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_failure), context);
                iUser.addFirend("false");
            }
        }
    }

    /**
     * 修改密码异步
     */
    private class ResetPwdAsync extends BaseAsync {
        private String userId;
        private String oldPassword;
        private String newPassword;

        public ResetPwdAsync(String userId, String oldPassword, String newPassword) {
            // Unlike the tasks with literal Chinese messages, this one takes its message from
            // string resources.
            super(context, context.getResources().getString(R.string.user_is_modifying));
            this.userId = userId;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                UserInfoManager.resetPwd(userId, oldPassword, newPassword);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                ToastUitls.toastMessage(context.getResources().getString(R.string.modify_pwd_success), context);
                // After a password change IUser is asked to refresh user info, the same call used
                // after adding a friend by name.
                iUser.updateUserInfo();
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private class GetUserInfoAsync extends AsyncTask<Void, Void, Exception> {
        /**
         * username is the account number to look up; userInfoModel is filled by the background
         * call.
         */
        private String username;
        private UserInfoModel userInfoModel;

        public GetUserInfoAsync(String username) {
            this.username = username;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Returns a parsed UserInfoModel rather than raw JSON, so this task does no JSON
                // handling itself.
                userInfoModel = UserInfoManager.selectUserInfoByUserName(username);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // When the presenter has no IUser the successful result is dropped without a message.
            if (exception == null) {
                if (iUser != null) {
                    iUser.getFirendInfo(userInfoModel);
                }
            } else {
                // Every failure, whether network, server or parsing, shows the same
                // account-does-not-exist toast.
                ToastUitls.toastMessage(
                        context.getResources().getString(R.string.account_is_not_exists), context);
            }
        }
    }

    /**
     * 添加、关注好友异步
     */
    private class AddFirendByNameAsync extends BaseAsync {
        /**
         * myObject holds the full response, then its "subcribeInfo" object after parsing.
         */
        private JSONObject myObject;
        private String     subscribedUsername;

        public AddFirendByNameAsync(String subscribedUsername) {
            super(context, "正在添加好友，请稍等~~~");
            this.subscribedUsername = subscribedUsername;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                myObject = UserInfoManager.addFirendByName(subscribedUsername);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // A missing "subcribeInfo" throws JSONException and is handled by the catch as
                    // success.
                    myObject = myObject.getJSONObject("subcribeInfo");
                    if (myObject != null && myObject.getString("hasSubcribe").equals("true")) {
                        ToastUitls.toastMessage(context.getResources().getString(R.string.firend_has_been_add), context);
                    } else {
                        // Only a new subscription triggers a refresh; an already-subscribed result
                        // shows its toast and skips it.
                        if (iUser != null) {
                            iUser.updateUserInfo();
                        }
                        ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_success), context);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed still shows the success toast, because the
                    // request itself returned without an exception.
                    ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_success), context);
                }
            } else {
                // Any exception from the add call shows the failure toast; the listener is not
                // told.
                ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_failure), context);
            }
        }
    }

    /**
     * 通过音信添加好友异步
     */
    private class AddFirendByZixingAsync extends AsyncTask<Void, Void, Exception> {
        /**
         * Extends AsyncTask directly, so no message string is supplied; the outcome is shown only
         * as a toast.
         */
        private String accountId;

        public AddFirendByZixingAsync(String accountId) {
            this.accountId = accountId;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // The response is not kept; success depends only on whether the call throws.
                UserInfoManager.addFirendByZixing(accountId);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            // A null exception means success; every exception type shows the same failure toast.
            if (exception == null) {
                ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_success), context);
            } else {
                ToastUitls.toastMessage(context.getResources().getString(R.string.add_firend_failure), context);
            }
        }
    }

    /**
     * 修改背景图异步
     */
    private class ChangeBgUploadAsync extends BaseAsync {
        /**
         * Same fields as the other upload tasks; only the listener call in onPostExecute differs.
         */
        private Bitmap bitmap;
        private JSONObject jsonObject;

        public ChangeBgUploadAsync(Bitmap bitmap) {
            super(context, "正在上传，请稍等~~~");
            this.bitmap = bitmap;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Shares IPublicManager.iconUpload with the avatar, WuFu and share paths, so the
                // response keys read below are the same.
                jsonObject = IPublicManager.iconUpload(bitmap);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // Both keys are read before the call, so a response missing either one throws
                    // JSONException and IPic is not called.
                    iPic.picUrl(jsonObject.getString("imageUrl"), jsonObject.getString("imageRoot"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * 上传公共图片异步
     */
    private class GetPublicIconUploadAsync extends BaseAsync {
        /**
         * Holds the bitmap to upload and the response JSON with the image path.
         */
        private Bitmap bitmap;
        private JSONObject jsonObject;

        public GetPublicIconUploadAsync(Bitmap bitmap) {
            // The message says sharing even though the work is an image upload, because this path
            // feeds an image URL to a share flow through IPic.
            super(context, "正在分享，请稍等~~~");
            this.bitmap = bitmap;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                jsonObject = IPublicManager.iconUpload(bitmap);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // Uses the one-argument picUrl, passing only the public URL and ignoring
                    // "imageRoot".
                    iPic.picUrl(jsonObject.getString("imageUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * 上传公共图片异步
     */
    private class PublicIconUploadAsync extends AsyncTask<Void, Void, Exception> {
        /**
         * First step of the avatar chain; it has no message of its own and relies on the second
         * task for one.
         */
        private Bitmap bitmap;
        private JSONObject jsonObject;

        public PublicIconUploadAsync(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // The upload response must contain both "imageRoot" and "imageUrl" for the chain
                // to continue.
                jsonObject = IPublicManager.iconUpload(bitmap);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                try {
                    // The second task is started from onPostExecute on the main thread, so the
                    // profile update begins only after the upload has finished; a missing key
                    // stops the chain and is only printed.
                    new UserIconUploadAsync(jsonObject.getString("imageRoot"),
                            jsonObject.getString("imageUrl")).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * 上传头像异步
     */
    private class UserIconUploadAsync extends BaseAsync {
        /**
         * imageRoot is the path sent to the server; imageUrl is the address stored in the cached
         * login user after success.
         */
        private String      imageRoot;
        private String      imageUrl;
        private JSONObject  jsonObject;

        public UserIconUploadAsync(String imageRoot, String imageUrl) {
            super(context, context.getResources().getString(R.string.user_icon_is_modifying));
            this.imageRoot = imageRoot;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Only imageRoot is sent; imageUrl stays local for updating the cached user.
                jsonObject = UserInfoManager.modifyUserIcon(imageRoot);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                ToastUitls.toastMessage(
                        context.getResources().getString(R.string.user_icon_is_modify_success), context);
                // Updates the in-memory login user so screens reading it see the new avatar
                // without another fetch.
                LoginPrensenter.getUserInfomation().setImageUrl(imageUrl);
                // Broadcast after the cache update so any receiver reacting to "modify_user_info"
                // reads the new image URL.
                context.sendBroadcast(new Intent("modify_user_info"));
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }

    /**
     * Fire-and-forget task: errors are caught and returned like the others but nothing inspects
     * them.
     */
    private class BindAccountByDeviceIdAsync extends AsyncTask<Void, Void, Exception>{
        public BindAccountByDeviceIdAsync(){
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // Takes no arguments here; whatever device or account data it needs is gathered
                // inside UserInfoManager.
                UserInfoManager.bindAccountByDeviceId();
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // Only calls the superclass; the returned exception is not examined, so failures are
            // invisible to callers.
            super.onPostExecute(exception);
        }
    }

    /**
     * 修改用户信息异步
     */
    private class ModifyUserInfoAsync extends BaseAsync {
        /**
         * One field per editable profile value, copied in the same order as the constructor
         * parameters.
         */
        private String      nickName;
        private String      nationId;
        private String      provinceId;
        private String      cityId;
        private String      countryId;
        private String      sex;
        private String      address;
        private String      tel;
        private String      email;
        private String      weixin;
        private String      selfIntro;
        private String      birthday;
        /**
         * Holds the server response, which onPostExecute does not read.
         */
        private JSONObject  jsonObject;

        public ModifyUserInfoAsync(String nickName, String nationId, String provinceId, String cityId, String countryId,
                String sex, String address, String tel,String email,String weixin, String selfIntro, String birthday) {
            // The message comes from a string resource and is handed to BaseAsync with the
            // context.
            super(context, context.getResources().getString(R.string.user_info_is_modifying));
            this.nickName = nickName;
            this.nationId = nationId;
            this.provinceId = provinceId;
            this.cityId = cityId;
            this.countryId = countryId;
            this.sex = sex;
            this.address = address;
            this.tel = tel;
            this.email=email;
            this.weixin=weixin;
            this.selfIntro = selfIntro;
            this.birthday = birthday;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Exception exception = null;
            try {
                // All twelve values go to the server together; the cached user is only touched
                // afterwards in onPostExecute.
                jsonObject = UserInfoManager.modifyUserInfo(nickName, nationId, provinceId, cityId, countryId, sex,
                        address, tel,email,weixin, selfIntro, birthday);
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
            if (exception == null) {
                // The cache and toast are only updated for values that were supplied, so a call
                // changing only the birthday shows no field-specific toast.
                if (!Utils.isEmpty(nickName)) {
                    LoginPrensenter.getUserInfomation().setName(nickName);
                    ToastUitls.toastMessage(
                            context.getResources().getString(R.string.new_nickname_modify_success), context);
                }
                if (!Utils.isEmpty(sex)) {
                    // sex must be a decimal integer string, for example "1" becomes 1 via
                    // Integer.valueOf, because the cached user stores it as a number.
                    LoginPrensenter.getUserInfomation().setSex(Integer.valueOf(sex));
                    ToastUitls.toastMessage("性别修改成功", context);
                }
                // Sent on every success, even when neither nickname nor sex changed, so listeners
                // refresh after any profile edit.
                context.sendBroadcast(new Intent("modify_user_info"));
            } else if (exception instanceof MyException) {
                MyException myException = (MyException) exception;
                MyException.outputException(context, myException.getCode());
            }
        }
    }
}
