/*
 * Drives a phone top-up screen that offers both call-credit amounts and data packages, each loaded
 * by its own RechangePresenter and shown in its own grid. When a presenter reports whether a
 * payment password exists, the screen either offers to set one or opens a six-box PIN pad at the
 * bottom. The callback that opened the pad sets isFlow and stores the amount or package and
 * channel it was given. Keypad clicks fill the boxes in order, and filling the sixth sends the
 * joined PIN with those stored values to the matching presenter. Result callbacks then clear the
 * pad and broadcast refresh actions on success, or show the server's message on error, and
 * BillReceiver reloads both lists when a refresh action arrives.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.OkCancelDialog;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.adapter.FlowAdapter;
import com.ixmerex.yijiashuo.adapter.RechangeAdapter;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.FlowModel;
import com.ixmerex.yijiashuo.model.RechangeModel;
import com.ixmerex.yijiashuo.rechange.IFlow;
import com.ixmerex.yijiashuo.rechange.IRechange;
import com.ixmerex.yijiashuo.rechange.RechangePresenter;

import org.json.JSONObject;

/**
 * 手机充值
 */
public class MobileRechangeActy extends BaseActivity implements IRechange, IFlow {
    /**
     * Prompt offering to set a payment password; it is built once, reused by both password
     * callbacks, and both of its buttons go to setPwdPromptClick rather than to this activity's
     * onClick.
     */
    private SelfDialogBuilder tipDialog = null;
    /**
     * Result prompt shown after a failed payment; it is built on the first error and then reused,
     * and its buttons go to this activity's onClick.
     */
    private SelfDialogBuilder payTipDialog = null;
    /**
     * Bottom PIN pad. Unlike the two prompts it is rebuilt on every password callback that finds a
     * password, so this field and the box fields always point at the latest pad.
     */
    private SelfDialogBuilder payDialog = null;
    /**
     * The six digit boxes of the current PIN pad, null until the first pad is built; their text is
     * the only place the PIN typed so far is kept.
     */
    private TextView first, second, third, fouth, fivth, sixth;
    private BillReceiver receiver;
    /**
     * money and conduit hold the call-credit amount and channel from getIsHasPayPwdFromRechange;
     * pkgId and flowConduit hold the data package and channel from getIsHasPayPwd. BillReceiver's
     * OK button resets all four to empty strings.
     */
    private String money;
    private String conduit;
    private String pkgId;
    private String flowConduit;

    /**
     * Two instances of the same presenter class, one built with this activity as IRechange and one
     * as IFlow, so each reports to its own set of callbacks; both stay null when onCreate finds no
     * network.
     */
    private RechangePresenter rechangePresenter;
    private RechangePresenter flowPresenter;

    /**
     * Handles the set-password prompt only: confirm opens SetPayPwdActy, and cancel falls to the
     * default branch, which does nothing here.
     */
    private View.OnClickListener setPwdPromptClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm:
                    Intent intent = new Intent(context, SetPayPwdActy.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_mobile_rechange);

        setPageTitle("手机充值");
        setPageTvRight("充值记录");

        TextView rightText = findViewById(R.id.pagehead_tv_right);
        rightText.setTextColor(getResources().getColor(R.color.new_page_head_color));
        setPageTitleReturnListener(null);
        // Without a connection no presenter or receiver is created, and the dialog's only button
        // is OK, which closes the activity.
        if (!NetworkUtils.isNetworkConnected(context)) {
            OkCancelDialog dlg = new OkCancelDialog(context);
            dlg.setTitle("网络异常");
            dlg.setMessage("对不起，由于网络错误，页面将关闭！");
            dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

                @Override
                public void onOKClicked() {
                    MobileRechangeActy.this.finish();
                }
            });
            dlg.hideCancelButton(true);
            dlg.show();
        } else {
            // The casts select which interface this activity is passed as, binding one presenter
            // to the call-credit callbacks and the other to the data callbacks; both list requests
            // start here.
            rechangePresenter = new RechangePresenter(context, (IRechange) this);
            rechangePresenter.getMyHuafeiList();
            flowPresenter = new RechangePresenter(context, (IFlow) this);
            flowPresenter.getMyLiuliangTaocanList();

            // Registered with Constants.BROADCAST_PERMISSION, so only senders holding that
            // permission reach BillReceiver; the success handlers below send these same two
            // actions.
            receiver = new BillReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("FRESH_BILL_PAGE");
            filter.addAction("FRESH_FLOW_PAGE");
            registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver stays null on the no-network path, which never registered it, so this check
        // keeps unregisterReceiver from being called in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Shared by the PIN pad's keys, its close and forget-password buttons, and the result
        // prompt's buttons; super.onClick runs first for every click.
        switch (v.getId()) {
            // Cancel on the result prompt closes both the prompt and the PIN pad and empties the
            // boxes, so the next payment starts from a blank pad.
            case R.id.cancle:
                if (payTipDialog != null) {
                    payTipDialog.getDialog().dismiss();
                }
                if (payDialog != null) {
                    payDialog.getDialog().dismiss();
                }

                if (first != null) {
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                }
                break;
            // This confirm comes from the retry prompt. The set-password prompt sends its confirm
            // to the setPwdPromptClick listener instead.
            case R.id.confirm:
                // Only the result prompt is closed here; the boxes are emptied so that a pad still
                // on screen can take a fresh PIN.
                if (first != null) {
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");

                    if (payTipDialog != null) {
                        payTipDialog.getDialog().dismiss();
                    }
                }
                break;
            // Each digit key writes its digit into the first empty box; setPayPassValue submits
            // once the sixth box is filled.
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
            // The x key deletes the last digit entered.
            case R.id.x:
                emptyPayPassValue();
                break;
            // Closing the pad also fires its dismiss listener, which empties the boxes as well.
            case R.id.dis_pay_dialog:
                if (payDialog != null) {
                    payDialog.getDialog().dismiss();
                }

                if (first != null) {
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                }
                break;
            case R.id.pay_forget_pwd:
                Intent intent = new Intent(context, SetPayPwdActy.class);
                startActivity(intent);
                break;
            // Any id not matched above opens WebViewActy with NORMAL_WEBVIEW_COSTANT set to 3.
            default:
                Intent intent_acty = new Intent(context, WebViewActy.class);
                intent_acty.putExtra("NORMAL_WEBVIEW_COSTANT", 3);
                startActivity(intent_acty);
                break;
        }
    }

    @Override
    public void getRechangeList(RechangeModel rechangeModel) {
        // The number shown is the account from HttpProxy, or 暂无 when that is empty; it is set even
        // when rechangeModel is null, while the region and grid are filled only for a non-null
        // model.
        TextView current_tel = findViewById(R.id.current_tel);
        current_tel.setText(!Utils.isEmpty(HttpProxy.get_account()) ?
                HttpProxy.get_account() : "暂无");

        TextView tel_locate = findViewById(R.id.tel_locate);

        if (rechangeModel != null) {
            tel_locate.setText(!Utils.isEmpty(rechangeModel.getGameArea()) ?
                    rechangeModel.getGameArea() : "未知区域");

            GridView gridView = findViewById(R.id.gridview);
            // A new adapter is made on every call, so a reload from BillReceiver replaces the grid
            // contents; the adapter is given the call-credit presenter.
            RechangeAdapter adapter = new RechangeAdapter(context, rechangeModel.getRechangeCardlList());
            adapter.setRechangeModel(rechangeModel);
            adapter.setRechangePresenter(rechangePresenter);

            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void getMyLiuliangTaocanList(FlowModel flowModel) {
        // A null model leaves the data grid as it was; otherwise the grid gets a fresh adapter
        // wired to flowPresenter.
        if (flowModel != null) {
            GridView gridView = findViewById(R.id.flowgridview);
            FlowAdapter adapter = new FlowAdapter(context, flowModel.getFlowCardList());
            adapter.setFlowModel(flowModel);
            adapter.setRechangePresenter(flowPresenter);

            gridView.setAdapter(adapter);
        }
    }

    /**
     * Chooses the presenter that setPayPassValue submits to; getIsHasPayPwd sets it true and
     * getIsHasPayPwdFromRechange sets it false, so the pad opened last decides.
     */
    private boolean isFlow = true;

    @Override
    public void getIsHasPayPwd(boolean isHas, String money, String conduit) {
        isFlow = true;
        if (!isHas) {
            /** 显示提示去设置支付密码 **/
            if (tipDialog == null) {
                tipDialog = new SelfDialogBuilder(context);
                tipDialog.setLayoutId(R.layout.yjs_normal_center_dialog);
                tipDialog.setOnClickListener(R.id.confirm, setPwdPromptClick);
                tipDialog.setOnClickListener(R.id.cancle, setPwdPromptClick);
            }
            // The message and confirm label are set after show() on every call, so they are
            // reapplied each time the prompt appears.
            tipDialog.show();
            tipDialog.setTextViewInfo(R.id.text_msg, "未设置支付密码，是否设置?");
            tipDialog.setTextViewInfo(R.id.confirm, "去设置");
        } else {
            /** 显示支付密码框 **/
            payDialog = new SelfDialogBuilder(context);
            payDialog.setLayoutId(R.layout.yjs_fg_pay_dialog);
            payDialog.setOnClickListener(R.id.dis_pay_dialog, this);
            payDialog.setOnClickListener(R.id.pay_forget_pwd, this);

            payDialog.setOnClickListener(R.id.one, this);
            payDialog.setOnClickListener(R.id.two, this);
            payDialog.setOnClickListener(R.id.three, this);
            payDialog.setOnClickListener(R.id.four, this);
            payDialog.setOnClickListener(R.id.five, this);
            payDialog.setOnClickListener(R.id.six, this);
            payDialog.setOnClickListener(R.id.seven, this);
            payDialog.setOnClickListener(R.id.eight, this);
            payDialog.setOnClickListener(R.id.nine, this);
            payDialog.setOnClickListener(R.id.zero, this);
            payDialog.setOnClickListener(R.id.x, this);

            payDialog.show();
            // The pad sits at the bottom of the screen; the dismiss listener below empties the
            // boxes whenever the pad closes, including through the result handlers' dismiss calls.
            payDialog.setClickDismiss(true);
            payDialog.setGravity(Gravity.BOTTOM);

            payDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                }
            });

            // The box fields are repointed to this new pad's views, so digits held by an older pad
            // are no longer read.
            first = (TextView) payDialog.getDialog().findViewById(R.id.first);
            second = (TextView) payDialog.getDialog().findViewById(R.id.second);
            third = (TextView) payDialog.getDialog().findViewById(R.id.third);
            fouth = (TextView) payDialog.getDialog().findViewById(R.id.fouth);
            fivth = (TextView) payDialog.getDialog().findViewById(R.id.fivth);
            sixth = (TextView) payDialog.getDialog().findViewById(R.id.sixth);

            // Stored only on this path; money and conduit from the call-credit path are left
            // untouched.
            this.pkgId = money;
            this.flowConduit = conduit;
        }
    }

    @Override
    public void backFlowInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String status = jsonObject.getString("status");
                if ("success".equals(status)) {
                    sendBroadcast(new Intent("FRESH_FLOW_PAGE"));
                    sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));

                    if (payDialog != null) {
                        payDialog.getDialog().dismiss();
                    }

                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                }else if ("error".equals(status)) {
                    if (payTipDialog == null) {
                        payTipDialog = new SelfDialogBuilder(context);
                        payTipDialog.setLayoutId(R.layout.yjs_normal_center_dialog);
                        payTipDialog.setOnClickListener(R.id.confirm, this);
                        payTipDialog.setOnClickListener(R.id.cancle, this);
                    }

                    payTipDialog.show();
                    payTipDialog.hideButton(R.id.confirm, true);
                    payTipDialog.hideButton(R.id.divider_line, true);
                    payTipDialog.setTextViewInfo(R.id.text_msg, jsonObject.getString("code"));

                    // fail is read as a count, and a missing or non-integer value leaves it at 0.
                    // With fail 2 the prompt shows only cancel and the pad stays open with six
                    // filled boxes, so further keys do nothing until cancel clears it; with fail 0
                    // confirm reappears and the pad closes.
                    int payLastTime = 0;
                    try {
                        payLastTime = jsonObject.getInt("fail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payLastTime < 1) {
                        payTipDialog.hideButton(R.id.confirm, false);
                        payTipDialog.hideButton(R.id.divider_line, false);

                        if (payDialog != null) {
                            payDialog.getDialog().dismiss();
                        }

                        first.setText("");
                        second.setText("");
                        third.setText("");
                        fouth.setText("");
                        fivth.setText("");
                        sixth.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getIsHasPayPwdFromRechange(boolean isHas, String money, String conduit) {
        isFlow = false;
        if (!isHas) {
            /** 显示提示去设置支付密码 **/
            if (tipDialog == null) {
                tipDialog = new SelfDialogBuilder(context);
                tipDialog.setLayoutId(R.layout.yjs_normal_center_dialog);
                tipDialog.setOnClickListener(R.id.confirm, setPwdPromptClick);
                tipDialog.setOnClickListener(R.id.cancle, setPwdPromptClick);
            }
            tipDialog.show();
            tipDialog.setTextViewInfo(R.id.text_msg, "未设置支付密码，是否设置?");
            tipDialog.setTextViewInfo(R.id.confirm, "去设置");
        } else {
            /** 显示支付密码框 **/
            payDialog = new SelfDialogBuilder(context);
            payDialog.setLayoutId(R.layout.yjs_fg_pay_dialog);
            payDialog.setOnClickListener(R.id.dis_pay_dialog, this);
            payDialog.setOnClickListener(R.id.pay_forget_pwd, this);

            payDialog.setOnClickListener(R.id.one, this);
            payDialog.setOnClickListener(R.id.two, this);
            payDialog.setOnClickListener(R.id.three, this);
            payDialog.setOnClickListener(R.id.four, this);
            payDialog.setOnClickListener(R.id.five, this);
            payDialog.setOnClickListener(R.id.six, this);
            payDialog.setOnClickListener(R.id.seven, this);
            payDialog.setOnClickListener(R.id.eight, this);
            payDialog.setOnClickListener(R.id.nine, this);
            payDialog.setOnClickListener(R.id.zero, this);
            payDialog.setOnClickListener(R.id.x, this);

            payDialog.show();
            payDialog.setClickDismiss(true);
            payDialog.setGravity(Gravity.BOTTOM);

            payDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    first.setText("");
                    second.setText("");
                    third.setText("");
                    fouth.setText("");
                    fivth.setText("");
                    sixth.setText("");
                }
            });

            first = (TextView) payDialog.getDialog().findViewById(R.id.first);
            second = (TextView) payDialog.getDialog().findViewById(R.id.second);
            third = (TextView) payDialog.getDialog().findViewById(R.id.third);
            fouth = (TextView) payDialog.getDialog().findViewById(R.id.fouth);
            fivth = (TextView) payDialog.getDialog().findViewById(R.id.fivth);
            sixth = (TextView) payDialog.getDialog().findViewById(R.id.sixth);

            this.money = money;
            this.conduit = conduit;
        }
    }

    @Override
    public void backRechageInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String status = jsonObject.getString("status");
                if ("success".equals(status)) {
                    sendBroadcast(new Intent("FRESH_BILL_PAGE"));
                    sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));

                    if (payDialog != null) {
                        payDialog.getDialog().dismiss();
                    }
                    if (first != null) {
                        first.setText("");
                        second.setText("");
                        third.setText("");
                        fouth.setText("");
                        fivth.setText("");
                        sixth.setText("");
                    }
                }else if ("error".equals(status)) {
                    if (payTipDialog == null) {
                        payTipDialog = new SelfDialogBuilder(context);
                        payTipDialog.setLayoutId(R.layout.yjs_normal_center_dialog);
                        payTipDialog.setOnClickListener(R.id.confirm, this);
                        payTipDialog.setOnClickListener(R.id.cancle, this);
                    }

                    payTipDialog.show();
                    payTipDialog.hideButton(R.id.confirm, true);
                    payTipDialog.hideButton(R.id.divider_line, true);
                    payTipDialog.setTextViewInfo(R.id.text_msg, jsonObject.getString("code"));

                    int payLastTime = 0;
                    try {
                        payLastTime = jsonObject.getInt("fail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payLastTime < 1) {
                        payTipDialog.hideButton(R.id.confirm, false);
                        payTipDialog.hideButton(R.id.divider_line, false);
                        payTipDialog.setTextViewInfo(R.id.text_msg, jsonObject.getString("code"));

                        if (payDialog != null) {
                            payDialog.getDialog().dismiss();
                        }
                        if (first != null) {
                            first.setText("");
                            second.setText("");
                            third.setText("");
                            fouth.setText("");
                            fivth.setText("");
                            sixth.setText("");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUitls.toastMessage("话费充值Failue!", context);
            }
        }
    }

    /**
     * Empties the last filled box, scanning back from the sixth; when all six are empty it does
     * nothing.
     */
    private void emptyPayPassValue() {
        TextView currentTextView = getTextViewFull();
        if (currentTextView != null) {
            currentTextView.setText("");
        }
    }

    /**
     * Writes the digit into the first empty box. When that box is the sixth, the six texts are
     * joined and sent, so keys 1 2 3 4 5 6 give 123456. Once all six are full, getTextViewEmpty
     * returns null and further keys are ignored until a box is cleared.
     */
    private void setPayPassValue(String passValue) {
        TextView currentTextView = getTextViewEmpty();
        if (currentTextView != null) {
            currentTextView.setText(passValue);

            if (currentTextView.getId() == sixth.getId()) {
                String firstStr = first.getText().toString().trim();
                String secondStr = second.getText().toString().trim();
                String thirdStr = third.getText().toString().trim();
                String fouthStr = fouth.getText().toString().trim();
                String fivthStr = fivth.getText().toString().trim();
                String sixthStr = sixth.getText().toString().trim();
                String payPassStr = firstStr + secondStr + thirdStr + fouthStr + fivthStr + sixthStr;

                // isFlow picks either the data presenter with pkgId and flowConduit or the
                // call-credit presenter with money and conduit.
                if (isFlow) {
                    //加入流量
                    flowPresenter.addLiuliang(pkgId, flowConduit, payPassStr);
                } else {
                    /** 加入充值 **/
                    rechangePresenter.addHuaFei(money, conduit, payPassStr);
                }
            }
        }
    }

    /**
     * Scans from first to sixth and returns the first box whose trimmed text is empty, or null
     * when all six are filled; with 1 2 3 entered it returns fourth.
     */
    private TextView getTextViewEmpty() {
        String firstStr = first.getText().toString().trim();
        String secondStr = second.getText().toString().trim();
        String thirdStr = third.getText().toString().trim();
        String fouthStr = fouth.getText().toString().trim();
        String fivthStr = fivth.getText().toString().trim();
        String sixthStr = sixth.getText().toString().trim();

        return Utils.isEmpty(firstStr) ? first : Utils.isEmpty(secondStr) ? second :
                Utils.isEmpty(thirdStr) ? third : Utils.isEmpty(fouthStr) ? fouth :
                        Utils.isEmpty(fivthStr) ? fivth : Utils.isEmpty(sixthStr) ? sixth : null;
    }

    /**
     * Reverse scan that returns the last non-empty box, so with 1 2 3 entered it returns third; it
     * returns null when all six are empty.
     */
    private TextView getTextViewFull() {
        String firstStr = first.getText().toString().trim();
        String secondStr = second.getText().toString().trim();
        String thirdStr = third.getText().toString().trim();
        String fouthStr = fouth.getText().toString().trim();
        String fivthStr = fivth.getText().toString().trim();
        String sixthStr = sixth.getText().toString().trim();

        return !Utils.isEmpty(sixthStr) ? sixth : !Utils.isEmpty(fivthStr) ? fivth :
                !Utils.isEmpty(fouthStr) ? fouth : !Utils.isEmpty(thirdStr) ? third :
                        !Utils.isEmpty(secondStr) ? second : !Utils.isEmpty(firstStr) ? first : null;
    }

    /**
     * Handles both refresh actions the same way: it shows an order-submitted notice and reloads
     * both lists.
     */
    private class BillReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A new notice is built for each broadcast, and its cancel button is hidden, so OK is
            // its only button.
            OkCancelDialog dlg = new OkCancelDialog(context);
            dlg.setMessage("您的订单已经提交，客服将会在24小时之内处理您的订单");
            dlg.hideCancelButton(true);
            dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {

                // OK closes the notice and empties the stored amounts, packages and channels of
                // both payment paths.
                @Override
                public void onOKClicked() {
                    dlg.dismiss();
                    money = "";
                    conduit = "";
                    pkgId = "";
                    flowConduit = "";
                }
            });
            dlg.show();

            String action = intent.getAction();
            // Either action reloads both the call-credit and the data lists, not only the one it
            // names.
            if ("FRESH_BILL_PAGE".equals(action) || "FRESH_FLOW_PAGE".equals(action)) {
                rechangePresenter.getMyHuafeiList();

                flowPresenter.getMyLiuliangTaocanList();
            }
        }
    }

}
