/*
 * Keeps today's step count in a StepData row. onCreate opens the database, loads or inserts
 * today's row, then listens to the step counter, or to the step detector when there is no counter.
 * Each sensor event switches to a new row when the date changes, recomputes currentStep and writes
 * the row back. Bound clients send MSG_FROM_CLIENT through the Messenger and get the in-memory
 * currentStep back in a MSG_FROM_SERVER reply.
 */
package com.ixmerex.yijiashuo.stepcount.step.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talterel.android.util.DateUtils;
import com.ixmerex.yijiashuo.stepcount.step.config.Constant;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;

import java.util.List;

/**
 * 计步服务：监听计步传感器（没有时用步测传感器），把当天的步数存入本地数据库，
 * 并通过 Messenger 把当前步数回复给绑定的客户端（StepUtil）。
 */
public class StepService extends Service implements SensorEventListener, Handler.Callback {
    private SensorManager sensorManager;
    /**
     * 当天的步数记录
     */
    private StepData stepData;
    /**
     * 当天所走的步数
     */
    private int currentStep;
    /**
     * The Handler is built on the thread that constructs the service, the main thread. Sensor
     * callbacks registered without a handler also arrive there, so currentStep is read and written
     * on one thread.
     */
    private Messenger messenger = new Messenger(new Handler(this));

    @Override
    public void onCreate() {
        super.onCreate();
        if (DbUtils.getDatabase() == null) {//创建数据库
            DbUtils.createDb(this, "jingzhi");
        }
        // initTodayData queries the database, so it must come after createDb.
        initTodayData();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // The counter is preferred. If the device has neither sensor, no listener is registered
        // and the loaded count never changes.
        if (countSensor != null) {
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectorSensor != null) {
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 读取当天的步数记录，没有则新建一条
     */
    private void initTodayData() {
        String today = DateUtils.getDay();
        List<StepData> list = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{today});
        if (list.size() > 0) {
            stepData = list.get(0);
            // Resumes today's count after a restart. previousStep comes back from the row too, so
            // the counter baseline survives.
            currentStep = Integer.parseInt(stepData.getStep());
        } else {
            stepData = new StepData();
            stepData.setToday(today);
            stepData.setStep("0");
            currentStep = 0;
            // The new row has no previousStep, so the first counter reading becomes the baseline.
            DbUtils.insert(stepData);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and counting
        // then resumes from the stored row.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The date is checked before counting, so the first event after midnight goes to the new
        // day's row, which starts at zero.
        if (!DateUtils.getDay().equals(stepData.getToday())) {//跨天，开始新一天的记录
            initTodayData();
        }
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The counter counts from boot: the day's steps are the reading minus the reading the
            // day started at. A reading below that start means the device rebooted, so the start
            // is moved back to keep the steps already counted today.
            int counter = (int) event.values[0];
            // Example: a new day has step 0 and no baseline. Counter 5000 sets previousStep to
            // 5000 and step to 0, and 5120 then gives 120. After a reboot the counter reads 30,
            // which is below 5000, so previousStep becomes 30 - 120 = -90 and the step stays 120.
            // The next reading, 40, gives 130.
            if (stepData.getPreviousStep() == null || counter < Integer.parseInt(stepData.getPreviousStep())) {
                stepData.setPreviousStep(String.valueOf(counter - currentStep));
            }
            currentStep = counter - Integer.parseInt(stepData.getPreviousStep());
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event counts as one step.
            currentStep++;
        }
        stepData.setStep(String.valueOf(currentStep));
        // Every event writes the row, matched on its today value.
        DbUtils.update(stepData, "today", new String[]{stepData.getToday()});
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 处理客户端的消息：收到 MSG_FROM_CLIENT 后把当前步数回复给 replyTo
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The client must set replyTo, and the reply carries the count under the key "step".
        switch (msg.what) {
            case Constant.MSG_FROM_CLIENT:
                try {
                    Message reply = Message.obtain(null, Constant.MSG_FROM_SERVER);
                    Bundle bundle = new Bundle();
                    bundle.putInt("step", currentStep);
                    reply.setData(bundle);
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    // If the client has gone away, the reply is dropped and the message still
                    // counts as handled.
                    e.printStackTrace();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            // Stops sensor callbacks to the destroyed service.
            sensorManager.unregisterListener(this);
        }
    }
}
