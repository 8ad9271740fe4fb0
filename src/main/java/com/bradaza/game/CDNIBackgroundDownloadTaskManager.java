/*
 * Relays download-worker status between Java and native code, and keeps one manager object per
 * Activity. Each static method hands its arguments unchanged to a matching native method: whether
 * a task is running, whether a work item in a batch is skipped, and whether a worker succeeded or
 * needs a retry. getForActivity looks up or creates the manager for an Activity in a shared static
 * map that holds its Activities weakly, so a destroyed Activity can still be collected.
 */
package com.bradaza.game;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CDNIBackgroundDownloadTaskManager {

    public static final WeakHashMap<Activity, CDNIBackgroundDownloadTaskManager> managersByActivity = new WeakHashMap<>();

    public static final HashMap<Integer, Boolean> skipFlags = new HashMap<>();

    public WeakReference<Activity> activity = null;

    public CDNIBackgroundDownloadTaskManager(Activity activity) {
        // The executor is created but never kept.
        new ThreadPoolExecutor(
                2,
                3,
                10L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy()
        );
        this.activity = new WeakReference<>(activity);
    }

    public static void notifyRunningTask(boolean runningTask) {
        nativeExecuteHasRunningTaskCallback(runningTask);
    }

    public static boolean isWorkSkipped(int workType, long batchId) {
        return nativeIsBackgroundWorkSkipped(workType, batchId);
    }

    public static void markWorkerNeedRetry(
            int workerType,
            long batchId,
            int retries,
            String errorCode
    ) {
        nativeSetDownloadWorkerNeedRetry(workerType, batchId, retries, errorCode);
    }

    public static void markWorkerSuccess(int workerType, long batchId) {
        nativeSetDownloadWorkerSuccess(workerType, batchId);
    }

    /**
     * Holding the class lock means two threads asking for the same Activity at once get one shared
     * manager, and later calls with that Activity return the stored one.
     */
    public static synchronized CDNIBackgroundDownloadTaskManager getForActivity(Activity activity) {
        return managersByActivity.computeIfAbsent(
                activity,
                (key) -> new CDNIBackgroundDownloadTaskManager(key)
        );
    }

    /**
     * Being static synchronized, this call takes the same class lock as getForActivity, so the two
     * never run at once.
     */
    private static synchronized native void nativeExecuteHasRunningTaskCallback(
            boolean runningTask
    );

    private static native boolean nativeIsBackgroundWorkSkipped(int workType, long batchId);

    /**
     * The retry count and error code pass through unchecked, so their meaning and any null
     * handling are decided on the native side.
     */
    private static native void nativeSetDownloadWorkerNeedRetry(
            int workerType,
            long batchId,
            int retries,
            String errorCode
    );

    private static native void nativeSetDownloadWorkerSuccess(int workerType, long batchId);
}
