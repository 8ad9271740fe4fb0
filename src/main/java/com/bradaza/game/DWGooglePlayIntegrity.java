/*
 * Gets a Play Integrity token synchronously for a nonce, blocking the calling thread until the
 * request finishes or the timeout ends. Every failure inside the wait becomes a
 * DWGooglePlayIntegrityException with an error code.
 */
package com.bradaza.game;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import androidx.annotation.Keep;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DWGooglePlayIntegrity
{
  public static GameApplication application;

  @Keep
  public static String getIntegrityToken(String nonce, int timeout)
      throws DWGooglePlayIntegrityException {
    IntegrityManager standardIntegrityManager = IntegrityManagerFactory.create(application);
    // The nonce is checked after the manager is created and outside the try, so a null nonce
    // escapes as a plain NullPointerException.
    if (nonce == null) {
      throw new NullPointerException("Null nonce");
    }

    IntegrityTokenRequest requestBuilder = IntegrityTokenRequest.builder().setNonce(nonce).build();
    Task<IntegrityTokenResponse> integrityTaskRequest = standardIntegrityManager.requestIntegrityToken(requestBuilder);
    try {
      IntegrityTokenResponse result;
      
      // A positive timeout is in milliseconds; zero or a negative value waits without limit.
      if (timeout > 0) {
        result = Tasks.await(integrityTaskRequest, timeout, TimeUnit.MILLISECONDS);

      }
      else {
        result = Tasks.await(integrityTaskRequest);
      }

      return result.token();

    }
    catch (ExecutionException e) {
      // Integrity service errors keep their own error code; any other cause gets code 0 from the
      // message-only constructor.
      if (e.getCause() instanceof IntegrityServiceException) {

        IntegrityServiceException integrityException = (IntegrityServiceException) e.getCause();
        throw new DWGooglePlayIntegrityException(integrityException.getMessage(), integrityException.getErrorCode());
      }

      throw new DWGooglePlayIntegrityException(e.getCause().getMessage());

    }
    catch (InterruptedException e) {

      // Interruption maps to code 1000 and a timeout to 1001.
      throw new DWGooglePlayIntegrityException(e.getMessage(), 1000);

    }
    catch (TimeoutException e) {
      throw new DWGooglePlayIntegrityException(e.getMessage(), 1001);

    }
    catch (Exception e) {
      // Anything else also gets code 0, including the IllegalStateException that Tasks.await
      // throws when called on the main thread.
      throw new DWGooglePlayIntegrityException(e.getMessage());

    }
    
  }
}
