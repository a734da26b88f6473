/*
 * Lets a signed-in user change the login password. Tapping the right-hand title text validates the
 * three fields and, if every check passes, asks UserInfoPrensenter to reset the password for the
 * stored account. The presenter takes this activity as its callback, and a successful reset
 * arrives in updateUserInfo, which forces a logout after the user confirms.
 */
package com.ixmerex.yijiashuo.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

public class UpdatePwd extends BaseActivity {
    private TextView old_pwd, new_pwd, confirm_new_pwd;
    private UserInfoPrensenter prensenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_update_pwd);
        setPageTitle("修改密码");
        setPageTitleReturnListener(null);
        setPageTvRight("存储");
        findViewById(R.id.pagehead_tv_right).setOnClickListener(this);
        old_pwd = findViewById(R.id.old_pwd);
        new_pwd = findViewById(R.id.new_pwd);
        confirm_new_pwd = findViewById(R.id.confirm_new_pwd);
        prensenter = new UserInfoPrensenter(context, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.pagehead_tv_right:

                String pwd = old_pwd.getText().toString().trim();
                String newpwd = new_pwd.getText().toString().trim();
                String renewpwd = confirm_new_pwd.getText().toString().trim();

                // The checks run in order and stop at the first problem, which is shown as a
                // toast.
                if (Utils.isEmpty(pwd)) {
                    toastMessage("旧密码不能为空");
                } else if (Utils.isEmpty(HttpProxy.get_password()) || "password".equals(HttpProxy.get_password()) || pwd.equals(HttpProxy.get_password())) {

                    // Reached when the stored password is empty, equals the literal "password", or
                    // matches the typed old password; any other typed value is rejected as wrong.
                    // The length check here applies to the old password, and the later one applies
                    // to the confirmation entry.
                    if (ValidityChecker.checkPwdLength(context, pwd)) {
                        if (pwd.equals(newpwd)) {
                            toastMessage("新密码与原密码相同");
                        } else {
                            if (ValidityChecker.checkPwdLength(context, renewpwd)) {
                                if (ValidityChecker.checkPwdIsSame(context, newpwd, renewpwd)) {
                                    // The account comes from HttpProxy, not from a field on this
                                    // screen.
                                    prensenter.resetPwd(HttpProxy.get_account(), pwd, newpwd);
                                }
                            }
                        }
                    }

                } else {
                    toastMessage("旧密码输入错误");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUserInfo() {
        // Runs after a successful reset. The cancel button is hidden once the dialog shows, and OK
        // logs the user out through ApkUtils.userLogout so they sign in again with the new
        // password.
        OkCancelDialog dialog = new OkCancelDialog(context);
        dialog.setMessage("您的登录密码已重设成功，请重新登录");
        dialog.show();
        dialog.hideCancelButton(true);
        dialog.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

            @Override
            public void onOKClicked() {
                ApkUtils.userLogout(context);
            }
        });
    }
}
