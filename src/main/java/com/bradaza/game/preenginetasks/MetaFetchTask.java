/*
 * Fetches a JSON meta document from a URL that native code supplies and copies two flags from it
 * into static fields, `preLoginGvsEnabled` and `regionDetectionEnabled`, which keep their defaults
 * when the fetch fails or a key is absent. `fetchMeta` sends a GET request, reads the whole body
 * and passes it to `parseMeta`. On a non-200 response or an exception it waits two seconds and
 * starts a new attempt on a new thread while `retries` remains. Each attempt either starts another
 * attempt or ends in `complete`, which sets `finished` and releases the task's semaphore to a
 * waiting thread.
 */
package com.bradaza.game.preenginetasks;

import android.util.Log;

import androidx.annotation.Keep;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaFetchTask {
    /**
     * Optional. When present, `complete` releases it only if it has no permits, so the thread
     * blocked in acquire can resume.
     */
    public Semaphore semaphore;
    /**
     * Remaining retry attempts, decremented before each new attempt. It has no initializer, so
     * unless the caller sets it, the first failure completes the task at once.
     */
    public int retries;
    /**
     * Static, so it is shared by every instance, and it is set whether the fetch succeeded or not.
     */
    public static boolean finished = false;

    public static boolean preLoginGvsEnabled = true;
    public static boolean regionDetectionEnabled = false;

    /**
     * The caller owns the semaphore and `retries`. A retry always runs on a freshly started
     * thread, while the current call returns and runs its finally block.
     */
    public static void fetchMeta(MetaFetchTask task) {
        final String url = task.nativeGetCDNiMetaUrl();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Both timeouts are 5000 ms, so a stalled connect or read throws and goes to the
            // exception path below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "utf-8");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d("Pre-Engine", "Meta Fetch Success");
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                // `toString` decodes the bytes with the platform default charset, not the
                // requested utf-8.
                final String str = outputStream.toString();
                connection.disconnect();
                outputStream.close();
                inputStream.close();
                // A body that is not valid JSON still completes the task, with false, and is never
                // retried.
                boolean didParse = parseMeta(str);
                if (didParse) {
                    task.complete(true);
                } else {
                    task.complete(false);
                }
            } else {
                Log.d("Pre-Engine", "Meta Fetch Failed: failed to get http response, code " + responseCode);
                connection.disconnect();
                boolean retry = false;
                if (task.retries > 0) {
                    task.retries--;
                    try {
                        // Retry on a new thread after a short delay
                        Thread.sleep(2000L);
                        new Thread(() -> fetchMeta(task)).start();
                        retry = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!retry) {
                    task.complete(false);
                }
            }
        }
        catch (Exception e) {
            // The two-second sleep here blocks the calling thread before the retry thread is
            // started; an interrupted sleep skips the retry and completes with false.
            boolean retry = false;
            Log.d("Pre-Engine", "Meta Fetch Failed: failed to request url " + url);
            if (task.retries > 0) {
                task.retries--;
                try {
                    Thread.sleep(2000L);
                    new Thread(() -> fetchMeta(task)).start();
                    retry = true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (!retry) {
                task.complete(false);
            }

            e.printStackTrace();
        }
        finally {
            // Frees whatever is still open after an exception interrupted the success path.
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true for any valid JSON object, even one with neither key. For example,
     * {"region_detection_option":2} sets region detection to false and leaves the GVS flag at its
     * default. If `pre_login_GVS` has a non-boolean value, the JSONException returns false, but
     * the region flag was already updated.
     */
    public static boolean parseMeta(final String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("region_detection_option")) {
                int regInt = jsonObject.getInt("region_detection_option");
                regionDetectionEnabled = (regInt == 1);
                Log.d("Pre-Engine", "Meta Fetch region detection enabled = " + regionDetectionEnabled);
            }
            else {
                Log.d("Pre-Engine", "Meta fetch failed to find 'region_detection_option'");
            }
            if (jsonObject.has("pre_login_GVS")) {
                boolean preGvs = jsonObject.getBoolean("pre_login_GVS");
                preLoginGvsEnabled = preGvs;
                Log.d("Pre-Engine", "Meta Fetch pre-login GVS enabled = " + preLoginGvsEnabled);
            }
            else {
                Log.d("Pre-Engine", "Meta fetch failed to find 'pre_login_GVS'");
            }
            Log.d("Pre-Engine", "Meta Fetch Json Parse Success");
            return true;
        } catch (JSONException e) {
            Log.d("Pre-Engine", "Meta Fetch Json Parse Failed: " + str);
            return false;
        }
    }

    /**
     * Marks the task finished whatever the outcome; succeeded is only logged.
     */
    public final void complete(final boolean succeeded) {
        finished = true;
        // Releasing only at zero permits means a second `complete` call does not add a permit
        // while the first one is still unclaimed.
        if (semaphore != null && semaphore.availablePermits() == 0) {
            Log.d("Pre-Engine", "Meta Fetch Passed release semaphore, task succeeded: "+succeeded);
            semaphore.release();
        }
    }

    @Keep
    native private String nativeGetCDNiMetaUrl();
}
