/*
 * Shows the RechangeModel screen. It asks RechangePresenter for the data, and the presenter
 * answers through the IRechange callback getRechangeList, which fills the account, the area and
 * the card grid. A broadcast receiver for the "FRESH_BILL_PAGE" action sends the same request
 * again. Any sender of that action that holds the permission can therefore make this page reload.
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
import com.ixmerex.yijiashuo.adapter.RechangeAdapter;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.model.RechangeModel;
import com.ixmerex.yijiashuo.rechange.IRechange;
import com.ixmerex.yijiashuo.rechange.RechangeManager;
import com.ixmerex.yijiashuo.rechange.RechangePresenter;

public class BillFragment extends BaseFragment implements IRechange {
	private RechangePresenter rechangePresenter;
	private BillReceiver receiver;//接收广播

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yjs_fragment_bill, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rechangePresenter = new RechangePresenter(getActivity(), this);
		rechangePresenter.getMyHuafeiList();
		
		receiver = new BillReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FRESH_BILL_PAGE");
		// Because a permission is passed, Android delivers only broadcasts from senders holding
		// Constants.BROADCAST_PERMISSION. The receiver is removed again in onDestroy.
		getActivity().registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null) getActivity().unregisterReceiver(receiver);//撤销广播的注册
	}

	@Override
	public void getRechangeList(RechangeModel rechangeModel) {
		TextView current_tel = (TextView) findViewById(R.id.current_tel);
		// Falls back to the placeholder "暂无" (none yet) when no account is stored.
		current_tel.setText(!Utils.isEmpty(HttpProxy.get_account()) ? HttpProxy
				.get_account() : "暂无");

		TextView tel_locate = (TextView) findViewById(R.id.tel_locate);
		// With a null model only the account line is set; the area text and the grid keep what
		// they showed before.
		if (rechangeModel != null) {
			tel_locate
					.setText(!Utils.isEmpty(rechangeModel.getGameArea()) ? rechangeModel
							.getGameArea() : "未知区域");
			// Stores the area so that FlowFragment can show it, because that screen reads it back
			// through RechangeManager.getK_Location.
			RechangeManager.setK_Location(getActivity(),
					rechangeModel.getGameArea());
			GridView gridView = (GridView) findViewById(R.id.gridview);
			RechangeAdapter adapter2 = new RechangeAdapter(getActivity(),
					rechangeModel.getRechangeCardlList());
			adapter2.setRechangeModel(rechangeModel);
			adapter2.setRechangePresenter(rechangePresenter);
			gridView.setAdapter(adapter2);
		}
	}

	/**
	 * Handles each matching broadcast by requesting the list again; the reply arrives once more
	 * through getRechangeList.
	 */
	private class BillReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			rechangePresenter.getMyHuafeiList();
		}
		
	}

}
