/*
 * Shows the FlowModel screen and mirrors BillFragment. RechangePresenter loads the list and hands
 * it back through the IFlow callback getMyLiuliangTaocanList, which fills the account, the area
 * and the grid. A receiver for "FRESH_FLOW_PAGE" repeats the request whenever that action is
 * broadcast with the required permission.
 */
package com.ixmerex.yijiashuo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseFragment;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.adapter.FlowAdapter;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.FlowModel;
import com.ixmerex.yijiashuo.rechange.IFlow;
import com.ixmerex.yijiashuo.rechange.RechangeManager;
import com.ixmerex.yijiashuo.rechange.RechangePresenter;

public class FlowFragment extends BaseFragment implements IFlow {
	private RechangePresenter rechangePresenter;
	private FlowReceiver receiver;//接收广播
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yjs_fragment_flow, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rechangePresenter = new RechangePresenter(getActivity(), this);
		rechangePresenter.getMyLiuliangTaocanList();
		
		receiver = new FlowReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FRESH_FLOW_PAGE");
		// Passing Constants.BROADCAST_PERMISSION limits delivery to senders that hold that
		// permission.
		getActivity().registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated. Without it the receiver would
		// stay registered with the activity after the fragment is gone.
		if(receiver!=null) getActivity().unregisterReceiver(receiver);//撤销广播的注册
	}

	@Override
	public void getMyLiuliangTaocanList(FlowModel flowModel) {
		TextView current_tel = (TextView) this.findViewById(R.id.current_tel);
		current_tel.setText(!Utils.isEmpty(HttpProxy.get_account()) ? HttpProxy
				.get_account() : "暂无");

		TextView tel_locate = (TextView) this.findViewById(R.id.tel_locate);
		// A null model leaves the area text and the grid unchanged; only the account line is
		// updated.
		if (flowModel != null) {
			tel_locate
					.setText(!Utils.isEmpty(RechangeManager.getK_Location(getActivity())) ? RechangeManager.getK_Location(getActivity())
							: "未知区域");
			GridView gridView = (GridView)findViewById(R.id.gridview);
			FlowAdapter adapter = new FlowAdapter(getActivity(),flowModel.getFlowCardList());
			adapter.setFlowModel(flowModel);
			adapter.setRechangePresenter(rechangePresenter);
			gridView.setAdapter(adapter);
		}
	}
	
	private class FlowReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			rechangePresenter.getMyLiuliangTaocanList();
		}
		
	}
}
