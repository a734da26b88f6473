/*
 * Answers whether the device can count steps, either from the system feature flag through a stored
 * context or by probing the sensor service directly.
 */
package com.ixmerex.yijiashuo.stepcount.step.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepCountModeDispatcher {

    private static final int MICROSECONDS_IN_ONE_MINUTE = 60000000;
    private Context context;

    public StepCountModeDispatcher(Context context) {
        this.context=context;

    }


    /**
     * 判断设备是否支持计步功能
     *
     * @return true:支持;false:不支持
     */
    @TargetApi(19)
    public boolean isSupportStepCountSensor() {
        // Only the declared step-counter feature is checked here; a step detector alone is not
        // considered.
        PackageManager packageManager = context.getPackageManager();
        // 获取设备是否支持计步传感器
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    /**
     * 判断设备是否有计步或步测传感器
     */
    @TargetApi(19)
    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        // Either sensor is enough, so a device with only a step detector still counts as
        // supported; StepUtil relies on this static version.
        return countSensor != null || detectorSensor != null;
    }

}
