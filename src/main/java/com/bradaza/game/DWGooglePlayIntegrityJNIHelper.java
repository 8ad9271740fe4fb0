package com.bradaza.game;

import androidx.annotation.Keep;

import com.google.android.play.core.integrity.IntegrityTokenResponse;

/**
 * The engine polls this for an asynchronous integrity request: once isTaskComplete is set, exactly
 * one of integrityTaskResponse and exceptionRef holds the outcome.
 */
@Keep
public class DWGooglePlayIntegrityJNIHelper {
  public volatile boolean isTaskComplete;
  public IntegrityTokenResponse integrityTaskResponse;
  public DWGooglePlayIntegrityException exceptionRef;
}
