package support;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import handles.ConsumerHandle;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A device with a hinge angle sensor is foldable. While started, the tracker holds a consumer
 * handle on that sensor in the adapter's map, which onStop cancels and removes under the lock.
 */
public final class FoldableTracker {
  public static final class LayoutInfoAdapter {
    public final ReentrantLock lock = new ReentrantLock();
    public final HashMap<Object, ConsumerHandle> consumerHandles = new HashMap<>();
  }

  public boolean isFoldable;
  public LayoutInfoAdapter layoutInfoAdapter;
  private SensorManager sensorManager;
  private Sensor hinge;

  public void attach(Activity activity) {
    sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    hinge = sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE);
    isFoldable = hinge != null;
    layoutInfoAdapter = new LayoutInfoAdapter();
  }

  public void start() {
    if (layoutInfoAdapter == null || hinge == null) {
      return;
    }
    layoutInfoAdapter.lock.lock();
    try {
      if (!layoutInfoAdapter.consumerHandles.containsKey(this)) {
        layoutInfoAdapter.consumerHandles.put(this, new ConsumerHandle(sensorManager, hinge));
      }
    } finally {
      layoutInfoAdapter.lock.unlock();
    }
  }
}
