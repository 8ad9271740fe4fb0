/*
 * Static bridge to the AppsFlyer SDK: it starts the SDK with a RequestListener, logs named events
 * with their parameters, and returns the AppsFlyer id, passing the static application field on
 * each call.
 */
package com.bradaza.game;

import android.util.Log;

import androidx.annotation.Keep;

import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import listeners.RequestListener;

public class AppsFlyerWrapper {
    public static GameApplication application;

    @Keep
    public static void start() {
        Log.d("AppsFlyerWrapper", "AppsFlyer Start");
        AppsFlyerLib.getInstance().start(application, "YOUR_APPSFLYER_DEV_KEY", new RequestListener(13, false));
    }

    @Keep
    public static void logEvent(String eventName, Map.Entry<String, Object>[] eventParams) {
        Log.d("AppsFlyerWrapper", "logEvent: " + eventName + ", params: " + Arrays.toString(eventParams));
        // Entries are copied in order, so a key that appears twice keeps its last value; a null
        // array throws here before the event reaches AppsFlyer.
        HashMap appsParams = new HashMap();
        for (Map.Entry eventParam : eventParams) {
            appsParams.put((String) eventParam.getKey(), eventParam.getValue());
        }
        AppsFlyerLib.getInstance().logEvent(application, eventName, appsParams);
    }

    @Keep
    public static native void OnDeepLinkSuccess(String deeplink);

    @Keep
    public static String getDeviceId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(application);
    }
}
