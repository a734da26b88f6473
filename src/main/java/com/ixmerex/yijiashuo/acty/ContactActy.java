/*
 * Shows the user's contacts in a paged ListView with pull-to-refresh, a tappable load-more footer,
 * and a button that appears while dragging up and scrolls back to the top. The presenter owns the
 * contact list and receives this activity as its IContact view, so refreshContactInfo only redraws
 * the list and swaps footers. The header button opens an input dialog, and the entered account
 * goes to the user-info presenter. A found user is passed to getFirendInfo, which opens an
 * add-friend dialog; its add button calls addFriendByName, and updateUserInfo then closes that
 * dialog and reloads the first page.
 */
package com.ixmerex.yijiashuo.acty;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.NormalInputDialog;
import com.talterel.android.widget.RefreshLayout;
import com.ixmerex.yijiashuo.BaseTintActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.adapter.ContactAdapter;
import com.ixmerex.yijiashuo.contact.ContactPrensenter;
import com.ixmerex.yijiashuo.contact.IContact;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

public class ContactActy extends BaseTintActivity implements IContact, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        View.OnClickListener, NormalInputDialog.OnOKClickedListener, AbsListView.OnScrollListener {

    /**
     * Built over the list returned by getContactList; refreshContactInfo never gives it new data
     * and only calls notifyDataSetChanged.
     */
    private ContactAdapter adapter;

    /**
     * ListView
     */
    private ListView listView;

    private ContactPrensenter prensenter;

    /**
     * End footer, attached by refreshContactInfo when the presenter reports zero in
     * numbersOfContacts.
     */
    private View mListViewFooter;

    /**
     * Load-more footer, kept attached while numbersOfContacts is positive; tapping it requests the
     * next page.
     */
    private View mListViewLoad;

    /**
     * Records whether mListViewFooter is attached, so it is added at most once and removed only
     * when present.
     */
    private boolean listViewFooterIfExist = false;

    private RefreshLayout swipe_container;

    private Dialog alertDialog;

    private NormalInputDialog inputDialog;

    private UserInfoPrensenter userInfoPrensenter;

    /**
     * Last result passed to getFirendInfo, even when null; the add button reads its phone number.
     */
    private UserInfoModel model;

    /**
     * Rebuilt by initAddFirend for each user found; its cancel button and updateUserInfo dismiss
     * it.
     */
    private Dialog addFirendDialog;

    private TextView back_to_top;

    /**
     * First visible index recorded at the last scroll callback during a drag; onScroll compares
     * against it to tell the direction.
     */
    private int lastVisibleItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_acty_contact);
        setPageTitle("通讯录");
        setPageTitleReturnListener(null);
        setPageImageRight(R.mipmap.yjs_build_add_firend_icon);
        findViewById(R.id.pagehead_btn_right).setOnClickListener(this);
        // Both footers are inflated without a parent and attached later by refreshContactInfo.
        mListViewFooter = LayoutInflater.from(context).inflate(R.layout.yjs_fresh_listview_bottom_footer, null, false);
        mListViewLoad = LayoutInflater.from(context).inflate(R.layout.yjs_fresh_listview_bottom_footet_load, null, false);
        listView = findViewById(R.id.contact_listview);
        prensenter = new ContactPrensenter(context, this);
        userInfoPrensenter = new UserInfoPrensenter(context, this);

        //给ListView添加头部
        View header = getLayoutInflater().inflate(R.layout.yjs_fresh_header, null);
        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        // The header occupies list position 0, so adapter rows start at list position 1.
        listView.addHeaderView(header);
        //初始listView中的资讯
        adapter = new ContactAdapter(context, prensenter.getContactList());
        listView.setAdapter(adapter);
        swipe_container.setOnRefreshListener(this);
        // The Thread is only used as a Runnable; its run executes on the UI thread after layout,
        // so the spinner shows, and no new thread is started.
        swipe_container.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipe_container.setRefreshing(true);
            }
        }));
        //当刚进入界面时刷新数据
        onRefresh();

        back_to_top = findViewById(R.id.back_to_top);
        back_to_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
                Animation myAnimation_Alpha = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                back_to_top.startAnimation(myAnimation_Alpha);

                if (back_to_top.getVisibility() == View.VISIBLE) {
                    back_to_top.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnScrollListener(this);
        //刷新数据
        mListViewLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false, as onLoad does, whereas refreshing passes true.
                prensenter.getContacts(false);
            }
        });
    }

    @Override
    public void refreshContactInfo() {
        adapter.notifyDataSetChanged();
        // Removing before adding keeps mListViewLoad attached exactly once. For example, with 5
        // left it is re-added and any end footer is dropped by the third check; with 0 it is
        // removed and the end footer is added once.
        if (prensenter.numbersOfContacts() > 0) {   //说明还有页面
            listView.removeFooterView(mListViewLoad);
            listView.addFooterView(mListViewLoad);
        }
        if (prensenter.numbersOfContacts() == 0 && listViewFooterIfExist == false) {
            listView.removeFooterView(mListViewLoad);
            listView.addFooterView(mListViewFooter);
            listViewFooterIfExist = true;
        }
        if (prensenter.numbersOfContacts() > 0 && listViewFooterIfExist == true) {
            listView.removeFooterView(mListViewFooter);
            listViewFooterIfExist = false;
        }
    }

    @Override
    public void onLoad() {
        // Waits 100 ms and only asks for more when the network test passes; the loading state is
        // cleared right after the request is issued, whether or not one was sent.
        swipe_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.testNetworkStatus(context)) {
                    prensenter.getContacts(false);
                }
                swipe_container.setLoading(false);
            }
        }, 100);
    }

    @Override
    public void onRefresh() {
        // Same delay and network check as onLoad, but requests with true and clears the refreshing
        // spinner.
        swipe_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.testNetworkStatus(context)) {
                    prensenter.getContacts(true);
                }
                swipe_container.setRefreshing(false);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_dialog:
                addFirendDialog.dismiss();
                break;
            case R.id.add_firend:
                // Sends the phone number of the user shown in the add-friend dialog.
                userInfoPrensenter.addFriendByName(model.getTel());
                break;
            case R.id.pagehead_btn_right:
                // A new input dialog is made on each tap, and its OK listener is set after show.
                inputDialog = new NormalInputDialog(context);
                inputDialog.setTitleTip("请输入查询账户");
                inputDialog.setHintMessage("账户");
                inputDialog.show();
                inputDialog.setOnOKClickedListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOKClicked() {
        // Empty input only shows a toast; anything else is looked up by user name.
        String accountName = inputDialog.getInputText();
        if (Utils.isEmpty(accountName)) {
            toastMessage("输入不能为空");
        } else {
            userInfoPrensenter.getFirendByUserName(accountName);
        }
    }

    @Override
    public void updateUserInfo() {
        // Closes the add-friend dialog and, if the network is up, reloads the first page.
        addFirendDialog.dismiss();
        if (NetworkUtils.testNetworkStatus(context)) {
            prensenter.getContacts(true);
        }
    }

    @Override
    public void getFirendInfo(UserInfoModel model) {
        // Stored even when null, but the dialog is only built for a non-null user.
        this.model = model;
        if (model != null) {
            initAddFirend(model);
        }
    }

    private void initAddFirend(UserInfoModel model) {
        addFirendDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.yjs_add_firend_dialog, null);
        addFirendDialog.setContentView(v);
        addFirendDialog.setCanceledOnTouchOutside(true);

        ImageView headicon = v.findViewById(R.id.home_user_icon);
        ImageCache.displayImage(model.getImageUrl(), headicon, R.mipmap.yjs_user_default_icon);

        TextView nick = v.findViewById(R.id.my_nickname);
        nick.setText(model.getName());

        TextView tel = v.findViewById(R.id.tel);
        tel.setText(model.getTel());

        v.findViewById(R.id.cancle_dialog).setOnClickListener(this);
        v.findViewById(R.id.add_firend).setOnClickListener(this);
        addFirendDialog.show();


        // The width is set after show, to the sw290 dimension.
        Window window = addFirendDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.sw290);
        window.setAttributes(lp);
    }

    /**
     * True only for state 1 (SCROLL_STATE_TOUCH_SCROLL); idle and fling clear it, so onScroll only
     * acts during a finger drag.
     */
    private boolean scrollFlag = false;//标记是否滑动

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 1) {
            scrollFlag = true;
        } else {
            scrollFlag = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        Log.d("dc", "firstVisibleItem：：" + firstVisibleItem + ":" + "visibleItemCount:" + visibleItemCount + ":" + "totalItemCount:" + totalItemCount);

        if (scrollFlag) {
            // For example, last 3 and now 5 fades the button in and shows it; 5 then 2 fades it
            // out and hides it. The animation restarts on every callback where the index changed.
            if (firstVisibleItem > lastVisibleItemPosition) {

                Log.d("dc", "上滑");
                Animation myAnimation_Alpha = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                back_to_top.startAnimation(myAnimation_Alpha);
                if (back_to_top.getVisibility() == View.GONE) {
                    back_to_top.setVisibility(View.VISIBLE);
                }

            }

            if (firstVisibleItem < lastVisibleItemPosition) {
                Log.d("dc", "下滑");
                Animation myAnimation_Alpha = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                back_to_top.startAnimation(myAnimation_Alpha);

                if (back_to_top.getVisibility() == View.VISIBLE) {
                    back_to_top.setVisibility(View.GONE);
                }
            }

            // Only updated while dragging, so the next drag compares with the index from the last
            // drag, not from a fling.
            if (firstVisibleItem != lastVisibleItemPosition) {
                lastVisibleItemPosition = firstVisibleItem;
            }

        }
    }
}
