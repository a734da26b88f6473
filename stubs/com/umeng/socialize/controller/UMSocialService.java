/* Stand-in for UMeng social share's UMSocialService (share service, not served). */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The share service is not part of the project: a share is handed on to the call's listener and to the registered
 * ones (the app's ShareManager sends it to WeChat), each told of its start, then of its completion (200, handed on).
 */
public class UMSocialService {
    private final SocializeConfig mConfig = new SocializeConfig();
    private final SocializeEntity mEntity = new SocializeEntity();
    private final List<SnsPostListener> mListeners = new ArrayList<>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void registerListener(SnsPostListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(SnsPostListener listener) {
        mListeners.remove(listener);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        List<SnsPostListener> listeners = new ArrayList<>(mListeners);
        listeners.add(0, listener);
        for (SnsPostListener l : listeners) {
            l.onStart();
        }
        for (SnsPostListener l : listeners) {
            l.onComplete(platform, 200, mEntity);
        }
    }
}
