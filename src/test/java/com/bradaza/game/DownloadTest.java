/*
 * Runs CDNIBackgroundDownloadWorker through WorkManager against a local HTTP server. The server
 * serves ranges of a 5000-byte pattern and records every Range header it gets. Each case enqueues
 * a job for bytes 1000..2999 at index 3. It waits until the job finishes or is sent back to
 * ENQUEUED after an attempt. It then checks the state, output data, requested ranges and file
 * contents.
 */
package com.bradaza.game;

import static com.bradaza.game.StartupTest.start;
import static com.bradaza.game.StartupTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.sun.net.httpserver.HttpServer;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The engine's part: it enqueues CDNIBackgroundDownloadWorker jobs with WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  /**
   * Byte i is i*7 truncated to a byte, so a misplaced range shows up as a content mismatch.
   */
  private final byte[] content = new byte[5000];
  /**
   * Holds Range headers in arrival order. An empty list means the worker made no request.
   */
  private final List<String> ranges = new ArrayList<>();
  private HttpServer server;
  private MainActivity activity;

  @Before
  public void serve() throws Exception {
    for (int i = 0; i < content.length; i++) {
      content[i] = (byte) (i * 7);
    }
    // Port 0 lets the system pick a free port, which run reads back when building the url.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/data.bin", exchange -> {
      String range = exchange.getRequestHeaders().getFirst("Range");
      ranges.add(range);
      // Parses bytes=a-b. The end is inclusive, hence the +1 below.
      String[] bounds = range.substring("bytes=".length()).split("-");
      byte[] body = Arrays.copyOfRange(content, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
      // Answers 206 with exactly the length of the slice.
      exchange.sendResponseHeaders(206, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    activity = start();
    // Jobs start on Wi-Fi, and the cellular case switches transport later.
    setTransport(NetworkCapabilities.TRANSPORT_WIFI);
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private void setTransport(int transport) {
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(transport);
    // Replaces the capabilities of the active network, so the worker's transport check sees the
    // chosen type.
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
  }

  private WorkInfo run(String path, File target, long sessionId) throws Exception {
    Data input = new Data.Builder()
        .putString("urlDownload", "http://127.0.0.1:" + server.getAddress().getPort() + path)
        .putString("targetFilePath", target.getPath())
        .putLongArray("range", new long[] {1000, 2999})
        .putInt("index", 3)
        .putLong("sessionId", sessionId)
        .build();
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CDNIBackgroundDownloadWorker.class).setInputData(input).build();
    WorkManager workManager = WorkManager.getInstance(activity);
    workManager.enqueue(request);
    UUID id = request.getId();
    // Done means finished, or attempted at least once and back in ENQUEUED, which is a retry.
    // Without the second case, a job that keeps retrying would never end the wait.
    waitFor(() -> {
      try {
        WorkInfo info = workManager.getWorkInfoById(id).get();
        return info.getState().isFinished() || info.getRunAttemptCount() > 0 && info.getState() == WorkInfo.State.ENQUEUED;
      } catch (Exception e) {
        // A failed lookup counts as not done, and waitFor polls again.
        return false;
      }
    });
    return workManager.getWorkInfoById(id).get();
  }

  @Test
  public void downloadResumesFromTheProgressRecord() throws Exception {
    File target = new File(activity.getFilesDir(), "part3.bin");
    // Preloads the first 400 bytes of the range plus a .prog record of 400, so the worker resumes
    // at 1000+400=1400.
    Files.write(target.toPath(), Arrays.copyOfRange(content, 1000, 1400));
    try (DataOutputStream record = new DataOutputStream(new FileOutputStream(target.getPath() + ".prog"))) {
      record.writeLong(400);
    }
    WorkInfo info = run("/data.bin", target, 77);
    assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
    assertEquals(3, info.getOutputData().getInt("index", -1));
    assertEquals(77, info.getOutputData().getLong("sessionId", 0));
    // Exactly one request is made, covering 1400 through the range end 2999.
    assertEquals(Arrays.asList("bytes=1400-2999"), ranges);
    assertArrayEquals(Arrays.copyOfRange(content, 1000, 3000), Files.readAllBytes(target.toPath()));
    // The record then holds the full 2000 bytes of 1000..2999.
    assertEquals(2000, CDNIBackgroundDownloadWorker.readProgressRecord(new File(target.getPath() + ".prog")));
  }

  @Test
  public void resultsForErrorStatusCellularAndMissingInput() throws Exception {
    // The server has no /none context, so it replies 404, and the worker fails with that value as
    // errorCode.
    WorkInfo missing = run("/none", new File(activity.getFilesDir(), "a.bin"), 404);
    assertEquals(WorkInfo.State.FAILED, missing.getState());
    assertEquals(404, missing.getOutputData().getInt("errorCode", 0));

    // Session id 0 makes the job fail with empty output data.
    WorkInfo noSession = run("/data.bin", new File(activity.getFilesDir(), "b.bin"), 0);
    assertEquals(WorkInfo.State.FAILED, noSession.getState());
    assertEquals(0, noSession.getOutputData().size());

    setTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    // On cellular the job goes back to ENQUEUED without sending a single request.
    WorkInfo blocked = run("/data.bin", new File(activity.getFilesDir(), "c.bin"), 5);
    assertEquals(WorkInfo.State.ENQUEUED, blocked.getState());
    assertEquals(0, ranges.size());
  }
}
