/*
 * Registration screen. Tapping get-code asks a LoginPrensenter to check the account, and the
 * checkAccountReg callback either reports an existing user or sends a code through VCodeSender,
 * whose countdown callbacks lock the button and the account field. Confirm submits the account,
 * code and password to the presenter's register after an emptiness check. In updateUserInfo the
 * account is broadcast as REGISTER_BACK, which LoginActy uses to fill its account field, and then
 * the screen closes. The protocol text opens the user agreement screen.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talterel.android.widget.MyButton;
import com.ixmerex.yijiashuo.BaseBackActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.acty.AppProtocolActy;
import com.ixmerex.yijiashuo.customtext.TextParser;

public class RegisterActy extends BaseBackActivity implements VCodeSender.OnResendStateChangeListener, View.OnClickListener
{
    private VCodeSender   mSender;
    private Button        btnSend;
    private EditText      txtAccount, txtCode, txtInput_pwd;
    /**
     * One presenter is kept for the life of the screen and is shared by the account check and the
     * register call.
     */
    private LoginPrensenter prensenter;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_user_register);
        setPageTitle(R.string.register);
        setPageTitleReturnListener(null);
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        
        btnSend = (MyButton) findViewById(R.id.get_code);
        btnSend.setOnClickListener(this);
        txtAccount = findViewById(R.id.accouont);
        txtCode = findViewById(R.id.code);
        txtInput_pwd = findViewById(R.id.input_pwd);

        mSender = new VCodeSender(context, "Register", "1");
        mSender.setOnStateChangeListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);


        prensenter = new LoginPrensenter(context, this);


        TextView protocol = findViewById(R.id.user_protocol);
        TextParser textParser = new TextParser();
        // The protocol line is built from two 14dp runs, black lead-in text followed by the
        // agreement title in red, then parsed into the TextView.
        textParser.append("点击注册，即表明同意", convertDP2PX(14), ContextCompat.getColor(context, R.color.black), null);
        textParser.append("《1家说用户协议》", convertDP2PX(14), ContextCompat.getColor(context, R.color.red), null);
        textParser.parse(protocol);
        protocol.setOnClickListener(this);

    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // When onResume returns true, the field gets back the account the sender last used. On
        // false, only the button label is reset.
        if (!mSender.onResume())
        {
            btnSend.setText(R.string.bind_get_captcha);
        } else {
            txtAccount.setText(mSender.getPreAccount());
        }
    }
    
    @Override
    public void onResendTimerStart()
    {
        btnSend.setEnabled(false);
        txtAccount.setEnabled(false);
    }
    
    @Override
    public boolean onResendTimerChange(long expiration)
    {
        // For example, an expiration of 30 displays as "30秒".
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
            // No code is sent here. Sending happens in checkAccountReg, after the account check
            // reports back.
            prensenter.checkAccount(accountInfo);
            break;
        case R.id.confirm:
            String account = txtAccount.getText().toString().trim();
            String code = txtCode.getText().toString().trim();
            String pwd = txtInput_pwd.getText().toString().trim();

            // Only emptiness is checked before register. No mobile-format check runs on this path,
            // unlike the code request.
            if (ValidityChecker.judgeInfoIsEmpty(context, account, code, pwd))
            {
                prensenter.register(account, code, pwd);
            }
            break;

            case R.id.user_protocol:
                startActivity(new Intent(context, AppProtocolActy.class));
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mSender.stopResendTimer();
    }

    @Override
    public void updateUserInfo()
    {
        String account = txtAccount.getText().toString().trim();
        // The trimmed account goes out under REGISTER_BACK_NAME, and LoginActy's receiver reads it
        // to prefill its account field.
        Intent intent = new Intent("REGISTER_BACK");
        intent.putExtra("REGISTER_BACK_NAME", account);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void checkAccountReg(String hasExist)
    {
        String accountInfo = txtAccount.getText().toString();

        // Only the string "1" counts as an existing user. Any other value moves on to the
        // mobile-format check and, if that passes, the code request.
        if( hasExist.equals("1")){
            toastMessage(getResources().getString(R.string.users_already_exist));
        } else {
            if (ValidityChecker.checkMoblieFormat(context, accountInfo))
                mSender.sendVcode(accountInfo);
        }
    }
}
