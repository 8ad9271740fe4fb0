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
import androidx.core.app.s_2;
import androidx.fragment.app.o_2;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import bo.app.p7;

import com.bradaza.game.R;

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

import l4.d_2;
import l4.e;
import l4.g_2;

public class CDNIBackgroundDownloadWorker extends ListenableWorker {
    /**
     * Shared by every worker instance, so the one-per-second pacing in runDownload applies across
     * all concurrent downloads, not per worker.
     */
    public static final g_2.a_2 rateLimiter;
    /**
     * Because the queue is unbounded, ThreadPoolExecutor queues extra tasks rather than starting
     * threads beyond the two core ones, and AbortPolicy only rejects after shutdown.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    static {
        e ticker = new e();
        e ticker2 = ticker;
        Double permitsPerSecond = Double.valueOf(1.0);
        g_2.a_2 create = new g_2.a_2(ticker2);

        // Only a NaN rate is rejected here; the constant 1.0 passes.
        if (!(!permitsPerSecond.isNaN())) {
            throw new IllegalArgumentException("rate must be positive");
        } else {
            // Under the lock from a(), b is called with the current tick before the rate changes;
            // e becomes 1,000,000 / 1.0 = 1,000,000 microseconds per permit.
            synchronized (create.a()) {
                create.b(ticker.a());
                create.e = TimeUnit.SECONDS.toMicros(1) / permitsPerSecond;
                double d = create.d;
                create.d = permitsPerSecond;
                // c takes the new d when the old d was infinite, is rescaled by new over old d
                // otherwise, and becomes 0 when the old d was 0.
                if (d == Double.POSITIVE_INFINITY) {
                    create.c = create.d;
                } else {
                    create.c = d != 0.0 ? (create.c * create.d) / d : 0.0;
                }
            }
            rateLimiter = create;
        }
    }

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

        androidx.work.b_2 inputData = workerParams.b;
        if (inputData != null) {
            downloadUrl = inputData.c("urlDownload");
            targetFilePath = inputData.c("targetFilePath");

            Object rangeParam = inputData.a.get("range");
            if (rangeParam instanceof Long[]) {
                Long[] rangeParams = (Long[]) rangeParam;
                range = new long[rangeParams.length];
                for (int i = 0; i < rangeParams.length; ++i) {
                    range[i] = rangeParams[i];
                }
            }
            index = inputData.b("index");

            Object sessionIdParam = inputData.a.get("sessionId");
            if (sessionIdParam instanceof Long) {
                sessionId = (long) sessionIdParam;
            }
        }
    }

    @NonNull
    @Override
    public final d_2<ListenableWorker.a_2> g() {
        // Repeated createNotificationChannel calls with the same id don't add a second channel, so
        // doing this on every start is harmless.
        String channelId = b.getResources().getString(R.string.notification_channel_id_install);
        String channelName = b.getResources().getString(R.string.notification_channel_name_install);
        String channelDescription = b.getResources().getString(R.string.notification_channel_desc_install);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = (NotificationManager) b.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        return p.b_2.a(new p7(1, this));
    }

    @NonNull
    @Override
    public final d_2<k1.e> a() {
        return p.b_2.a(new androidx.core.app.c_2(1, this));
    }

    @NonNull
    public final k1.e createForegroundInfo() {
        Context context = b;
        String channelId = context.getString(R.string.notification_channel_id_install);
        String channelDescription = context.getString(R.string.notification_channel_desc_install);
        s_2 builder = new s_2(context, channelId);
        builder.d(channelDescription);
        builder.c("Downloading Data...");
        Notification notification = builder.y;
        notification.tickerText = s_2.b(channelDescription);
        notification.icon = R.mipmap.ic_launcher;
        builder.f(2, true);
        builder.z = true;
        Notification builtNotification = builder.a();
        return new k1.e(0, 0, builtNotification);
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
        ConnectivityManager cm = (ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE);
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
            try (k4.c_2 dos = new k4.c_2(fos)) {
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
            try (k4.b_2 dis = new k4.b_2(fis)) {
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

        String localProgressRecordPath = o_2.f(localPath, ".prog");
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
                    // When d() returns true the loop leaves with -2, and the final sync below
                    // still saves how far it got.
                    if (d()) {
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
                        writeProgressRecord(uncheckpointedBytesTransfered, localProgressRecordFile);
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
    public static void runDownload(CDNIBackgroundDownloadWorker worker, p.b_2.a_2 completer) {
        g_2.a_2 limiter = rateLimiter;

        // Take one permit from the shared rate limiter, sleeping until it is available
        long sleepMicros;
        // Reserves a permit: the caller sleeps until the old f, while this request's cost is added
        // to f for the next caller. With no stored permits and e of 1,000,000, f moves one second
        // ahead.
        synchronized (limiter.a()) {
            long nowMicros = limiter.a.a();
            limiter.b(nowMicros);
            long momentAvailable = limiter.f;
            double requiredPermits = 1;
            double storedPermitsToSpend = Math.min(requiredPermits, limiter.c);
            double storedPermits = limiter.c;
            long waitMicros = (long) (limiter.e * (requiredPermits - storedPermitsToSpend));
            long nextFreeTicketMicros = limiter.f;
            long sum = nextFreeTicketMicros + waitMicros;
            // saturating addition
            boolean overflow = (waitMicros ^ nextFreeTicketMicros) >= 0 && (nextFreeTicketMicros ^ sum) < 0;
            limiter.f = overflow ? ((sum >>> 63) ^ 1L) + Long.MAX_VALUE : sum;
            limiter.c = storedPermits - storedPermitsToSpend;
            sleepMicros = Math.max(momentAvailable - nowMicros, 0L);
        }
        // The wait happens after the lock is released, so other workers can reserve their own
        // later slots meanwhile.
        limiter.a.b(sleepMicros);

        DownloadResult result = new DownloadResult();
        ListenableWorker.a_2 workerResult;

        HashMap<String, Object> outputParams = new HashMap<>();

        // Missing input leaves sessionId at 0, so this completes with an a_3 result and no output
        // data, skipping the download.
        if (worker.index == -1 || worker.sessionId == 0) {
            completer.a(new ListenableWorker.a_2.a_3());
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

            androidx.work.b_2 outputData = new androidx.work.b_2(outputParams);
            androidx.work.b_2.d(outputData);
            workerResult = new ListenableWorker.a_2.a_3(outputData);
            completer.a(workerResult);

            e.printStackTrace();
            return;
        } catch (Exception e) {
            String stackTrace = stackTraceToString(e);
            nativeLog(String.format("[Worker %d][Thread %d] === Java Exception ===\n",
                    worker.index, Thread.currentThread().getId())
                    + stackTrace);

            outputParams.put("errorCode", result.resultCode);
            outputParams.put("exceptionString", result.errorMessage);

            androidx.work.b_2 outputData = new androidx.work.b_2(outputParams);
            androidx.work.b_2.d(outputData);
            workerResult = new ListenableWorker.a_2.a_3(outputData);
            completer.a(workerResult);
            return;
        }

        // -3 becomes b_2 with no data, 0 becomes c_2 with index and sessionId, and any other code
        // becomes a_3 with errorCode and exceptionString unless worker.d is set, which gives b_2
        // instead.
        if (result.resultCode == -3) {
            workerResult = new ListenableWorker.a_2.b_2();
        } else if (result.resultCode == 0) {
            androidx.work.b_2 outputData = new androidx.work.b_2(outputParams);
            androidx.work.b_2.d(outputData);
            workerResult = new ListenableWorker.a_2.c_2(outputData);
        } else {
            if (worker.d) {
                workerResult = new ListenableWorker.a_2.b_2();
                completer.a(workerResult);
                return;
            }
            outputParams.put("errorCode", result.resultCode);
            outputParams.put("exceptionString", result.errorMessage);

            androidx.work.b_2 outputData = new androidx.work.b_2(outputParams);
            androidx.work.b_2.d(outputData);
            workerResult = new ListenableWorker.a_2.a_3(outputData);
        }
        completer.a(workerResult);
    }
}
