// Stand-in for the Baidu location SDK (com.baidu.location), which is not served by any registry.
// There is no positioning service here: the position reported is the one in the system properties
// "bdlocation.latitude" and "bdlocation.longitude" (decimal degrees). While started, the client
// reports it to its listeners on the main thread at once and then every scan span; with the
// properties unset or not numbers there is no fix and nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix();
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static BDLocation readFix() {
        try {
            double latitude = Double.parseDouble(System.getProperty("bdlocation.latitude"));
            double longitude = Double.parseDouble(System.getProperty("bdlocation.longitude"));
            return new BDLocation(latitude, longitude);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
