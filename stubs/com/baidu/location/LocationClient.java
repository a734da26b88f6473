/* Stand-in for Baidu location's LocationClient (location device/service, not served). */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no location device or server here, so a started client hands its listeners only the fixes given to
 * deliverLocation (as the device would).
 */
public class LocationClient {
    private static final List<LocationClient> STARTED = new ArrayList<>();

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    /** Hands a fix to the listeners of every started client. */
    public static void deliverLocation(BDLocation location) {
        List<LocationClient> clients;
        synchronized (STARTED) {
            clients = new ArrayList<>(STARTED);
        }
        for (LocationClient client : clients) {
            for (BDLocationListener listener : client.listeners()) {
                listener.onReceiveLocation(location);
            }
        }
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        synchronized (STARTED) {
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
    }

    public void stop() {
        synchronized (STARTED) {
            STARTED.remove(this);
        }
    }

    private synchronized List<BDLocationListener> listeners() {
        return new ArrayList<>(mListeners);
    }
}
