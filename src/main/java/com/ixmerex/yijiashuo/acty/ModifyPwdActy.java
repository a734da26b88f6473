/*
 * Changes a six-digit payment password in three stages driven by an on-screen keypad: retype the
 * current password, enter a new one, then enter the new one again. Each key press fills the first
 * empty box of whichever digit row is visible, and filling that row's sixth box triggers the
 * stage's action. The current password goes to LoginPrensenter.testPayPwd, and its verifyPwd
 * callback reveals the new-password row. The new password is checked locally for ascending runs
 * and repeated digits before the confirm row appears. A matching confirmation is sent with the old
 * password through updatePayPwd, and the updatePwd callback closes the screen on success.
 */
package com.ixmerex.yijiashuo.acty;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IPayPassword;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

import org.json.JSONObject;

/**
 * Implements IPayPassword so the presenter can hand back the verification and update responses
 * through verifyPwd and updatePwd.
 */
public class ModifyPwdActy extends BaseActivity implements IPayPassword{

    /**
     * Shows the masked account number that the password is being set for.
     */
    private TextView current_tel;
    /**
     * Digit boxes for the current password, filled left to right; their joined text is what
     * testPayPwd receives.
     */
    private TextView first_origin;
    private TextView second_origin;
    private TextView third_origin;
    private TextView fouth_origin;
    private TextView fivth_origin;
    private TextView sixth_origin;
    /**
     * Digit boxes for the new password; they are only reachable after the server accepts the
     * current password.
     */
    private TextView first;
    private TextView second;
    private TextView third;
    private TextView fouth;
    private TextView fivth;
    private TextView sixth;
    /**
     * Digit boxes that confirm the new password; their joined text must equal payPwd before
     * anything is sent.
     */
    private TextView first_again;
    private TextView second_again;
    private TextView third_again;
    private TextView fouth_again;
    private TextView fivth_again;
    private TextView sixth_again;

    /**
     * Visibility of these three rows is the only stage marker; the box lookups check them in the
     * order origin, new, again.
     */
    private LinearLayout pwd_layout;
    private LinearLayout pwd_layout_origin;
    private LinearLayout pwd_layout_again;

    private LoginPrensenter loginPrensenter;

    /**
     * Kept after the current password is sent for checking, so updatePayPwd can later send it with
     * the new one.
     */
    private String originPayPwd = "";
    /**
     * Set only once a new entry passes both pattern checks; a failed confirmation leaves it in
     * place.
     */
    private String payPwd = "";
    /**
     * Holds the last confirmation entry, compared with payPwd.
     */
    private String againPayPwd = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTintBarWhite();
        setContentView(R.layout.yjs_acty_modify_pwd);

        setPageTitle("设置支付密码");
        setPageTitleReturnListener(null);

        // Every keypad key routes to this activity's onClick; x acts as backspace and clears the
        // last filled box.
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

        pwd_layout_origin = findViewById(R.id.pwd_layout_origin);
        first_origin = findViewById(R.id.first_origin);
        second_origin = findViewById(R.id.second_origin);
        third_origin = findViewById(R.id.third_origin);
        fouth_origin = findViewById(R.id.fouth_origin);
        fivth_origin = findViewById(R.id.fivth_origin);
        sixth_origin = findViewById(R.id.sixth_origin);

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

        // The mask keeps characters 0-2 and 9-10, so the account must be at least 11 characters
        // long; for example, 13812345678 is shown as 138******78.
        String tel = HttpProxy.get_account();
        current_tel.setText("请为账号" + tel.substring(0, 3) + "******" + tel.substring(9, 11));

        // The presenter gets this activity both as its context owner and, through setPayPassword,
        // as the IPayPassword that receives the two responses.
        loginPrensenter = new LoginPrensenter(context, this);
        loginPrensenter.setPayPassword(this);
    }

    /**
     * The base class handles the click first; digit keys then map to their character, x to
     * backspace, and other ids do nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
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
        }
    }

    /**
     * Writes one keypad digit and, if that digit completed the visible row, runs the row's stage
     * step. The id comparisons test whether the box just written is the last one of a row.
     */
    private void setPayPassValue(String passValue) {
        // Null means the visible row is already full, so the key press is ignored until backspace
        // frees a box.
        TextView currentTextView = getTextViewEmpty();
        if (currentTextView != null) {
            currentTextView.setText(passValue);
            if (currentTextView.getId() == sixth_origin.getId()) {
                String firstStr = first_origin.getText().toString().trim();
                String secondStr = second_origin.getText().toString().trim();
                String thirdStr = third_origin.getText().toString().trim();
                String fouthStr = fouth_origin.getText().toString().trim();
                String fivthStr = fivth_origin.getText().toString().trim();
                String sixthStr = sixth_origin.getText().toString().trim();

                String payPassStr = firstStr + secondStr + thirdStr + fouthStr + fivthStr + sixthStr;
                // Stored before the server answers; if verification fails the boxes are cleared,
                // and the next full entry overwrites this value.
                originPayPwd = payPassStr;
                // The result arrives later in verifyPwd; the origin row stays visible and full
                // meanwhile, so further digits are ignored.
                loginPrensenter.testPayPwd(payPassStr);
            }
            if (currentTextView.getId() == sixth.getId()) {
                String firstStr = first.getText().toString().trim();
                String secondStr = second.getText().toString().trim();
                String thirdStr = third.getText().toString().trim();
                String fouthStr = fouth.getText().toString().trim();
                String fivthStr = fivth.getText().toString().trim();
                String sixthStr = sixth.getText().toString().trim();

                String payPassStr = firstStr + secondStr + thirdStr + fouthStr + fivthStr + sixthStr;

                // Parsing cannot fail on keypad input because each box holds exactly one digit
                // character written by this method.
                int one = Integer.valueOf(firstStr);
                int two = Integer.valueOf(secondStr);
                int three = Integer.valueOf(thirdStr);
                int four = Integer.valueOf(fouthStr);
                int five = Integer.valueOf(fivthStr);
                int six = Integer.valueOf(sixthStr);

                // Rejects strictly ascending runs such as 123456; a descending run such as 654321
                // passes this test.
                if ((one + 1 == two) && (two + 1 == three) && (three + 1 == four) && (four + 1 == five) && (five + 1 == six)) {
                    toastMessage("密码为不连续的6位数字");
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                } else if ((one == two) && (two == three) && (three == four) && (four == five) && (five == six)) {
                    toastMessage("密码为不重复的6位数字");
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                } else {
                    // Moves to the confirm row; payPwd is assigned only on this path.
                    pwd_layout.setVisibility(View.GONE);
                    pwd_layout_again.setVisibility(View.VISIBLE);
                    payPwd = payPassStr;
                }
            }
            if (currentTextView.getId() == sixth_again.getId()) {
                String firstStr = first_again.getText().toString().trim();
                String secondStr = second_again.getText().toString().trim();
                String thirdStr = third_again.getText().toString().trim();
                String fouthStr = fouth_again.getText().toString().trim();
                String fivthStr = fivth_again.getText().toString().trim();
                String sixthStr = sixth_again.getText().toString().trim();

                String payPassStr = firstStr + secondStr + thirdStr + fouthStr + fivthStr + sixthStr;
                againPayPwd = payPassStr;

                // On a mismatch only the confirm row is cleared, so the user retypes the
                // confirmation against the same payPwd.
                if (payPwd.equals(againPayPwd)) {
                    // New password first, old password second; the response comes back through
                    // updatePwd.
                    loginPrensenter.updatePayPwd(payPwd, originPayPwd);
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
     * Returns the leftmost box of the visible row that Utils.isEmpty reports as empty after
     * trimming. Rows are checked in the order origin, new, again, and null comes back when the
     * visible row is full. Because digits are only added here and removed from the right end, the
     * filled boxes always form a prefix of the row.
     */
    private TextView getTextViewEmpty() {
        if (pwd_layout_origin.getVisibility() == View.VISIBLE) {
            String firstStr = first_origin.getText().toString().trim();
            String secondStr = second_origin.getText().toString().trim();
            String thirdStr = third_origin.getText().toString().trim();
            String fouthStr = fouth_origin.getText().toString().trim();
            String fivthStr = fivth_origin.getText().toString().trim();
            String sixthStr = sixth_origin.getText().toString().trim();

            if (Utils.isEmpty(firstStr)) {
                return first_origin;
            }
            if (Utils.isEmpty(secondStr)) {
                return second_origin;
            }
            if (Utils.isEmpty(thirdStr)) {
                return third_origin;
            }
            if (Utils.isEmpty(fouthStr)) {
                return fouth_origin;
            }
            if (Utils.isEmpty(fivthStr)) {
                return fivth_origin;
            }
            if (Utils.isEmpty(sixthStr)) {
                return sixth_origin;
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
            }
            if (Utils.isEmpty(secondStr)) {
                return second;
            }
            if (Utils.isEmpty(thirdStr)) {
                return third;
            }
            if (Utils.isEmpty(fouthStr)) {
                return fouth;
            }
            if (Utils.isEmpty(fivthStr)) {
                return fivth;
            }
            if (Utils.isEmpty(sixthStr)) {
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
            }
            if (Utils.isEmpty(secondStr)) {
                return second_again;
            }
            if (Utils.isEmpty(thirdStr)) {
                return third_again;
            }
            if (Utils.isEmpty(fouthStr)) {
                return fouth_again;
            }
            if (Utils.isEmpty(fivthStr)) {
                return fivth_again;
            }
            if (Utils.isEmpty(sixthStr)) {
                return sixth_again;
            }
        }
        return null;
    }

    /**
     * Backspace: clears the rightmost filled box of the visible row, and does nothing when that
     * row is empty.
     */
    private void emptyPayPassValue() {
        TextView currentTextView = getTextViewFull();
        if (currentTextView != null) {
            currentTextView.setText("");
        }
    }

    /**
     * Mirror of getTextViewEmpty that scans each visible row from the sixth box back to the first.
     * It returns the last filled box, or null when the row has no digits. Since boxes fill as a
     * prefix, this is always the most recently typed digit.
     */
    private TextView getTextViewFull() {
        if (pwd_layout_origin.getVisibility() == View.VISIBLE) {
            String firstStr = first_origin.getText().toString().trim();
            String secondStr = second_origin.getText().toString().trim();
            String thirdStr = third_origin.getText().toString().trim();
            String fouthStr = fouth_origin.getText().toString().trim();
            String fivthStr = fivth_origin.getText().toString().trim();
            String sixthStr = sixth_origin.getText().toString().trim();

            if (!Utils.isEmpty(sixthStr)) {
                return sixth_origin;
            }
            if (!Utils.isEmpty(fivthStr)) {
                return fivth_origin;
            }
            if (!Utils.isEmpty(fouthStr)) {
                return fouth_origin;
            }
            if (!Utils.isEmpty(thirdStr)) {
                return third_origin;
            }
            if (!Utils.isEmpty(secondStr)) {
                return second_origin;
            }
            if (!Utils.isEmpty(firstStr)) {
                return first_origin;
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
            }
            if (!Utils.isEmpty(fivthStr)) {
                return fivth;
            }
            if (!Utils.isEmpty(fouthStr)) {
                return fouth;
            }
            if (!Utils.isEmpty(thirdStr)) {
                return third;
            }
            if (!Utils.isEmpty(secondStr)) {
                return second;
            }
            if (!Utils.isEmpty(firstStr)) {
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
            }
            if (!Utils.isEmpty(fivthStr)) {
                return fivth_again;
            }
            if (!Utils.isEmpty(fouthStr)) {
                return fouth_again;
            }
            if (!Utils.isEmpty(thirdStr)) {
                return third_again;
            }
            if (!Utils.isEmpty(secondStr)) {
                return second_again;
            }
            if (!Utils.isEmpty(firstStr)) {
                return first_again;
            }
        }
        return null;
    }


    /**
     * Handles the current-password check. Code 8011 clears the origin row for another try, and
     * code 200 swaps it for the new-password row. Any other code leaves the full origin row in
     * place, so keys stay ignored until backspace is used. A missing or non-string code is
     * swallowed by the catch, with the same effect.
     */
    @Override
    public void verifyPwd(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if ("8011".equals(code)) {
                toastMessage("支付密码验证失败");
                first_origin.setText("");
                second_origin.setText("");
                third_origin.setText("");
                fouth_origin.setText("");
                fivth_origin.setText("");
                sixth_origin.setText("");
            } else if ("200".equals(code)) {
                pwd_layout_origin.setVisibility(View.GONE);
                pwd_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Code 200 ends the activity. Any other code clears only the confirm row while keeping payPwd
     * and originPayPwd, so a fresh confirmation resubmits the same pair. Parse errors are
     * swallowed and leave the screen unchanged.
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

}
