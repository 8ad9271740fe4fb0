/*
 * Registers itself with the sensor manager when constructed and keeps the latest hinge angle
 * reading until cancel unregisters it.
 */
package handles;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A live subscription to the hinge angle sensor; cancel ends it.
 */
public final class ConsumerHandle implements SensorEventListener {
  public final SensorManager sensorManager;
  /**
   * -1 means no reading has arrived yet; the sensor reports degrees from 0 to 360.
   */
  public float hingeAngle = -1.0f;

  public ConsumerHandle(SensorManager sensorManager, Sensor sensor) {
    this.sensorManager = sensorManager;
    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  /**
   * cause is ignored.
   */
  public void cancel(Object cause) {
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    hingeAngle = event.values[0];
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
