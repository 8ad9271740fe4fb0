package watchdog;

import android.os.Handler;
import android.os.Looper;

import com.bradaza.anr.ANRError;

import java.util.ArrayList;

/**
 * Posts a tick to the main thread and checks after timeoutMillis that it ran. A tick still pending
 * then is reported once to every listener as an ANRError. Callers add and remove listeners while
 * holding the monitor's lock.
 */
public class AnrMonitor extends Thread {
  public interface AnrListener {
    void onAnr(ANRError anrError);
  }

  public final ArrayList<AnrListener> listeners = new ArrayList<>();
  public final long timeoutMillis;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile boolean ticked;

  public AnrMonitor(long timeoutMillis) {
    super("AnrMonitor");
    setDaemon(true);
    this.timeoutMillis = timeoutMillis;
  }

  @Override
  public void run() {
    while (!isInterrupted()) {
      ticked = false;
      mainHandler.post(() -> ticked = true);
      try {
        Thread.sleep(timeoutMillis);
      } catch (InterruptedException e) {
        return;
      }
      if (!ticked) {
        report(new ANRError(timeoutMillis, Looper.getMainLooper().getThread().getStackTrace()));
      }
    }
  }

  public void report(ANRError error) {
    ArrayList<AnrListener> copy;
    synchronized (this) {
      copy = new ArrayList<>(listeners);
    }
    for (AnrListener listener : copy) {
      listener.onAnr(error);
    }
  }
}
