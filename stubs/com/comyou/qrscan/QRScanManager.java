/* Stand-in for comyou qrscan's QRScanManager (camera + QR decoder, not served). */
package com.comyou.qrscan;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * No camera is read here; while a manager is resumed, deliverScanResult hands a scanned text to its activity
 * (the QRScanListener), as the decoder would.
 */
public class QRScanManager {
    private static final List<QRScanManager> SCANNING = new ArrayList<>();

    private final QRScanListener mListener;
    private int mSurfaceViewId;
    private int mBeepResId;
    private Rect mCropRect;

    /** The activity is the QRScanListener that gets the results. */
    public QRScanManager(Activity activity) {
        mListener = (QRScanListener) activity;
    }

    /** Hands a scanned text to the scanner on screen: the manager resumed last (between onResume and onPause). */
    public static void deliverScanResult(String text) {
        QRScanManager manager;
        synchronized (SCANNING) {
            manager = SCANNING.isEmpty() ? null : SCANNING.get(SCANNING.size() - 1);
        }
        if (manager != null) {
            manager.mListener.onScanResult(text);
        }
    }

    public void initWithSurfaceView(Activity activity, int surfaceViewId) {
        mSurfaceViewId = surfaceViewId;
    }

    public void setBeepResource(int resId) {
        mBeepResId = resId;
    }

    public void setCropRect(Rect rect) {
        mCropRect = rect;
    }

    public void onResume() {
        synchronized (SCANNING) {
            if (!SCANNING.contains(this)) {
                SCANNING.add(this);
            }
        }
    }

    public void onPause() {
        synchronized (SCANNING) {
            SCANNING.remove(this);
        }
    }

    public void onDestroy() {
        onPause();
    }
}
