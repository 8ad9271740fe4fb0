/*
 * Bridges native game code to Firebase: the constructor initializes analytics and registers a
 * high-importance notification channel, requestToken starts an asynchronous messaging-token fetch
 * tagged with a caller handle, and logEvent turns key/value pairs into a Bundle and hands it to
 * analytics. The constructor must run before logEvent, because logEvent reads the static analytics
 * instance that the constructor sets.
 */
package com.bradaza.game;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Map;

import initialization.Initializer;

import listeners.TokenRequestListener;

public class FirebaseWrapper {
    /**
     * Shared by all instances, so each new wrapper overwrites the instance that earlier wrappers
     * use.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    public String stringToken = "";

    @Keep
    public FirebaseWrapper(Activity activity) {
        Initializer.initialize(activity);
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Resources resources = activity.getResources();
        String channelId = resources.getString(R.string.notification_channel_id);
        String channelName = resources.getString(R.string.notification_channel_name);
        String channelDescription = resources.getString(R.string.notification_channel_desc);
        // Creating a channel again with an existing id does not change the importance the system
        // already holds for it.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(channelDescription);
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }

    public native void onTokenFetchedCallback(long requestHandle, String token, boolean success);

    @Keep
    public void requestToken(long requestHandle) {
        // Returns at once, before the token is known; the handle travels with the listener so the
        // later result can be tied back to this request.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenRequestListener(this, requestHandle));
    }

    @Keep
    public String getStringToken() {
        return this.stringToken;
    }

    @Keep
    public void logEvent(String eventName, Map.Entry<String, Object>[] params) {
        Log.d("FirebaseWrapper", "logEvent: " + eventName + ", params: " + Arrays.toString(params));
        Bundle bundle = new Bundle();
        // A null params array throws here; entries whose value is null or of any other type, such
        // as Long or Double, are skipped without notice.
        for (Map.Entry<String, Object> entry : params) {
            if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), ((Integer) entry.getValue()).intValue());
            } else if (entry.getValue() instanceof Float) {
                bundle.putFloat(entry.getKey(), ((Float) entry.getValue()).floatValue());
            }
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
