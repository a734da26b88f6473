/*
 * Login screen that prefills the account from LoginManager, and the password too when a token is
 * stored. The login button is enabled only while both fields hold text, and a tap clears the saved
 * and HTTP-layer credentials before validating input and calling LoginPrensenter.Login with any
 * existing token. It links to the forget-password and register screens. A receiver registered in
 * onCreate and removed in onDestroy fills the account field when registration sends back the new
 * name. The back key goes through a two-press exit kept by a static flag and a 2-second timer, and
 * updateUserInfo opens MainActivity and closes this screen.
 */
package com.ixmerex.yijiashuo.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseBackActivity;
import com.ixmerex.yijiashuo.MainActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.http.HttpProxy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录相关界面
 */
public class LoginActy extends BaseBackActivity implements View.OnClickListener
{
    /**
     * The flag is static, so every instance of this screen shares it, and only the exit timer sets
     * it back to false.
     */
    private static Boolean     isExit = false;
    private EditText           password, account;
    private Button             login;
    private LoginActyBroadCastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_user_login);

        account = findViewById(R.id.accouont);
        password = findViewById(R.id.password);

        account.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        // With a stored token, both account and password are prefilled. The next check then fills
        // the account alone whenever one is saved, so a saved account with no token still appears.
        if (!Utils.isEmpty(LoginManager.getToken()))
        {
            account.setText(LoginManager.getAccount());
            password.setText(LoginManager.getPassword());
        }

        if (!Utils.isEmpty(LoginManager.getAccount()))
        {
            account.setText(LoginManager.getAccount());
        }

        receiver = new LoginActyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REGISTER_BACK");
        // Registered with Constants.BROADCAST_PERMISSION, so only broadcasts from senders holding
        // that permission reach the receiver. RegisterActy.updateUserInfo sends the matching
        // REGISTER_BACK action.
        registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration done in onCreate.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * Left empty because this screen makes no account-existence check to react to.
     */
    @Override
    public void checkAccountReg(String hasExist)
    {

    }

    /**
     * The user-info callback opens MainActivity and finishes this screen, so pressing back does
     * not return to it.
     */
    @Override
    public void updateUserInfo()
    {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // One watcher is shared by both fields, so an edit in either re-runs this check. For
            // example, account text with an empty password leaves the button disabled, and typing
            // one password character enables it.
            if (((LoginActy.this.account.getText() != null) & (LoginActy.this.account.getText().length() > 0)) && ((LoginActy.this.password.getText() != null) & (LoginActy.this.password.getText().length() > 0)))
                LoginActy.this.login.setEnabled(true);
            else
                LoginActy.this.login.setEnabled(false);
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.forget_pwd:
                Intent intent = new Intent(context, ForgetPwdActy.class);
                startActivity(intent);
                break;

            case R.id.register:
                intent = new Intent(context, RegisterActy.class);
                startActivity(intent);

                break;

            case R.id.login:
                // Saved credentials in LoginManager and HttpProxy are cleared before the new input
                // is validated, so a tap that fails validation still leaves them empty.
                if (!Utils.isEmpty(LoginManager.getAccount()))
                    LoginManager.clearAccount();
                if (!Utils.isEmpty(LoginManager.getPassword()))
                    LoginManager.clearPassword();

                if (!Utils.isEmpty(HttpProxy.get_account()))
                    HttpProxy.set_account("");
                if (!Utils.isEmpty(HttpProxy.get_password()))
                    HttpProxy.set_password("");

                String mobile = account.getText().toString();
                String pwd = password.getText().toString();
                if (ValidityChecker.checkMoblieFormat(context, mobile) && ValidityChecker.checkPwdLength(context, pwd))
                {
                    LoginPrensenter prensenter = new LoginPrensenter(context, this);
                    // The current HTTP token is passed along, or an empty string when none is set.
                    prensenter.Login(mobile, pwd, (Utils.isEmpty(HttpProxy.get_token()) ? "" : HttpProxy.get_token() ));
                }

                break;
        }
    }

    /**
     * 接收处理广播
     */
    private class LoginActyBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("REGISTER_BACK".equals(action))
            {
                // The name that RegisterActy puts under REGISTER_BACK_NAME replaces the account
                // text.
                String accountName = intent.getExtras().getString("REGISTER_BACK_NAME");
                account.setText(Utils.isEmpty(accountName) ? "":accountName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every back press goes to the two-press exit. Returning false reports the key event as
        // unhandled to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitBy2Click();
        }
        return false;
    }

    /*******************************************************
     * 通过连续按两次退出应用程序<br>
     ******************************************************/
    private void exitBy2Click() {
        Timer tExit = null;
        // For example, a first press at t=0 sets the flag and shows a toast. A second press before
        // the timer fires at t=2000 ms finishes the activity, while a press after that starts the
        // cycle again.
        if (isExit == false) {
            isExit = true;
            ToastUitls.toastMessage("再按一次退出程序", this);
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }
}
