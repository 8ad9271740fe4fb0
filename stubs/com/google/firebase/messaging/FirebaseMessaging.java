/*
 * Stand-in for Firebase Cloud Messaging: firebase-messaging is served, but its token needs Google
 * Play services on the device and Firebase's servers, and its components merged library manifests.
 * Here the token is a random id made on first use and kept in the app's preferences; before
 * Firebase is initialized the fetch fails. Both come back as finished Play services tasks.
 */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import initialization.Initializer;

import java.util.UUID;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<String> getToken() {
    if (Initializer.context == null) {
      return Tasks.forException(new IllegalStateException("Firebase is not initialized"));
    }
    SharedPreferences prefs = Initializer.context.getSharedPreferences("firebase_messaging", 0);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
    }
    return Tasks.forResult(token);
  }
}
