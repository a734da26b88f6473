package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.android.util.AdapterUtils;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.model.FlowCardModel;
import com.ixmerex.yijiashuo.model.FlowModel;
import com.ixmerex.yijiashuo.rechange.RechangePresenter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Grid adapter for data-plan cards, in the same card cell as the credit cards. Tapping a card
 * starts the pay-password check for that package; the page's getIsHasPayPwd callback then asks
 * for the password (or offers to set one) and buys the package.
 */
public class FlowAdapter extends MyBaseAdapter {

    private RechangePresenter rechangePresenter;
    private FlowModel flowModel;

    public FlowAdapter(Context context, List<FlowCardModel> list) {
        super(context, list);
        setLayoutId();
    }

    public void setFlowModel(FlowModel flowModel) {
        this.flowModel = flowModel;
    }

    public void setRechangePresenter(RechangePresenter rechangePresenter) {
        this.rechangePresenter = rechangePresenter;
    }

    @Override
    public void setLayoutId() {
        mLayoutId = R.layout.yjs_rechange_card_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FlowCardModel model = (FlowCardModel) getItem(position);
        TextView money = (TextView) AdapterUtils.getHolerItem(view, R.id.money);
        money.setText(model.getDataValue());
        TextView realpoint = (TextView) AdapterUtils.getHolerItem(view, R.id.realpoint);
        realpoint.setText("售价：" + transFormNumber(model.getRealPoint()) + "元");

        view.setOnClickListener(new OnMyClickListener(position));
        return view;
    }

    /**
     * 换算数字：除以100，保留两位小数
     */
    private String transFormNumber(String realPoint) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(Float.valueOf(realPoint) / 100);
    }

    private class OnMyClickListener implements View.OnClickListener {

        private int pos;

        public OnMyClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            FlowCardModel model = (FlowCardModel) getItem(pos);
            // The package id goes in the money slot; it comes back unchanged in getIsHasPayPwd.
            rechangePresenter.checkIsHasPayPwd(model.getPkgId(), flowModel.getConduit());
        }
    }

}
