package com.bradaza.game;

import support.TaskHelper;

import review.ReviewLauncher;

import logging.PlayLogger;

import task.PendingTask;
import task.ResultCallback;

import reviewclient.ReviewException;
import reviewclient.ReviewManager;
import reviewclient.ServiceRunnable;

import playservice.ServiceClient;

import reviewerrors.ReviewErrors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import app.callbacks.CompositeTask;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;

public class AppReview
{
  @Keep
  public static void requestAppReview(Activity activity)
  {
    // Falls back to the activity itself when no application context is returned.
    Context applicationContext = activity.getApplicationContext();
    if (applicationContext == null) {
        applicationContext = activity;
    }
    
    ReviewManager manager = new ReviewManager(applicationContext);
    ReviewLauncher launcher = new ReviewLauncher(manager);
    PlayLogger logger = ReviewManager.logger;
    logger.info("requestInAppReview (%s)", new Object[]{((ReviewManager) launcher.value).packageName});

    PendingTask result;

    // Without a service, the task is failed at once with status -1, and the same completion
    // listener still runs.
    if (((ReviewManager) launcher.value).service == null) {
      Object[] emptyArgs = new Object[0];
      if (Log.isLoggable("PlayCore", 6)) {
        Log.e("PlayCore", PlayLogger.format(logger.prefix, "Play Store app is either not installed or not the official version", emptyArgs));
      }
      Locale locale = Locale.getDefault();
      Integer errorCode = -1;
      HashMap hashMap = ReviewErrors.messages;
      Integer errorKey = -1;
      String errMsg = String.format(
          locale,
          "Review Error(%d): %s",
          errorCode,
          (
              hashMap.containsKey(errorKey) 
              ? ((String)hashMap.get(errorKey) + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" + (String) ReviewErrors.codeNames.get(errorKey) + ")")
              : ""
          )
      );
      Status status = new Status(-1, errMsg);
      result = TaskHelper.forFailure(new ReviewException(status));
    }
    else {
      ReviewManager manager2 = (ReviewManager) launcher.value;
      ResultCallback source = new ResultCallback();
      ServiceClient service = manager2.service;
      ServiceRunnable request = new ServiceRunnable(manager2, source, source, 0);
      // The callback is registered and its listener attached before the connect runnable is
      // posted, so completion cannot come before registration.
      synchronized (service.lock) {
        service.pendingCallbacks.add(source);
        source.task.addCompleteListener(new ReviewLauncher(3, service, source));
      }
      synchronized (service.lock) {
        // The counter rises on every request; a value above zero only triggers a debug log.
        if (service.connectCount.getAndIncrement() > 0) {
          PlayLogger serviceLogger = service.logger;
          Object[] noArgs = new Object[0];
          if (Log.isLoggable("PlayCore", 3)) {
            Log.d("PlayCore", PlayLogger.format(serviceLogger.prefix, "Already connected to the service.", noArgs));
          }
        }
      }
      ServiceRunnable connectRunnable = new ServiceRunnable(service, source, request, 1);
      
      service.getHandler().post(connectRunnable);
      result = source.task;
    }
    
    // Both paths end here, so the listener receives a failed task or the service result the same
    // way.
    result.addCompleteListener(new CompositeTask(0, launcher, activity));
  }
}
