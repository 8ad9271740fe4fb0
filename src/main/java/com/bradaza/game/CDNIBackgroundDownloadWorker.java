/*
 * Downloads one inclusive byte range of a URL into a local file as a background work job, resuming
 * from a count kept in a sidecar ".prog" file beside the data. Each run first reserves a slot from
 * a limiter shared by all instances and set to one permit per second, then calls download, which
 * checks cellular policy, sends an HTTP Range request, writes the body at the resumed offset and
 * saves the count after each synced block of more than one mebibyte. Progress, response headers
 * and log lines go to native methods throughout. runDownload maps the numeric result code to a
 * retry, success or error result carrying index and sessionId.
 */
package com.bradaza.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.RateLimiter;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CDNIBackgroundDownloadWorker extends ListenableWorker {
    /**
     * Shared by every worker instance, so the one-per-second pacing in runDownload applies across
     * all concurrent downloads, not per worker.
     */
    public static final RateLimiter rateLimiter = RateLimiter.create(1.0);
    /**
     * Because the queue is unbounded, ThreadPoolExecutor queues extra tasks rather than starting
     * threads beyond the two core ones, and AbortPolicy only rejects after shutdown.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    /**
     * Filled by the constructor from the input keys "urlDownload", "targetFilePath", "range",
     * "index" and "sessionId".
     */
    public String downloadUrl;
    public String targetFilePath;
    /**
     * Stays null unless the input stored "range" as a Long[]; download reads elements 0 and 1 as
     * inclusive start and end offsets.
     */
    public long[] range;
    public int index;
    /**
     * Left at 0 when the key is missing or not a Long, which runDownload treats as nothing to
     * download.
     */
    public long sessionId;

    public CDNIBackgroundDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Data inputData = workerParams.getInputData();
        if (inputData != null) {
            downloadUrl = inputData.getString("urlDownload");
            targetFilePath = inputData.getString("targetFilePath");

            Object rangeParam = inputData.getKeyValueMap().get("range");
            if (rangeParam instanceof Long[]) {
                Long[] rangeParams = (Long[]) rangeParam;
                range = new long[rangeParams.length];
                for (int i = 0; i < rangeParams.length; ++i) {
                    range[i] = rangeParams[i];
                }
            }
            index = inputData.getInt("index", -1);

            Object sessionIdParam = inputData.getKeyValueMap().get("sessionId");
            if (sessionIdParam instanceof Long) {
                sessionId = (long) sessionIdParam;
            }
        }
    }

    @NonNull
    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork() {
        // Repeated createNotificationChannel calls with the same id don't add a second channel, so
        // doing this on every start is harmless.
        String channelId = getApplicationContext().getResources().getString(R.string.notification_channel_id_install);
        String channelName = getApplicationContext().getResources().getString(R.string.notification_channel_name_install);
        String channelDescription = getApplicationContext().getResources().getString(R.string.notification_channel_desc_install);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return CallbackToFutureAdapter.getFuture(completer -> {
            executor.execute(() -> runDownload(this, completer));
            return "runDownload";
        });
    }

    @NonNull
    @Override
    public final ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(createForegroundInfo()));
    }

    @NonNull
    public final ForegroundInfo createForegroundInfo() {
        Context context = getApplicationContext();
        String channelId = context.getString(R.string.notification_channel_id_install);
        String channelDescription = context.getString(R.string.notification_channel_desc_install);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(channelDescription);
        builder.setContentText("Downloading Data...");
        builder.setTicker(channelDescription);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setOngoing(true);
        builder.setSilent(true);
        Notification builtNotification = builder.build();
        return new ForegroundInfo(0, builtNotification, 0);
    }

    public static final class DownloadResult {
        // 0 on success, -2 when stopped, -3 to retry later, -1 on error, otherwise the HTTP status
        public int resultCode = -1;
        /**
         * Starts empty and is only ever replaced by stack-trace text, so runDownload can call
         * length() without a null check.
         */
        public String errorMessage = new String();
    }

    /**
     * Captures the full printed trace, including causes, as one string for logging and output
     * data.
     */
    public static String stackTraceToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String sStackTrace = sw.toString();

        return sStackTrace;
    }

    // 1: no network, 2: Wi-Fi, 3: cellular, 4: other
    public final int getNetworkType() {
        // A null capabilities object means no active network; Wi-Fi is tested first, so a network
        // having both transports reports 2.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (nc == null) {
            return 1;
        } else {
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 2;
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    private static native void nativeLog(String message);

    private static native boolean nativeIsAllowCellularDownload();

    private static native void nativeUpdateWorkerDownloaded(int workerId, long sessionId, long value);

    private static native void nativeFillHeaderField(int workerId, long sessionId, int responseCode, String headers);

    /**
     * FileOutputStream truncates, so the record always holds exactly one long; write failures are
     * only printed and leave the old content lost.
     */
    public static void writeProgressRecord(long bytes, File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            try (DataOutputStream dos = new DataOutputStream(fos)) {
                dos.writeLong(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, such as a missing, empty or short file, yields 0, which makes download restart
     * from the start of the range.
     */
    public static long readProgressRecord(File file) {
        long bytes = 0;
        try (FileInputStream fis = new FileInputStream(file)) {
            try (DataInputStream dis = new DataInputStream(fis)) {
                bytes = dis.readLong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = 0;
        }
        return bytes;
    }

    /**
     * Only cellular combined with a native refusal blocks; Wi-Fi, other transports and no network
     * are all allowed here.
     */
    public final boolean isDownloadAllowed(int workerId) {
        if (getNetworkType() == 3 && !nativeIsAllowCellularDownload()) {
            nativeLog(String.format("[Worker %d][Thread %d] Work is blocked due to cellular",
                    workerId, Thread.currentThread().getId()));
            return false;
        }
        return true;
    }

    /**
     * Returns "" both for an absent key and an empty value list, so callers test with isEmpty
     * instead of null.
     */
    public static String firstHeaderValue(String key, Map<String, List<String>> headers) {
        List<String> values = headers.get(key);
        if (values == null || values.isEmpty()) {
            return "";
        }
        return values.get(0);
    }

    @NonNull
    public final DownloadResult download(int workerId, long sessionId, String localPath, String urlStr, long[] range) {
        // Bytes allowed to accumulate before a sync and checkpoint, 1,048,576.
        final int kOneMegaByte = 1024 * 1024 * 1;

        String localProgressRecordPath = localPath + ".prog";
        DownloadResult result = new DownloadResult();

        final int BUFFER_SIZE = 16 * 1024;

        File localFile = new File(localPath);
        File localProgressRecordFile = new File(localProgressRecordPath);
        long bytesTransfer = 0;

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        RandomAccessFile raf = null;

        try {
            // A new record starts at 0; otherwise the saved count is the resume offset within the
            // range.
            if (!localProgressRecordFile.exists()) {
                localProgressRecordFile.createNewFile();
                writeProgressRecord(0, localProgressRecordFile);
            } else {
                bytesTransfer = readProgressRecord(localProgressRecordFile);
            }

            // Without the data file a stale count would seek past bytes that no longer exist, so
            // the record is reset.
            if (!localFile.exists()) {
                writeProgressRecord(0, localProgressRecordFile);
                bytesTransfer = 0;
            }

            nativeLog(String.format("[Worker %d][Thread %d] Start downloading file %s, URL %s, progress record file %s, downloaded byte count %d",
                    workerId, Thread.currentThread().getId(), localPath, urlStr, localProgressRecordPath, bytesTransfer));

            // The range is inclusive, so {0, 1048575} spans 1,048,576 bytes and this returns
            // success once the count exceeds 1,048,575.
            if (bytesTransfer > range[1] - range[0]) {
                nativeLog(String.format("[Worker %d][Thread %d] No more byte to be fetched from %s",
                        workerId, Thread.currentThread().getId(), urlStr));
                result.resultCode = 0; // Success
                return result;
            }

            // Blocked-on-cellular maps to -3, which runDownload turns into a retry rather than an
            // error.
            if (!isDownloadAllowed(workerId)) {
                result.resultCode = -3; // Blocked
                return result;
            }

            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10_000);
            urlConnection.setReadTimeout(20_000);
            // Resumes mid-range: for range {1000, 1999} and 300 saved bytes the header is
            // "bytes=1300-1999".
            urlConnection.setRequestProperty("Range",
                    String.format("bytes=%d-%d", range[0] + bytesTransfer, range[1]));
            urlConnection.setRequestProperty("Pragma", "akamai-x-get-client-ip, akamai-x-cache-on, akamai-x-cache-remote-on");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            nativeLog(String.format("[Worker %d][Thread %d] Response %d %s targetFilePath:%s",
                    workerId, Thread.currentThread().getId(), responseCode, urlConnection.getResponseMessage(),
                    localPath));

            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            String akamGRN = firstHeaderValue("Akamai-GRN", headerFields);
            String akamRequestBC = firstHeaderValue("Akamai-Request-BC", headerFields);
            String xCache = firstHeaderValue("X-Cache", headerFields);
            if (!akamGRN.isEmpty() || !akamRequestBC.isEmpty() || !xCache.isEmpty()) {
                nativeLog(String.format("[Worker %d][Thread %d] Akamai GRN:%s BC:%s X-Cache:%s",
                        workerId, Thread.currentThread().getId(), akamGRN, akamRequestBC, xCache));
            }

            // Joins headers as "Key: Value" lines split by newlines, stopping at the first null
            // key or value.
            StringBuffer headerBuffer = new StringBuffer();
            int headerIndex = 0;
            while (true) {
                String headerKey = urlConnection.getHeaderFieldKey(headerIndex);
                if (headerKey == null) {
                    break;
                }
                String headerValue = urlConnection.getHeaderField(headerIndex);
                if (headerValue == null) {
                    break;
                }
                if (headerIndex > 0) {
                    headerBuffer.append("\n");
                }
                headerBuffer.append(headerKey + ": " + headerValue);
                headerIndex++;
            }
            String targetHeader = headerBuffer.toString();
            nativeFillHeaderField(workerId, sessionId, responseCode, targetHeader);

            // Error statuses are stored as the result code and the body is not read; lower
            // statuses proceed to download.
            if (responseCode >= 400) {
                result.resultCode = responseCode;
            } else {
                in = urlConnection.getInputStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                int bufferLength;

                // The file holds only the range, so it is sized to end minus start plus one and
                // written at offsets relative to the range start.
                raf = new RandomAccessFile(localFile, "rw");
                raf.setLength(range[1] - range[0] + 1);
                if (bytesTransfer > 0) {
                    raf.seek(bytesTransfer);
                }

                // Counts bytes already covered by the last checkpoint, so checkpoints fire after
                // each span of more than one mebibyte since then.
                long uncheckpointedBytesTransfered = bytesTransfer;
                while ((bufferLength = in.read(buffer)) != -1) {
                    // When isStopped() returns true the loop leaves with -2, and the final sync below
                    // still saves how far it got.
                    if (isStopped()) {
                        result.resultCode = -2;
                        nativeLog(String.format("[Worker %d][Thread %d] Work is stopped",
                                workerId, Thread.currentThread().getId()));
                        break;
                    }

                    raf.write(buffer, 0, bufferLength);
                    bytesTransfer += bufferLength;

                    if (bytesTransfer - uncheckpointedBytesTransfered > kOneMegaByte) {
                        raf.getFD().sync();

                        // checkpoint
                        writeProgressRecord(bytesTransfer, localProgressRecordFile);
                        uncheckpointedBytesTransfered = bytesTransfer;
                    }

                    // Reports the cumulative count, including bytes from earlier runs, after every
                    // read; the cellular check can end the loop with -3.
                    nativeUpdateWorkerDownloaded(workerId, sessionId, bytesTransfer);
                    if (!isDownloadAllowed(workerId)) {
                        result.resultCode = -3; // Blocked
                        break;
                    }
                }

                nativeLog(String.format("[Worker %d][Thread %d] Done writing %s Size:%s",
                        workerId, Thread.currentThread().getId(), localPath, bytesTransfer));

                // Only a natural end of stream sets success; a break leaves bufferLength
                // non-negative and keeps -2 or -3.
                if (bufferLength == -1) {
                    result.resultCode = 0; // Success
                }

                // Runs on success, stop and block alike, so a later run resumes from exactly the
                // bytes written.
                raf.getFD().sync();
                writeProgressRecord(bytesTransfer, localProgressRecordFile);
            }
        } catch (Exception e) {
            // A failure while some network is active is an error with its trace; with no network
            // it becomes -3 so the job is retried.
            if (getNetworkType() != 1) {
                String stackTrace = stackTraceToString(e);
                nativeLog(String.format("[Worker %d][Thread %d] === Java Exception ===\n",
                        workerId, Thread.currentThread().getId())
                        + stackTrace);
                result.resultCode = -1; // Unknown
                result.errorMessage = stackTrace;
            } else {
                result.resultCode = -3; // no active network, retry later
            }
        } finally {
            // Each null resource means that stage was never reached and is logged; close failures
            // replace errorMessage but keep resultCode.
            if (null != in) {
                try {
                    in.close();
                } catch (final IOException e) {
                    String stackTrace = stackTraceToString(e);
                    nativeLog(String.format("[Worker %d][Thread %d] === Java Exception ===\n",
                            workerId, Thread.currentThread().getId())
                            + stackTrace);
                    result.errorMessage = stackTrace;
                }
            } else {
                nativeLog(String.format("[Worker %d][Thread %d] Failed to read input stream %s",
                        workerId, Thread.currentThread().getId(), urlStr));
            }
            if (null != raf) {
                try {
                    raf.close();
                } catch (final IOException e) {
                    String stackTrace = stackTraceToString(e);
                    nativeLog(String.format("[Worker %d][Thread %d] === Java Exception ===\n",
                            workerId, Thread.currentThread().getId())
                            + stackTrace);
                    result.errorMessage = stackTrace;
                }
            } else {
                nativeLog(String.format("[Worker %d][Thread %d] Failed to create file %s",
                        workerId, Thread.currentThread().getId(), localPath));
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
            } else {
                nativeLog(String.format("[Worker %d][Thread %d] Failed to establish connection to %s",
                        workerId, Thread.currentThread().getId(), urlStr));
            }
        }
        nativeLog(String.format("[Worker %d][Thread %d] Download task returns %d",
                workerId, Thread.currentThread().getId(), result.resultCode));
        return result;
    }

    /**
     * Completes the given completer exactly once on every path, including early returns.
     */
    public static void runDownload(CDNIBackgroundDownloadWorker worker, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        // Take one permit from the shared rate limiter, sleeping until it is available
        rateLimiter.acquire();

        DownloadResult result = new DownloadResult();
        ListenableWorker.Result workerResult;

        HashMap<String, Object> outputParams = new HashMap<>();

        // Missing input leaves sessionId at 0, so this completes with a failure result and no output
        // data, skipping the download.
        if (worker.index == -1 || worker.sessionId == 0) {
            completer.set(ListenableWorker.Result.failure());
            return;
        }

        // Both values go into the output of every later path that attaches data, letting the
        // caller match the result to its part.
        outputParams.put("index", worker.index);
        outputParams.put("sessionId", worker.sessionId);

        try {
            result = worker.download(worker.index, worker.sessionId,
                    worker.targetFilePath, worker.downloadUrl, worker.range);

            // Keep the error text within 2048 characters
            if (result.errorMessage.length() > 2048) {
                result.errorMessage = result.errorMessage.substring(0, 2048);
            }
        } catch (java.lang.UnsatisfiedLinkError e) {
            outputParams.put("errorCode", -1);
            outputParams.put("exceptionString", "UnsatisfiedLinkError - Native functions are not registered");

            Data outputData = new Data(outputParams);
            Data.toByteArrayInternal(outputData);
            workerResult = ListenableWorker.Result.failure(outputData);
            completer.set(workerResult);

            e.printStackTrace();
            return;
        } catch (Exception e) {
            String stackTrace = stackTraceToString(e);
            nativeLog(String.format("[Worker %d][Thread %d] === Java Exception ===\n",
                    worker.index, Thread.currentThread().getId())
                    + stackTrace);

            outputParams.put("errorCode", result.resultCode);
            outputParams.put("exceptionString", result.errorMessage);

            Data outputData = new Data(outputParams);
            Data.toByteArrayInternal(outputData);
            workerResult = ListenableWorker.Result.failure(outputData);
            completer.set(workerResult);
            return;
        }

        // -3 becomes retry with no data, 0 becomes success with index and sessionId, and any other
        // code becomes failure with errorCode and exceptionString unless the worker is stopped,
        // which gives retry instead.
        if (result.resultCode == -3) {
            workerResult = ListenableWorker.Result.retry();
        } else if (result.resultCode == 0) {
            Data outputData = new Data(outputParams);
            Data.toByteArrayInternal(outputData);
            workerResult = ListenableWorker.Result.success(outputData);
        } else {
            if (worker.isStopped()) {
                workerResult = ListenableWorker.Result.retry();
                completer.set(workerResult);
                return;
            }
            outputParams.put("errorCode", result.resultCode);
            outputParams.put("exceptionString", result.errorMessage);

            Data outputData = new Data(outputParams);
            Data.toByteArrayInternal(outputData);
            workerResult = ListenableWorker.Result.failure(outputData);
        }
        completer.set(workerResult);
    }
}
