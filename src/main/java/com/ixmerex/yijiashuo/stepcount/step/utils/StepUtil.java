/*
 * Starts step counting for a context: initStep opens or creates the local database, reads today's
 * and yesterday's stored StepData rows and, when both exist, passes them to
 * StepPresenter.updateStep; then, if a step sensor exists, it binds to and starts StepService.
 * Once connected, the service Messenger gets a MSG_FROM_CLIENT message whose replyTo is this
 * object's own Messenger, so MSG_FROM_SERVER replies land in handleMessage. The presenter reports
 * back through uploadStep, which on failure repeats the lookup for the returned date. initStep
 * must run first because it creates the presenter; unbindStepService ends the binding.
 */
package com.ixmerex.yijiashuo.stepcount.step.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talterel.android.util.DateUtils;
import com.ixmerex.yijiashuo.stepcount.step.IStep;
import com.ixmerex.yijiashuo.stepcount.step.StepPresenter;
import com.ixmerex.yijiashuo.stepcount.step.config.Constant;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.service.StepService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步数统计工具类，用于开启算步统计
 */
public class StepUtil implements IStep, Handler.Callback {
    private StepPresenter stepPresenter;
    private Context context;
    /**
     * Holds the result of bindService, so unbinding is attempted only after a bind that reported
     * success.
     */
    private boolean isBind = false;

    public StepUtil(Context context) {
        this.context = context;
    }

    public void initStep() {
        // With a null context nothing happens and stepPresenter stays null, so a later uploadStep
        // call would fail on it.
        if (context != null) {
            stepPresenter = new StepPresenter(context, this);
            if (DbUtils.getDatabase() == null) {//创建数据库
                DbUtils.createDb(context, "jingzhi");
            }
            // Rows are matched on the today column against the date string; only the first
            // matching row is read.
            List<StepData> todayData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getDay()});//当天用户步数据
            if (todayData.size() > 0) {
                System.out.println("今天的步数是:" + todayData.get(0).getStep());
            }
            List<StepData> yesterdayData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay()});//前一天用户步数据
            if (yesterdayData.size() > 0) {//前一天用户步有记录
                System.out.println("昨天的步数是:" + yesterdayData.get(0).getStep());
                // updateStep needs both days, so it runs only when yesterday and today each have
                // at least one stored row.
                if (todayData.size() > 0) {
                    stepPresenter.updateStep(DateUtils.getDay(), yesterdayData.get(0).getStep(), todayData.get(0).getStep());
                }
            }
            //判断当前设备是否支持计步功能
            if (StepCountModeDispatcher.isSupportStepCountSensor(context)) {
                System.out.println("该设备支持记步");
                setupService();
            } else {
                System.out.println("该设备不支持计步");
            }
        }
    }

    /**
     * 开启计步服务
     */
    private void setupService() {
        Intent intent = new Intent(context, StepService.class);
        // Binding gives the Messenger channel, while startService keeps the service running on its
        // own after an unbind.
        isBind = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    /**
     * 用于查询应用服务（application Service）的状态的一种interface，
     * 更详细的信息可以参考Service 和 context.bindService()中的描述，
     * 和许多来自系统的回调方式一样，ServiceConnection的方法都是进程的主线程中调用的。
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                messenger = new Messenger(service);
                Message msg = Message.obtain(null, Constant.MSG_FROM_CLIENT);
                // replyTo is how the service learns where to send its step-count replies.
                msg.replyTo = mGetReplyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 服务端的Messenger
     */
    private Messenger messenger;
    /**
     * new Handler(this) uses the constructing thread's Looper, so StepUtil must be created on a
     * thread that has one.
     */
    private Messenger mGetReplyMessenger = new Messenger(new Handler(this));

    /**
     * Callback interface for Handler to send messages to a MessageQueue
     *
     * @param msg
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constant.MSG_FROM_SERVER://所走的步数
                System.out.println("所走的步数:" + msg.getData().getInt("step"));
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * 更新储存的所走的步数
     *
     * @param result
     */
    @Override
    public void uploadStep(JSONObject result) {
        try {
            // The stored data is only re-sent when the presenter reports success as false; a
            // missing key throws JSONException and ends up in the catch.
            if (!result.getBoolean("success")) {//更新储存的所走的步数失败
                List<StepData> todayData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{result.getString("currentDate")});//当天用户步数据
                if (todayData.size() > 0) {
                    System.out.println("今天的步数是:" + todayData.get(0).getStep());
                }
                // Yesterday is computed from the returned currentDate rather than from the
                // device's current day, so the retry stays consistent with the failed request.
                List<StepData> yesterdayData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay(result.getString("currentDate"))});//前一天用户步数据
                if (yesterdayData.size() > 0) {//前一天用户步有记录
                    System.out.println("昨天的步数是:" + yesterdayData.get(0).getStep());
                    if (todayData.size() > 0) {
                        stepPresenter.updateStep(result.getString("currentDate"), yesterdayData.get(0).getStep(), todayData.get(0).getStep());
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消绑定service
     */
    public void unbindStepService() {
        // isBind is not cleared here, so calling this twice would call unbindService twice.
        if (isBind) {
            context.unbindService(conn);
        }
    }
}
