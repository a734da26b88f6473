/*
 * A list adapter for recharge cards, where each row shows the card's face value and its price
 * divided by 100. Tapping a row fills one shared payment dialog, which opens at the bottom of the
 * screen. The same click listener handles that row tap and the dialog's cancel and confirm
 * buttons. On confirm it compares the balance with the price and, if the balance is enough, hands
 * the card's money and the channel to the presenter. setRechangeModel and setRechangePresenter
 * must be called before any row is tapped.
 */
package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.android.util.AdapterUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.model.RechangeCardModel;
import com.ixmerex.yijiashuo.model.RechangeModel;
import com.ixmerex.yijiashuo.rechange.RechangePresenter;

import java.text.DecimalFormat;
import java.util.List;

public class RechangeAdapter extends MyBaseAdapter {

    private RechangePresenter rechangePresenter;

    public void setRechangePresenter(RechangePresenter rechangePresenter) {
        this.rechangePresenter = rechangePresenter;
    }

    public RechangeAdapter(Context context, List<RechangeCardModel> list) {
        super(context, list);
        // Called from the constructor after super has run, so the layout id and the payment dialog
        // exist before the first getView.
        setLayoutId();
    }

    /**
     * A single dialog serves every row; each row tap rewrites its texts and re-registers its
     * buttons.
     */
    private SelfDialogBuilder paymentDialog;

    /**
     * Supplies both balances: getValidVantages for the dialog text and getCheckedVantage for the
     * sufficiency check.
     */
    private RechangeModel rechangeModel;

    public void setRechangeModel(RechangeModel rechangeModel){
        this.rechangeModel = rechangeModel;
    }

    @Override
    public void setLayoutId() {
        mLayoutId = R.layout.yjs_rechange_card_item;
        paymentDialog = new SelfDialogBuilder(context);
        paymentDialog.setLayoutId(R.layout.yjs_fragment_bill_payment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        RechangeCardModel model = (RechangeCardModel) getItem(position);
        TextView money = (TextView) AdapterUtils.getHolerItem(view,R.id.money);
        money.setText(model.getMoney() + "元");
        TextView realpoint = (TextView) AdapterUtils.getHolerItem(view,R.id.realpoint);
        // The price is shown divided by 100: a real point of 1999 is shown as "售价：19.99元".
        realpoint.setText("售价：" + transFormNumber(String.valueOf(model.getRealPoint())) + "元");

        //监听事件
        view.setOnClickListener(new OnMyClickListener(position));
        // A new listener carrying this position is attached on every render, so a recycled view
        // always acts on the row it now shows.
        return view;
    }

    /**
     * 换算数字：除以100，保留两位小数
     */
    private String transFormNumber(String realPoint){
        // Parses the string as a float and divides by 100 with two decimals: "1999" gives "19.99"
        // and "5" gives "0.05". A non-numeric string makes Float.valueOf throw
        // NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(Float.valueOf(realPoint)/100);
    }

    /**
     * It tells the three sources apart by view id, and any id other than the two dialog buttons
     * opens the dialog.
     */
    private class OnMyClickListener implements View.OnClickListener{

        private int pos;

        public OnMyClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // The card is looked up by the stored position at click time, so a button press acts
            // on the row that last opened the dialog.
            final RechangeCardModel model = (RechangeCardModel) getItem(pos);
            switch (v.getId()){
                case R.id.disappear:
                    paymentDialog.dismiss();
                    break;
                // The check compares raw values without dividing by 100. A checked balance of 1500
                // against a price of 1999 shows the insufficient-funds toast, and the dialog
                // closes in either case.
                case R.id.confirm_payment:
                    //余额不足
                    if(rechangeModel.getCheckedVantage() < model.getRealPoint() ){
                        ToastUitls.toastMessage("余额不足",context);
                        paymentDialog.dismiss();
                    }else {
                        rechangePresenter.checkIsHasPayPwd(model.getMoney(),rechangeModel.getConduit());
                        paymentDialog.dismiss();
                    }

                    break;
                default:
                    // The buttons are registered to this listener on every row tap, so the confirm
                    // press uses this row's position.
                    paymentDialog.setOnClickListener(R.id.disappear,this);
                    paymentDialog.setOnClickListener(R.id.confirm_payment,this);
                    paymentDialog.show();
                    paymentDialog.setGravity(Gravity.BOTTOM);
                    paymentDialog.setTextViewInfo(R.id.order_des,model.getCardname());
                    // The balance shown here comes from getValidVantages, while confirm checks
                    // getCheckedVantage.
                    paymentDialog.setTextViewInfo(R.id.last_money, "1家币余额支付（账户余额" + transFormNumber(String.valueOf(rechangeModel.getValidVantages())) + ")元");
                    paymentDialog.setTextViewInfo(R.id.order_money,transFormNumber(String.valueOf(model.getRealPoint())) + "元");
                    break;

            }
        }
    }

}
