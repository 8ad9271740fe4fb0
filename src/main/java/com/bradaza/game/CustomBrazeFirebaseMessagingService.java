/*
 * Handles incoming Firebase messages. Messages that Braze claims are left to Braze. Other data
 * messages must carry an id and a supported version before they are turned into a notification,
 * and an optional JSON payload supplies the tap action. The notification is posted only while the
 * app is not in the foreground, under an id taken from system uptime.
 */
package com.bradaza.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBrazeFirebaseMessagingService extends BrazeFirebaseMessagingService {
  private static final String TAG = "CustomBrazeFirebaseMessagingService";

  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    // Messages recognised as Braze pushes stop here, so the custom path below sees only other data
    // messages.
    if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
      return;
    }

    if (remoteMessage.getData().size() > 0) {
      Log.w(TAG, "Notification Received");
      int localId = 0;
      boolean valid;

      Map<String, String> data = remoteMessage.getData();
      String id = data.get("id"), title = data.get("title"), body = data.get("body");
      String version = data.get("version");
      String payload = data.get("payload");

      // Check if the id is present.
      if (id == null) {
        valid = false;
        Log.w(TAG, "No id is found for this notification");
      } else {
        // A missing or non-numeric version makes parseInt throw, which leaves 0 and fails the
        // check. Only "1" passes, so "0" or "2" is rejected.
        int versionNumber = 0;
        try {
          versionNumber = Integer.parseInt(version);
        } catch (NumberFormatException ignored) {}

        // Check if the version is supported.
        valid = versionNumber > 0 && versionNumber <= 1;

        if (!valid) {
          Log.w(TAG, "Unsupported message version");
        }
      }

      // If the message is valid, create a notification.
      if (valid) {
        // Casting uptime to int keeps its low 32 bits. The same value serves as the notification
        // id and as the localId extra on the tap intent.
        localId = (int) SystemClock.uptimeMillis();

        if (title == null) {
          // Title is required for the notification.
          return;
        }

        Resources res = getResources();
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        // Any importance other than foreground counts as background, including a visible but
        // unfocused process.
        boolean isInBackground = (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, res.getString(R.string.notification_channel_id));

        // Setting icon.
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // Setting title and text.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setPriority(isInBackground ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setAutoCancel(true);

        if (payload != null) {
          try {
            JSONObject obj = new JSONObject(payload);
            // On Android 12 (API 31, S) and later, PendingIntents must declare mutability, so
            // FLAG_IMMUTABLE is used there and older versions get no flags.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
            // A payload without short_tap_action or its url throws here, and the notification is
            // still posted but without a tap intent.
            Uri uri = Uri.parse(obj.getJSONObject("short_tap_action").getString("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, MainActivity.class);

            intent.putExtra("localId", localId);
            // The request code is a fresh uptime read and can differ from localId. Distinct
            // request codes keep separate notifications from sharing one PendingIntent.
            PendingIntent pending = PendingIntent.getActivity(
                this,
                (int) SystemClock.uptimeMillis(),
                intent,
                flags);

            notificationBuilder.setContentIntent(pending);

            // Check tags.
            JSONArray tags = obj.getJSONArray("tags");
            // A missing tags array throws only after the tap intent has been set, so the
            // notification keeps it.
            for (int t = 0; t < tags.length(); t++) {
              tags.getString(t);
            }
          } catch (JSONException e) {
            Log.w(TAG, "Payload parsing error");
          }
        }

        // In the foreground nothing is posted, and the built notification is discarded.
        if (isInBackground) {
          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.notify(localId, notificationBuilder.build());
        }
      }
    } else {
      Log.w(TAG, "No data payload found");
    }
  }
}
