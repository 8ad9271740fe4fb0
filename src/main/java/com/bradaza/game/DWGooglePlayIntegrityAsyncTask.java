/*
 * Requests a Play Integrity token without blocking: performTask sends the request, and its
 * completion listener stores the outcome in the DWGooglePlayIntegrityJNIHelper reached through the
 * callback. That callback has to be a HelperCallback holding a helper of that type. Success stores
 * the response in integrityTaskResponse; failure stores a DWGooglePlayIntegrityException in
 * exceptionRef, and every branch sets isTaskComplete after storing its outcome. initialize must
 * run first, since the manager is made from the stored context.
 */
package com.bradaza.game;

import support.HelperCallback;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import android.content.Context;

import androidx.annotation.Keep;

import callbacks.TaskCallback;

import java.util.concurrent.TimeoutException;

@Keep
public class DWGooglePlayIntegrityAsyncTask {

    private static final String TAG = "DWGooglePlayIntegrityAsyncTask";

    /**
     * Set by initialize and held statically until replaced.
     */
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static void performTask(String nonce, TaskCallback callback) {
        // Create an instance of a manager.
        IntegrityManager integrityManager = IntegrityManagerFactory.create(sContext);

        if (nonce == null) {
            // A null nonce throws here, after the manager is created but before any request is
            // sent.
            throw new NullPointerException("Null nonce");
        }

        IntegrityTokenRequest tokenRequest = IntegrityTokenRequest.builder().setNonce(nonce).build();

        // The listener runs when the task completes, whether or not it succeeded; nothing is
        // returned to the caller.
        integrityManager.requestIntegrityToken(tokenRequest)
                .addOnCompleteListener(
                        task -> handleTaskResult(callback, task)
                );
    }

    public static void handleTaskResult(TaskCallback callback, Task<IntegrityTokenResponse> taskResult ) 
    {

        processTaskResult(callback, taskResult);
    }

    private static void processTaskResult(TaskCallback callback, Task<IntegrityTokenResponse> finished )
    {

        if (finished.isSuccessful()) {
            IntegrityTokenResponse integrityTokenResponse = finished.getResult();
            // A callback that is not a HelperCallback, or a helper of another type, throws
            // ClassCastException here inside the listener, and no completion flag is set.
            DWGooglePlayIntegrityJNIHelper helper = (DWGooglePlayIntegrityJNIHelper)((HelperCallback) callback).helper;
            helper.integrityTaskResponse = integrityTokenResponse;
            helper.isTaskComplete = true;
            return;
        }

        // Error codes follow the synchronous class: service errors keep their own code,
        // interruption gets 1000 and timeout gets 1001. Other failures get 1002 here, where the
        // synchronous path uses 0.
        if (finished.getException() instanceof IntegrityServiceException) {
            IntegrityServiceException integrityException = (IntegrityServiceException)finished.getException();
            DWGooglePlayIntegrityException exception = new DWGooglePlayIntegrityException(integrityException.getMessage(), integrityException.getErrorCode());
            DWGooglePlayIntegrityJNIHelper helper = (DWGooglePlayIntegrityJNIHelper) ((HelperCallback) callback).helper;
            helper.exceptionRef = exception;
            helper.isTaskComplete = true;
            return;


        } else if (finished.getException() instanceof InterruptedException) {
            DWGooglePlayIntegrityException exception = new DWGooglePlayIntegrityException(finished.getException().getMessage(), 1000);
            DWGooglePlayIntegrityJNIHelper helper = (DWGooglePlayIntegrityJNIHelper) ((HelperCallback) callback).helper;
            helper.exceptionRef = exception;
            helper.isTaskComplete = true;
            return;
            
        } else if (finished.getException() instanceof TimeoutException) {
            DWGooglePlayIntegrityException exception = new DWGooglePlayIntegrityException(finished.getException().getMessage(), 1001);
            DWGooglePlayIntegrityJNIHelper helper = (DWGooglePlayIntegrityJNIHelper) ((HelperCallback) callback).helper;
            helper.exceptionRef = exception;
            helper.isTaskComplete = true;
            return;
            
        } else {
            DWGooglePlayIntegrityException exception = new DWGooglePlayIntegrityException(finished.getException().getMessage(), 1002);
            DWGooglePlayIntegrityJNIHelper helper = (DWGooglePlayIntegrityJNIHelper)((HelperCallback) callback).helper;
            helper.exceptionRef = exception;
            helper.isTaskComplete = true;
            return;
            
        }
    }

}
