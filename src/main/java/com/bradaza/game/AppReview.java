/*
 * Starts the Play in-app review flow: a ReviewManager is made from the application context, the
 * package name is logged, and a CompositeTask holding the manager and activity receives the
 * request's completion.
 */
package com.bradaza.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import app.callbacks.CompositeTask;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppReview
{
  @Keep
  public static void requestAppReview(Activity activity)
  {
    Context applicationContext = activity.getApplicationContext();
    // Falls back to the activity itself when it has no application context.
    if (applicationContext == null) {
        applicationContext = activity;
    }
    
    ReviewManager manager = ReviewManagerFactory.create(applicationContext);
    Log.i("PlayCore", String.format("requestInAppReview (%s)", applicationContext.getPackageName()));

    // A failed request, such as one without the Play Store, reaches the same completion listener.
    manager.requestReviewFlow().addOnCompleteListener(new CompositeTask(0, manager, activity));
  }
}
