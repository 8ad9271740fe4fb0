package com.bradaza.game;

import support.TaskHelper;

import task.PendingTask;

import integrity.IntegrityClient;
import integrity.IntegrityClientFactory;
import integrity.IntegrityError;
import integrity.TokenRequest;
import integrity.TokenResponse;
import integrity.TokenResponseData;

import androidx.annotation.Keep;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DWGooglePlayIntegrity
{
  /**
   * Must be assigned before getIntegrityToken is called.
   */
  public static GameApplication application;

  /**
   * Timeout is in milliseconds; zero or negative waits with no limit. Integrity errors keep their
   * status code, interruption gives 1000, timeout 1001 and anything else 0.
   */
  @Keep
  public static String getIntegrityToken(String nonce, int timeout)
      throws DWGooglePlayIntegrityException {
    IntegrityClient standardIntegrityManager = IntegrityClientFactory.create(application);
    // The client is already created when a null nonce throws.
    if (nonce == null) {
      throw new NullPointerException("Null nonce");
    }

    TokenRequest requestBuilder = new TokenRequest(nonce);
    PendingTask integrityTaskRequest = standardIntegrityManager.requestToken(requestBuilder);
    try {
      TokenResponse result;
      
      if (timeout > 0) {
        result = (TokenResponse) TaskHelper.awaitWithTimeout(integrityTaskRequest, timeout, TimeUnit.MILLISECONDS);

      }
      else {
        result = (TokenResponse) TaskHelper.await(integrityTaskRequest);
      }

      TokenResponseData res = (TokenResponseData) result;
      return res.token;

    }
    catch (ExecutionException e) {
      if (e.getCause() instanceof IntegrityError) {

        IntegrityError integrityException = (IntegrityError) e.getCause();
        throw new DWGooglePlayIntegrityException(integrityException.getMessage(), integrityException.status.code);
      }

      throw new DWGooglePlayIntegrityException(e.getCause().getMessage());

    }
    catch (InterruptedException e) {

      throw new DWGooglePlayIntegrityException(e.getMessage(), 1000);

    }
    catch (TimeoutException e) {
      throw new DWGooglePlayIntegrityException(e.getMessage(), 1001);

    }
    catch (Exception e) {
      throw new DWGooglePlayIntegrityException(e.getMessage());

    }
    
  }
}
