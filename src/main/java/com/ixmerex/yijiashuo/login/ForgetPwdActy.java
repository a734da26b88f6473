/*
 * Lets a user reset a forgotten password. The account field drives a verification-code request
 * through VCodeSender, whose countdown callbacks lock the send button and the account field until
 * the timer stops. The confirm button gathers the account, the code and two password entries,
 * checks that they are non-empty and that the passwords match, then passes them to a
 * LoginPrensenter's modifyPwd. The sender is created in onCreate, so it must exist before onResume
 * and onDestroy touch it, and updateUserInfo closes the screen.
 */
package com.ixmerex.yijiashuo.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talterel.android.widget.MyButton;
import com.ixmerex.yijiashuo.BaseBackActivity;
import com.ixmerex.yijiashuo.R;

public class ForgetPwdActy extends BaseBackActivity implements VCodeSender.OnResendStateChangeListener, View.OnClickListener
{
    private VCodeSender   mSender;
    private Button        btnSend;
    private EditText      txtAccount, txtCode, txtInput_pwd, txtConfirm_pwd;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.yjs_acty_user_forget_pwd);
        
        setPageTitle("找回密码");
        setPageTitleReturnListener(null);
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        
        btnSend = (MyButton) findViewById(R.id.get_code);
        txtAccount = findViewById(R.id.accouont);
        txtCode = findViewById(R.id.code);
        txtInput_pwd = findViewById(R.id.input_pwd);
        txtConfirm_pwd = findViewById(R.id.confirm_pwd);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        
        mSender = new VCodeSender(context, "ForgetPassword", "3");
        mSender.setOnStateChangeListener(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // When the sender's onResume returns false, the button label is reset to the plain
        // get-code text. Otherwise the label is left for the countdown callbacks to update.
        if (!mSender.onResume())
        {
            btnSend.setText(R.string.bind_get_captcha);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mSender.stopResendTimer();
    }
    
    @Override
    public void onResendTimerStart()
    {
        // The button and the account field stay locked from timer start until onResendTimerStop
        // enables them again.
        btnSend.setEnabled(false);
        txtAccount.setEnabled(false);
    }
    
    @Override
    public boolean onResendTimerChange(long expiration)
    {
        // The remaining value is shown with a 秒 suffix, so an expiration of 45 displays as "45秒".
        btnSend.setText(expiration + "秒");
        return true;
    }
    
    @Override
    public void onResendTimerStop()
    {
        btnSend.setEnabled(true);
        txtAccount.setEnabled(true);
        btnSend.setText(R.string.bind_get_captcha);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.get_code:
            String accountInfo = txtAccount.getText().toString();
            // A code is requested only if the untrimmed account text passes the mobile-format
            // check, unlike the confirm branch, which trims its inputs.
            if (ValidityChecker.checkMoblieFormat(context, accountInfo)) mSender.sendVcode(accountInfo);
            break;
        case R.id.confirm:
            
            String account = txtAccount.getText().toString().trim();
            String code = txtCode.getText().toString().trim();
            String pwd = txtInput_pwd.getText().toString().trim();
            String repwd = txtConfirm_pwd.getText().toString().trim();
            if (ValidityChecker.judgeInfoIsEmpty(context, account, code, pwd, repwd))
            {
                // Mismatched passwords stop here with a toast, and the break leaves the switch
                // before any request is made.
                if (!pwd.equals(repwd))
                {
                    toastMessage("两次输入的密码不一致");
                    break;
                }
                // A new presenter is created on each confirm tap, with this activity passed in.
                LoginPrensenter prensenter = new LoginPrensenter(context, this);
                prensenter.modifyPwd(account, code, pwd);
            }
            break;
        }
    }
    
    /**
     * Here the user-info callback only finishes this activity, which returns to the screen that
     * opened it.
     */
    @Override
    public void updateUserInfo()
    {
        finish();
    }
    
}
