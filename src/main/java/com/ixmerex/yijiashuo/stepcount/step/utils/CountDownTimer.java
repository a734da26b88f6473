package com.ixmerex.yijiashuo.stepcount.step.utils;

/**
 * Count-down timer used by the step pages: onTick every countDownInterval ms until
 * millisInFuture ms have passed, then onFinish, all on the looper thread that created it.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
