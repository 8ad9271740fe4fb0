/*
 * Stand-in for Braze's Firebase messaging service (Braze is not served here, and Firebase's
 * messaging service needs Google Play services and merged library manifests): a bound-less
 * service whose messages arrive through onMessageReceived. Braze claims a message only when its
 * data carries Braze's "_ab" marker; nothing else is shown by it.
 */
package com.braze.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;

public class BrazeFirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage remoteMessage) {}

  public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
    return "true".equals(remoteMessage.getData().get("_ab"));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
