/*
 * Resets the payment password in three stages that share one on-screen keypad. First the user
 * requests a verification code for the account and types its six digits. Then the user types a new
 * six-digit password and repeats it. Which row of six TextViews receives a keypad press depends
 * only on which of the three layouts is visible, so a stage changes by toggling those
 * visibilities. VCodeSender requests the code and hands the response to iCodeSuccess, which stores
 * the returned key and starts the resend countdown. The typed code is compared with that key on
 * the device, and once both password entries match, LoginPrensenter submits the password with the
 * accepted code and reports back through updatePwd.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ICode;
import com.ixmerex.yijiashuo.commonInterface.IPayPassword;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.login.VCodeSender;

import org.json.JSONObject;

public class ForgetPwdActy extends BaseActivity implements IPayPassword,
        VCodeSender.OnResendStateChangeListener, ICode {

    /**
     * First-entry row of the new password: its layout and six single-digit cells, filled left to
     * right by setPayPassValue and emptied right to left by emptyPayPassValue.
     */
    private LinearLayout pwd_layout;
    private TextView first;
    private TextView second;
    private TextView third;
    private TextView fouth;
    private TextView fivth;
    private TextView sixth;

    /**
     * Confirmation row with the same six-cell layout; it becomes visible only after the first
     * entry passes the digit rules.
     */
    private LinearLayout pwd_layout_again;
    private TextView first_again;
    private TextView second_again;
    private TextView third_again;
    private TextView fouth_again;
    private TextView fivth_again;
    private TextView sixth_again;

    /**
     * Shows the masked account number the code is sent for.
     */
    private TextView current_tel;

    /**
     * Requests a verification code; its label and enabled state are also driven by timer.
     */
    private Button code;

    private VCodeSender mSender;

    /**
     * Code-entry row, filled by the same keypad; unlike the password rows, its cells' hint colours
     * mark where the next digit goes.
     */
    private LinearLayout get_code_layout;
    private TextView firstNum;
    private TextView secondNum;
    private TextView thirdNum;
    private TextView fourthNum;
    private TextView fivthNum;
    private TextView sixthNum;

    /**
     * payPwd holds the first entry only after it passes the ascending-run and all-same checks;
     * againPayPwd holds the confirmation and is compared with it.
     */
    private String payPwd = "";
    private String againPayPwd = "";

    private LoginPrensenter loginPrensenter;

    /**
     * Counts down 60 seconds in one-second ticks and is started only after a code response
     * arrives. Each tick disables the button and shows whole seconds left, e.g. 45000 ms left
     * shows 45秒后重新发送; on finish the button is re-enabled with 重新发送.
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            code.setEnabled(false);
            code.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }

        @Override
        public void onFinish() {
            code.setEnabled(true);
            code.setText("重新发送");
        }
    };

    /**
     * expectedCode holds the "key" from the last successful code response; inputCode holds the
     * typed code once it matched, and is sent along with the new password.
     */
    private String expectedCode = "";
    private String inputCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_forget_pwd);
        setPageTitle("忘记支付密码");

        setPageTitleReturnListener(null);

        // All ten digit keys and the delete key x route to onClick on this activity.
        findViewById(R.id.one).setOnClickListener(this);
        findViewById(R.id.two).setOnClickListener(this);
        findViewById(R.id.three).setOnClickListener(this);
        findViewById(R.id.four).setOnClickListener(this);
        findViewById(R.id.five).setOnClickListener(this);
        findViewById(R.id.six).setOnClickListener(this);
        findViewById(R.id.seven).setOnClickListener(this);
        findViewById(R.id.eight).setOnClickListener(this);
        findViewById(R.id.nine).setOnClickListener(this);
        findViewById(R.id.zero).setOnClickListener(this);
        findViewById(R.id.x).setOnClickListener(this);

        pwd_layout = findViewById(R.id.pwd_layout);
        first = findViewById(R.id.first);
        second = findViewById(R.id.second);
        third = findViewById(R.id.third);
        fouth = findViewById(R.id.fouth);
        fivth = findViewById(R.id.fivth);
        sixth = findViewById(R.id.sixth);

        pwd_layout_again = findViewById(R.id.pwd_layout_again);
        first_again = findViewById(R.id.first_again);
        second_again = findViewById(R.id.second_again);
        third_again = findViewById(R.id.third_again);
        fouth_again = findViewById(R.id.fouth_again);
        fivth_again = findViewById(R.id.fivth_again);
        sixth_again = findViewById(R.id.sixth_again);

        current_tel = findViewById(R.id.current_tel);
        // The account is masked as its first three characters, six asterisks, then the characters
        // at index 9 and 10; an account shorter than 11 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String tel = HttpProxy.get_account();
        current_tel.setText("请为账号" + tel.substring(0, 3) + "******"
                + tel.substring(9, 11));

        code = (Button) findViewById(R.id.code);
        code.setOnClickListener(this);

        // setCode(this) routes the code response to iCodeSuccess, while the resend-state callbacks
        // registered here are implemented below with empty bodies.
        mSender = new VCodeSender(context, "FORGET_PAY_PASSWORD",
                "APP_FORGET_PAY_PASSWROD");
        mSender.setOnStateChangeListener(this);
        mSender.setCode(this);

        get_code_layout = findViewById(R.id.get_code_layout);
        firstNum = findViewById(R.id.first_number);
        secondNum = findViewById(R.id.second_number);
        thirdNum = findViewById(R.id.third_number);
        fourthNum = findViewById(R.id.fouth_number);
        fivthNum = findViewById(R.id.fivth_number);
        sixthNum = findViewById(R.id.sixth_number);
        // setPayPassword(this) makes the presenter report reset results through verifyPwd and
        // updatePwd.
        loginPrensenter = new LoginPrensenter(context, this);
        loginPrensenter.setPayPassword(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The code button asks for a new code for the current account, digit keys add a digit to
        // the active row, and x removes the last digit typed.
        switch (v.getId()) {
            case R.id.code:
                mSender.sendVcode(HttpProxy.get_account());
                break;
            case R.id.one:
                setPayPassValue("1");
                break;
            case R.id.two:
                setPayPassValue("2");
                break;
            case R.id.three:
                setPayPassValue("3");
                break;
            case R.id.four:
                setPayPassValue("4");
                break;
            case R.id.five:
                setPayPassValue("5");
                break;
            case R.id.six:
                setPayPassValue("6");
                break;
            case R.id.seven:
                setPayPassValue("7");
                break;
            case R.id.eight:
                setPayPassValue("8");
                break;
            case R.id.nine:
                setPayPassValue("9");
                break;
            case R.id.zero:
                setPayPassValue("0");
                break;
            case R.id.x:
                emptyPayPassValue();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the digit into the next empty cell of the visible row; when that cell is the last of
     * its row, the whole row is checked. Each of the three checks below compares the filled cell
     * with a different row's last cell, so at most one of them runs per press.
     */
    private void setPayPassValue(String passValue) {
        TextView currentTextView = getTextViewEmpty();
        if (currentTextView != null) {
            currentTextView.setText(passValue);

            // In the code row, filling cell n turns the hint of cell n+1 to tip_color; no cell
            // follows the sixth, and the password rows get no highlight.
            switch (currentTextView.getId()) {
                case R.id.first_number:
                    secondNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    break;
                case R.id.second_number:
                    thirdNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    break;
                case R.id.third_number:
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    break;
                case R.id.fouth_number:
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    break;
                case R.id.fivth_number:
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    break;
            }

            // 验证码
            if (currentTextView.getId() == sixthNum.getId()) {
                String firstStr = firstNum.getText().toString().trim();
                String secondStr = secondNum.getText().toString().trim();
                String thirdStr = thirdNum.getText().toString().trim();
                String fouthStr = fourthNum.getText().toString().trim();
                String fivthStr = fivthNum.getText().toString().trim();
                String sixthStr = sixthNum.getText().toString().trim();
                String enteredCode = firstStr + secondStr + thirdStr + fouthStr
                        + fivthStr + sixthStr;
                // On a match the code is kept for the reset request and the first password row
                // replaces the code row. Cancelling the timer leaves the button disabled with its
                // last countdown label, because onFinish does not run after cancel.
                if (expectedCode.equals(enteredCode)) {
                    inputCode = enteredCode;
                    get_code_layout.setVisibility(View.GONE);
                    pwd_layout.setVisibility(View.VISIBLE);
                    timer.cancel();
                } else {
                    toastMessage("验证码输入不正确，请重新输入");
                    sixthNum.setText("");
                    fivthNum.setText("");
                    fourthNum.setText("");
                    thirdNum.setText("");
                    secondNum.setText("");
                    firstNum.setText("");

                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    thirdNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    secondNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                }
            }
            // 支付密码
            if (currentTextView.getId() == sixth.getId()) {
                String firstStr = first.getText().toString().trim();
                String secondStr = second.getText().toString().trim();
                String thirdStr = third.getText().toString().trim();
                String fouthStr = fouth.getText().toString().trim();
                String fivthStr = fivth.getText().toString().trim();
                String sixthStr = sixth.getText().toString().trim();
                String payPassStr = firstStr + secondStr + thirdStr + fouthStr
                        + fivthStr + sixthStr;
                int one = Integer.valueOf(firstStr);
                int two = Integer.valueOf(secondStr);
                int three = Integer.valueOf(thirdStr);
                int four = Integer.valueOf(fouthStr);
                int five = Integer.valueOf(fivthStr);
                int six = Integer.valueOf(sixthStr);
                // Rejects a run that rises by one at each step, e.g. 345678 (3+1=4, 4+1=5, …);
                // 987654 and 135790 fail this test and go on to the next check.
                if (one + 1 == two && two + 1 == three && three + 1 == four
                        && four + 1 == five && five + 1 == six) {
                    toastMessage("密码为不连续的6位数字");
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                } else if (one == two && two == three && three == four
                        && four == five && five == six) {
                    toastMessage("密码为不重复的6位数字");
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                } else {
                    // Accepted: the entry is stored in payPwd and the confirmation row is shown;
                    // the first row keeps its digits while hidden.
                    pwd_layout.setVisibility(View.GONE);
                    pwd_layout_again.setVisibility(View.VISIBLE);

                    payPwd = payPassStr;
                }
            }
            // 再次输入要设置的支付密码
            if (currentTextView.getId() == sixth_again.getId()) {
                String firstStr = first_again.getText().toString().trim();
                String secondStr = second_again.getText().toString().trim();
                String thirdStr = third_again.getText().toString().trim();
                String fouthStr = fouth_again.getText().toString().trim();
                String fivthStr = fivth_again.getText().toString().trim();
                String sixthStr = sixth_again.getText().toString().trim();
                String payPassStr = firstStr + secondStr + thirdStr + fouthStr
                        + fivthStr + sixthStr;
                againPayPwd = payPassStr;
                if (payPwd.equals(againPayPwd)) {
                    loginPrensenter.resetPayPwd(againPayPwd, inputCode);
                } else {
                    toastMessage("两次输入密码不一致");
                    first_again.setText("");
                    second_again.setText("");
                    third_again.setText("");
                    fouth_again.setText("");
                    fivth_again.setText("");
                    sixth_again.setText("");
                }
            }
        }
    }

    /**
     * Checks the code row, then the password row, then the confirmation row, and within the first
     * visible one returns the leftmost cell whose trimmed text Utils.isEmpty reports as empty. It
     * returns null when the visible rows are full, so extra digits are ignored until a row is
     * cleared.
     */
    private TextView getTextViewEmpty() {
        if (get_code_layout.getVisibility() == View.VISIBLE) {
            String firstStr = firstNum.getText().toString().trim();
            String secondStr = secondNum.getText().toString().trim();
            String thirdStr = thirdNum.getText().toString().trim();
            String fouthStr = fourthNum.getText().toString().trim();
            String fivthStr = fivthNum.getText().toString().trim();
            String sixthStr = sixthNum.getText().toString().trim();
            if (Utils.isEmpty(firstStr)) {
                return firstNum;
            } else if (Utils.isEmpty(secondStr)) {
                return secondNum;
            } else if (Utils.isEmpty(thirdStr)) {
                return thirdNum;
            } else if (Utils.isEmpty(fouthStr)) {
                return fourthNum;
            } else if (Utils.isEmpty(fivthStr)) {
                return fivthNum;
            } else if (Utils.isEmpty(sixthStr)) {
                return sixthNum;
            }
        }
        if (pwd_layout.getVisibility() == View.VISIBLE) {
            String firstStr = first.getText().toString().trim();
            String secondStr = second.getText().toString().trim();
            String thirdStr = third.getText().toString().trim();
            String fouthStr = fouth.getText().toString().trim();
            String fivthStr = fivth.getText().toString().trim();
            String sixthStr = sixth.getText().toString().trim();
            if (Utils.isEmpty(firstStr)) {
                return first;
            } else if (Utils.isEmpty(secondStr)) {
                return second;
            } else if (Utils.isEmpty(thirdStr)) {
                return third;
            } else if (Utils.isEmpty(fouthStr)) {
                return fouth;
            } else if (Utils.isEmpty(fivthStr)) {
                return fivth;
            } else if (Utils.isEmpty(sixthStr)) {
                return sixth;
            }
        }
        if (pwd_layout_again.getVisibility() == View.VISIBLE) {
            String firstStr = first_again.getText().toString().trim();
            String secondStr = second_again.getText().toString().trim();
            String thirdStr = third_again.getText().toString().trim();
            String fouthStr = fouth_again.getText().toString().trim();
            String fivthStr = fivth_again.getText().toString().trim();
            String sixthStr = sixth_again.getText().toString().trim();
            if (Utils.isEmpty(firstStr)) {
                return first_again;
            } else if (Utils.isEmpty(secondStr)) {
                return second_again;
            } else if (Utils.isEmpty(thirdStr)) {
                return third_again;
            } else if (Utils.isEmpty(fouthStr)) {
                return fouth_again;
            } else if (Utils.isEmpty(fivthStr)) {
                return fivth_again;
            } else if (Utils.isEmpty(sixthStr)) {
                return sixth_again;
            }
        }
        return null;
    }

    /**
     * Clears the rightmost filled cell of the active row. Only the code row's hints are adjusted:
     * clearing the first cell turns its hint to tip_color and the rest to default_color, while
     * clearing cell n (n ≥ 2) resets cells n to six to default_color. For example, clearing the
     * third cell resets the hints of cells three to six.
     */
    private void emptyPayPassValue() {
        TextView currentTextView = getTextViewFull();
        if (currentTextView != null) {
            currentTextView.setText("");
            switch (currentTextView.getId()) {
                case R.id.first_number:
                    firstNum.setHintTextColor(getResources().getColor(
                            R.color.tip_color));
                    secondNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    thirdNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
                case R.id.second_number:
                    secondNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    thirdNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
                case R.id.third_number:
                    thirdNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
                case R.id.fouth_number:
                    fourthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
                case R.id.fivth_number:
                    fivthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
                case R.id.sixth_number:
                    sixthNum.setHintTextColor(getResources().getColor(
                            R.color.default_color));
                    break;
            }

        }
    }

    /**
     * Mirrors getTextViewEmpty, scanning each visible row from right to left for the last filled
     * cell. It returns null when nothing has been typed, so pressing x then does nothing.
     */
    private TextView getTextViewFull() {
        if (get_code_layout.getVisibility() == View.VISIBLE) {
            String firstStr = firstNum.getText().toString().trim();
            String secondStr = secondNum.getText().toString().trim();
            String thirdStr = thirdNum.getText().toString().trim();
            String fouthStr = fourthNum.getText().toString().trim();
            String fivthStr = fivthNum.getText().toString().trim();
            String sixthStr = sixthNum.getText().toString().trim();
            if (!Utils.isEmpty(sixthStr)) {
                return sixthNum;
            } else if (!Utils.isEmpty(fivthStr)) {
                return fivthNum;
            } else if (!Utils.isEmpty(fouthStr)) {
                return fourthNum;
            } else if (!Utils.isEmpty(thirdStr)) {
                return thirdNum;
            } else if (!Utils.isEmpty(secondStr)) {
                return secondNum;
            } else if (!Utils.isEmpty(firstStr)) {
                return firstNum;
            }
        }
        if (pwd_layout.getVisibility() == View.VISIBLE) {
            String firstStr = first.getText().toString().trim();
            String secondStr = second.getText().toString().trim();
            String thirdStr = third.getText().toString().trim();
            String fouthStr = fouth.getText().toString().trim();
            String fivthStr = fivth.getText().toString().trim();
            String sixthStr = sixth.getText().toString().trim();
            if (!Utils.isEmpty(sixthStr)) {
                return sixth;
            } else if (!Utils.isEmpty(fivthStr)) {
                return fivth;
            } else if (!Utils.isEmpty(fouthStr)) {
                return fouth;
            } else if (!Utils.isEmpty(thirdStr)) {
                return third;
            } else if (!Utils.isEmpty(secondStr)) {
                return second;
            } else if (!Utils.isEmpty(firstStr)) {
                return first;
            }
        }
        if (pwd_layout_again.getVisibility() == View.VISIBLE) {
            String firstStr = first_again.getText().toString().trim();
            String secondStr = second_again.getText().toString().trim();
            String thirdStr = third_again.getText().toString().trim();
            String fouthStr = fouth_again.getText().toString().trim();
            String fivthStr = fivth_again.getText().toString().trim();
            String sixthStr = sixth_again.getText().toString().trim();
            if (!Utils.isEmpty(sixthStr)) {
                return sixth_again;
            } else if (!Utils.isEmpty(fivthStr)) {
                return fivth_again;
            } else if (!Utils.isEmpty(fouthStr)) {
                return fouth_again;
            } else if (!Utils.isEmpty(thirdStr)) {
                return third_again;
            } else if (!Utils.isEmpty(secondStr)) {
                return second_again;
            } else if (!Utils.isEmpty(firstStr)) {
                return first_again;
            }
        }
        return null;
    }

    /**
     * Left empty because this screen never checks the existing password.
     */
    @Override
    public void verifyPwd(JSONObject jsonObject) {

    }

    /**
     * Reads the string "code" from the reset response: "200" shows success and closes the screen;
     * any other value clears the confirmation row, so retyping it submits again with the same
     * payPwd and code. A missing "code" key throws JSONException, which is swallowed, leaving the
     * screen unchanged.
     */
    @Override
    public void updatePwd(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if ("200".equals(code)) {
                toastMessage("重置密码成功");
                finish();
            } else {
                toastMessage("重置密码失败");
                first_again.setText("");
                second_again.setText("");
                third_again.setText("");
                fouth_again.setText("");
                fivth_again.setText("");
                sixth_again.setText("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * The resend callbacks from VCodeSender do nothing here, since the countdown on the code
     * button comes from timer.
     */
    @Override
    public void onResendTimerStart() {

    }

    @Override
    public boolean onResendTimerChange(long millisUntilFinished) {
        return false;
    }

    @Override
    public void onResendTimerStop() {

    }

    /**
     * Stores the response's "key" as the expected code and starts the countdown. If "key" is
     * missing, the exception is swallowed before timer.start, so the countdown does not run and
     * expectedCode keeps its previous value.
     */
    @Override
    public void iCodeSuccess(JSONObject jsonObject) {
        try {
            expectedCode = jsonObject.getString("key");
            timer.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks update the button after the activity is
        // destroyed.
        timer.cancel();
    }

}
