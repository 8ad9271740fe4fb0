/*
 * Finds the device's country code and stores it through `RegionDetectionAPI.updateGeoIPRegion`.
 * With a cached region it completes at once. Otherwise it reads an access key from native code and
 * queries an IP geolocation service for `country_code`. A non-200 response or an exception retries
 * on the same thread after a two-second pause, up to `retries` times (5 by default). When retries
 * run out or the reply does not parse, it falls back to the device locale's country. Completion
 * sets the static `finished` flag, counts down the optional `RegionLatch` and releases the
 * optional semaphore, so threads waiting on either can continue.
 */
package com.bradaza.game.preenginetasks;

import sync.RegionLatch;

import android.util.Log;

import androidx.annotation.Keep;

import app.GameContext;

import com.bradaza.game.utility.RegionDetectionAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionDetectionTask
{

    /**
     * Supplies both the resources for the locale fallback and the target passed to
     * `updateGeoIPRegion`.
     */
    public final GameContext context;
    /**
     * Five retries allow up to six requests in total. Each one can take up to 5 s to connect, 5 s
     * to read and a 2 s pause.
     */
    public int retries;
    /**
     * Optional. `complete` decrements its count and wakes threads waiting on its monitor.
     */
    public RegionLatch latch;
    public Semaphore semaphore;
    /**
     * Static and shared across instances; it is set on success and on failure.
     */
    public static boolean finished = false;

    public RegionDetectionTask(final GameContext context) {
        this.retries = 5;
        this.latch = null;
        this.semaphore = null;
        this.context = context;
    }

    /**
     * Runs on a new thread: with a cached region the task completes at once, otherwise the region
     * is fetched from the service.
     */
    public final void startDetection(final boolean cached) {
        new Thread(() -> {
            if (cached) {
                complete(true);
            } else {
                fetchRegion();
            }
        }).start();
    }

    /**
     * Blocking; it runs on the thread started by `startDetection`. Every path ends in `complete`,
     * either directly or through `useLocaleRegion`.
     */
    public final void fetchRegion() {

        String regionUrl = "";
        String apiKey = nativeGetRegionDetectionAccessKey();
        // An empty key completes with false at once, without the locale fallback used on the other
        // failure paths.
        if (apiKey.isEmpty()) {
            complete(false);
            return;
        }

        regionUrl = "https://api.ipstack.com/check?access_key=" + apiKey;
        if (regionUrl.isEmpty()) {
            complete(false);
        } else {
            HttpURLConnection regionConnection = null;
            InputStream regionInputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                URL urlObj = new URL(regionUrl);
                regionConnection = (HttpURLConnection)urlObj.openConnection();
                regionConnection.setUseCaches(false);
                regionConnection.setDoInput(true);
                regionConnection.setConnectTimeout(5000);
                regionConnection.setReadTimeout(5000);
                regionConnection.setRequestMethod("GET");
                regionConnection.setRequestProperty("Charset", "utf-8");
                regionConnection.connect();
                int responseCode = regionConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d("Pre-Engine", "Region Fetch Success");
                    regionInputStream = regionConnection.getInputStream();
                    outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = regionInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    final String str = outputStream.toString();

                    regionConnection.disconnect();
                    outputStream.close();
                    regionInputStream.close();
                    // A reply without a usable `country_code` falls back to the locale at once,
                    // without retrying.
                    if (parseRegion(str)) {
                        complete(true);
                    } else {
                        useLocaleRegion();
                    }
                } else {
                    Log.d("Pre-Engine", "Region Fetch Failed: failed to get http response, code " + responseCode);
                    regionConnection.disconnect();
                    boolean retry = false;
                    // The retry is a nested call on this thread. It runs a whole attempt,
                    // including its own completion, before this frame's finally block runs.
                    // Because `retries` is a field, the nesting depth is bounded by the initial
                    // count.
                    if (retries > 0) {
                        retries--;
                        try {
                            // Retry synchronously after a short delay
                            Thread.sleep(2000L);
                            fetchRegion();
                            retry = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!retry) {
                        useLocaleRegion();
                    }
                }
            }
            catch (Exception e) {
                boolean retry = false;
                Log.d("Pre-Engine", "Region Fetch Failed: failed to request url https://api.ipstack.com/check");
                // If the sleep is interrupted, `retry` stays false, so the locale fallback is
                // used.
                if (retries > 0) {
                    retries--;
                    try {
                        Thread.sleep(2000L);
                        fetchRegion();
                        retry = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (!retry) {
                    useLocaleRegion();
                }

                e.printStackTrace();
            }
            finally {
                if (regionConnection != null) {
                    regionConnection.disconnect();
                }
                if (regionInputStream != null) {
                    try {
                        regionInputStream.close();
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
    }

    // Falls back to the device locale's country as the region
    public final void useLocaleRegion() {
            // Uses the first locale of the current configuration. `getCountry` may return an empty
            // string when that locale has no country.
            String locale = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            RegionDetectionAPI.updateGeoIPRegion(this.context, locale);
            // Reports false because the region came from the locale rather than the service, even
            // though a region was stored.
            complete(false);
    }

    public final void complete(final boolean succeeded) {
        finished = true;
        if (this.latch != null) {
            // The decrement and `notifyAll` happen under the latch's monitor, so waiters woken
            // there see the new count; each `complete` call lowers it by exactly one.
            synchronized (this.latch) {
                this.latch.count--;
                latch.notifyAll();
            }
        }
        // Released only at zero permits, the same rule used in `MetaFetchTask`.
        if (semaphore != null && semaphore.availablePermits() == 0) {
            Log.d("Pre-Engine", "Region Detection Passed release semaphore, task succeeded: "+succeeded);
            semaphore.release();
        }
    }

    /**
     * `getString` throws when `country_code` is missing, and so does the constructor when the body
     * is not JSON. Either way the method returns false and the region is left unchanged.
     */
    public final boolean parseRegion(final String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String countryCode = jsonObject.getString("country_code");

            RegionDetectionAPI.updateGeoIPRegion(this.context, countryCode);
            Log.d("Pre-Engine", "Region Fetch Parse Success countryCode = " + countryCode);
            return true;
        } catch (JSONException e) {
            Log.d("Pre-Engine", "Region Fetch Json Parse Failed: " + str);
            return false;
        }
    }

    @Keep
    private native String nativeGetRegionDetectionAccessKey();
}
