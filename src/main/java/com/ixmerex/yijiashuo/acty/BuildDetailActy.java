/*
 * Shows a property's detail page with up to three tabs (video, HX and XG), each backed by one
 * fragment that is shown or hidden in a shared container. onCreate asks BuildPrensenter for the
 * details. Its buildInfo callback copies the data into the fragments' static fields, hides empty
 * tabs and checks the first non-empty one. Checking that tab fires the radio listener, which shows
 * the matching fragment.
 */
package com.ixmerex.yijiashuo.acty;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.BuildHXFragment;
import com.ixmerex.yijiashuo.BuildVideoFragment;
import com.ixmerex.yijiashuo.BuildXGFragment;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.build.BuildPrensenter;
import com.ixmerex.yijiashuo.build.IBuild;

import org.json.JSONObject;

public class BuildDetailActy extends BaseActivity implements IBuild {

	private RadioGroup group;
	private FragmentManager fManager;
	private BuildPrensenter buildPrensenter;
	private String buildId;
	
	private BuildVideoFragment buildVideoFragment = new BuildVideoFragment();
	private BuildHXFragment buildHXFragment = new BuildHXFragment();
	private BuildXGFragment buildXGFragment = new BuildXGFragment();
	/**
	 * The index order (0 video, 1 HX, 2 XG) must match fragmentTag and the radio ids in the
	 * listener.
	 */
	private Fragment[] fragments = { buildVideoFragment, buildHXFragment,
			buildXGFragment };
	private String[] fragmentTag = { "buildVideoFragment",
			"buildHXFragment", "buildXGFragment"};
	private RadioGroup.OnCheckedChangeListener bottomGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.build_rdo_video:
				replaceStageFragment(0);
				break;
			case R.id.build_rdo_hx:
				replaceStageFragment(1);
				break;
			case R.id.build_rdo_xg:
				replaceStageFragment(2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		
		buildId = getIntent().getExtras().getString("BUILD_ID");
		// Without an id the activity finishes before any layout is set.
		if (Utils.isEmpty(buildId)) {
			finish();
		} else {
			enableSwiperGesture();
			setTintBarWhite();
			setContentView(R.layout.yjs_acty_build_detail);
			setPageTitle("楼盘详情");
			setPageTitleReturnListener(null);
			buildPrensenter = new BuildPrensenter(context, this);
			buildPrensenter.getBuildDetail(buildId);
			group = findViewById(R.id.main_group_bottom);
			group.setOnCheckedChangeListener(bottomGroupChangeListener);
		}
	}

	/**
	 * Shows the fragment at the given index, adding it under its tag the first time, and hides
	 * every other fragment already added, all in one transaction. For example, with index 1 when
	 * only video has been added: HX is added with the tag buildHXFragment, video is hidden, and XG
	 * is skipped because it was never added.
	 */
	private void replaceStageFragment(int index) {
		Fragment fragment = fragments[index];
		if (fragment != null) {
			fManager = getSupportFragmentManager();
			FragmentTransaction transaction = fManager.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				if (i == index) {
					if (fragments[i].isAdded()) {
						transaction.show(fragments[i]);
					} else {
						transaction.add(R.id.main_stage_layout, fragments[i],
								fragmentTag[i]);
					}
				} else {
					if (fragments[i] != null) {
						if (fragments[i].isAdded()) {
							transaction.hide(fragments[i]);
						}
					}
				}
			}
			transaction.commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// 重建时（旋转、进程恢复）恢复出来的分页替换新建的分页，不再重复添加
		if (fragment instanceof BuildVideoFragment) {
			fragments[0] = buildVideoFragment = (BuildVideoFragment) fragment;
		} else if (fragment instanceof BuildXGFragment) {
			fragments[2] = buildXGFragment = (BuildXGFragment) fragment;
		} else if (fragment instanceof BuildHXFragment) {
			fragments[1] = buildHXFragment = (BuildHXFragment) fragment;
		}
	}

	@Override
	public void buildInfo(JSONObject buildObject) {
		if (buildObject == null) {
			finish();
		} else {
			RadioButton build_rdo_video = findViewById(R.id.build_rdo_video);
			RadioButton build_rdo_xg = findViewById(R.id.build_rdo_xg);
			RadioButton build_rdo_hx = findViewById(R.id.build_rdo_hx);
			Drawable drawable_video = getResources().getDrawable(R.mipmap.yjs_img_build_video);
			// The bounds must be set here because setCompoundDrawables uses the drawable's
			// existing bounds; this gives 42 by 30 pixels.
			drawable_video.setBounds(0, 0, 42, 30);
			build_rdo_video.setCompoundDrawables(drawable_video, null, null, null);
			
			JSONObject buildInfo = null;
			String xg = "";
			String video = "";
			// Each value is read in its own try, so one missing value does not stop the others. If
			// buildInfo is absent it stays null, the video read throws and is caught, and video
			// stays empty.
			try {
				buildInfo = buildObject.getJSONObject("buildInfo");
				xg = buildInfo.optString("buildImage");
				// The static fields are written before any tab is checked, because checking fires
				// the listener that shows the fragment.
				BuildXGFragment.imageUrl = xg;
			} catch (Exception e) {}
			try {
				video = buildInfo.getString("vedioUrl");
				BuildVideoFragment.videoUrl = video;
			} catch (Exception e) {}
			try {
				BuildHXFragment.imageListArray = buildObject
						.optJSONArray("buildTypeImgList");
			} catch (Exception e) {}
			if (Utils.isEmpty(video)) {
				build_rdo_video.setVisibility(View.GONE);
			}
			if (BuildHXFragment.imageListArray == null 
					|| BuildHXFragment.imageListArray.length() == 0) {
				build_rdo_hx.setVisibility(View.GONE);
			}
			// Checks the first non-empty tab in the order video, HX, XG. For example, no video and
			// three HX images checks HX. If all are empty, nothing is checked and no fragment is
			// shown. The XG button is never hidden here.
			if (!Utils.isEmpty(video)) {
				build_rdo_video.setChecked(true);
			} else if (BuildHXFragment.imageListArray != null 
					&& BuildHXFragment.imageListArray.length() > 0) {
				build_rdo_hx.setChecked(true);
			} else if (!Utils.isEmpty(xg)) {
				build_rdo_xg.setChecked(true);
			}
		}
	}
}
