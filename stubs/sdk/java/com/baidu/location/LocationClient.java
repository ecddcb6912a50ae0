// Stand-in for the Baidu location SDK (not on Maven Central): reports the city set in the system property "swappmarket.location.city" as a network location, or a failed location (TypeCriteriaException) when it is not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    /** System property holding the city to report, e.g. "深圳市". */
    public static final String CITY_PROPERTY = "swappmarket.location.city";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Starts the client and delivers one location. */
    public void start() {
        started = true;
        deliverLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Delivers one location; as in the Baidu API, 0 = requested, 1 = the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliverLocation();
        return 0;
    }

    private void deliverLocation() {
        final BDLocation location = readLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String city = System.getProperty(CITY_PROPERTY);
        if (city != null && city.trim().length() > 0) {
            location.setLocType(BDLocation.TypeNetWorkLocation);
            location.setCity(city.trim());
            location.setAddrStr(city.trim());
        } else {
            location.setLocType(BDLocation.TypeCriteriaException);
        }
        return location;
    }
}
