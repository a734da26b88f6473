/*
 * Collects a six-digit payment password from an on-screen keypad in two rows of six boxes: a first
 * entry, then a confirmation. A digit key fills the first empty box of the visible row, and the x
 * key clears that row's last filled box. When the first row fills, strictly ascending or all-same
 * digit runs are rejected; otherwise that row is hidden and the confirmation row is shown. A
 * matching confirmation is handed to LoginPrensenter.savePayPwd, and updatePwd closes the screen
 * or clears the confirmation depending on the response code.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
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
 * 设置支付密码
 * 
 */
public class SavePwdActy extends BaseActivity implements IPayPassword {

	private TextView current_tel;
	private LoginPrensenter loginPrensenter;
	/**
	 * The first entry row; whether it is visible decides which row getTextViewEmpty and
	 * getTextViewFull scan.
	 */
	private LinearLayout pwd_layout;
	/**
	 * The confirmation row, made visible only after the first entry passes its checks.
	 */
	private LinearLayout pwd_layout_again;

	/**
	 * First-row boxes, filled left to right, each holding one digit or nothing.
	 */
	private TextView first;
	private TextView second;
	private TextView third;
	private TextView fouth;
	private TextView fivth;
	private TextView sixth;

	private TextView first_again;
	private TextView second_again;
	private TextView third_again;
	private TextView fouth_again;
	private TextView fivth_again;
	private TextView sixth_again;

	/**
	 * Holds the accepted first entry and stays set while the confirmation is retried, so a
	 * mismatch or failed save only asks for the confirmation again.
	 */
	private String payPwd = "";
	private String againPayPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		setContentView(R.layout.yjs_acty_save_pwd);
		setPageTitle("设置支付密码");
		setPageTitleReturnListener(null);

		// Ten digit keys feed setPayPassValue, and x deletes the most recently filled box.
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

		// The prompt masks the account by keeping characters 0-2 and 9-10, so "13812345678" shows
		// as "138******78"; an account shorter than 11 characters throws here, and the catch
		// leaves the prompt text unchanged.
		try {
			current_tel = findViewById(R.id.current_tel);
			// 登陆账号
			String tel = HttpProxy.get_account();
			current_tel.setText("请为账号" + tel.substring(0, 3) + "******"
					+ tel.substring(9, 11));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Passes this activity as the IPayPassword implementation, whose updatePwd reacts to a
		// result carrying a code field.
		loginPrensenter = new LoginPrensenter(context, this);
		loginPrensenter.setPayPassword(this);
	}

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

		default:
			break;
		}
	}

	/**
	 * Puts one digit into the next empty box and runs the row's checks when that box is the sixth
	 * one of either row.
	 */
	private void setPayPassValue(String passValue) {
		// Null when the visible row is already full, so further key presses do nothing.
		TextView currentTextView = getTextViewEmpty();
		if (currentTextView != null) {
			currentTextView.setText(passValue);

			// Only the first row's sixth box triggers validation; the confirmation row's sixth box
			// is handled separately below.
			if (currentTextView.getId() == sixth.getId()) {
				String firstStr = first.getText().toString().trim();
				String secondStr = second.getText().toString().trim();
				String thirdStr = third.getText().toString().trim();
				String fouthStr = fouth.getText().toString().trim();
				String fivthStr = fivth.getText().toString().trim();
				String sixthStr = sixth.getText().toString().trim();
				String payPassStr = firstStr + secondStr + thirdStr + fouthStr
						+ fivthStr + sixthStr;
				
				// Each box holds exactly one digit typed by a key, so parsing cannot fail here.
				int one = Integer.valueOf(firstStr);
				int two = Integer.valueOf(secondStr);
				int three = Integer.valueOf(thirdStr);
				int four = Integer.valueOf(fouthStr);
				int five = Integer.valueOf(fivthStr);
				int six = Integer.valueOf(sixthStr);
				// Rejects a run where each digit is one more than the previous, such as 123456 or
				// 012345; descending runs such as 654321 pass.
				if (one+1 == two && two+1 == three && three+1 == four && four+1 == five && five+1 == six) {
					toastMessage("密码为不连续的6位数字");
					first.setText("");
					second.setText("");
					third.setText("");
					fouth.setText("");
					fivth.setText("");
					sixth.setText("");
				} else if(one == two && two == three && three == four && four == five && five == six) {
					toastMessage("密码为不重复的6位数字");
					first.setText("");
					second.setText("");
					third.setText("");
					fouth.setText("");
					fivth.setText("");
					sixth.setText("");
				} else {
					// Switching rows makes the next key press land in first_again, because
					// getTextViewEmpty checks which layout is visible.
					pwd_layout.setVisibility(View.GONE);
					pwd_layout_again.setVisibility(View.VISIBLE);
					payPwd = payPassStr;
				}
			}

			// Reached when the confirmation row fills; the first row's boxes keep their digits but
			// are hidden.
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
				// Matching entries go to the presenter; a mismatch clears only the confirmation
				// row, so payPwd must be typed again there.
				if (payPwd.equals(againPayPwd)) {
					loginPrensenter.savePayPwd(payPwd);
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
	 * Returns the leftmost empty box of whichever row is visible, or null when that row is full.
	 */
	private TextView getTextViewEmpty() {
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
	 * Works as backspace: it clears only the last filled box of the visible row, so deleting never
	 * goes back into the hidden first row.
	 */
	private void emptyPayPassValue() {
		TextView currentTextView = getTextViewFull();
		if (currentTextView != null) {
			currentTextView.setText("");
		}
	}

	/**
	 * Scans the visible row from right to left and returns the last non-empty box, or null when
	 * the row is empty.
	 */
	private TextView getTextViewFull() {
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

	@Override
	public void verifyPwd(JSONObject jsonObject) {

	}

	@Override
	public void updatePwd(JSONObject jsonObject) {
		// A missing code field or other parse error is caught and ignored, leaving the screen as
		// it is.
		try {
			String code = jsonObject.getString("code");
			if ("200".equals(code)) {
				toastMessage("设置密码成功");
				// Broadcasts the action UPDATE_ZHIFU_NOTIFY so listeners can refresh after a
				// successful save, then closes this screen.
				sendBroadcast(new Intent("UPDATE_ZHIFU_NOTIFY"));
				finish();
			} else {
				toastMessage("设置密码失败");
				// A failed save clears only the confirmation row; the stored first entry stays, so
				// re-entering the same six digits retries the save.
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
