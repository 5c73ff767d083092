/*
 * Stand-in for the AppsFlyer analytics SDK. Nothing is sent anywhere: each call is recorded in `asked` (event
 * values in key order) so a run or a test can show it; events count as tracked only once startTracking ran.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    public static final List<String> asked = new CopyOnWriteArrayList<String>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        record("startTracking(" + key + ")");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        record("trackEvent(" + eventName + ", " + (values == null ? "{}" : new TreeMap<String, Object>(values))
                + (devKey == null ? ") not tracked: startTracking has not run" : ")"));
    }

    public void sendDeepLinkData(Activity activity) {
        record("sendDeepLinkData(" + activity.getClass().getSimpleName() + ")");
    }

    public void setCollectIMEI(boolean collect) {
        record("setCollectIMEI(" + collect + ")");
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog(" + debug + ")");
    }

    private static void record(String call) {
        asked.add(call);
        System.out.println("[AppsFlyer stand-in] " + call);
    }
}
