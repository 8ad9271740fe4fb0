/*
 * Stand-in for Firebase Cloud Messaging's message: firebase-messaging is served, but its messages
 * come from Firebase's servers through Google Play services, and its components need merged
 * library manifests. The data payload is the string entries of the Bundle the message arrives in.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof String) {
        data.put(key, (String) value);
      }
    }
    return data;
  }
}
