/*
 * Stand-in for Firebase Cloud Messaging (not served here): the token is a random id made on first
 * use and kept in the app's preferences; before Firebase is initialized the fetch fails.
 */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import initialization.Initializer;

import java.util.UUID;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<String> getToken() {
    if (Initializer.context == null) {
      return new Task<>(null, new IllegalStateException("Firebase is not initialized"));
    }
    SharedPreferences prefs = Initializer.context.getSharedPreferences("firebase_messaging", 0);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
    }
    return new Task<>(token, null);
  }
}
