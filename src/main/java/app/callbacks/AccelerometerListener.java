/*
 * Stores the x-axis value of each gravity-sensor event in the activity's gravityX field, where
 * DisplayRotationListener reads it to pick a landscape side.
 */
package app.callbacks;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.bradaza.game.MainActivity;

public final class AccelerometerListener implements SensorEventListener {
  public final MainActivity activity;

  public AccelerometerListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public final void onSensorChanged(SensorEvent sensorEvent) {
    // Events from every other sensor type are ignored, and values[0] is the gravity component
    // along x.
    if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
      this.activity.gravityX = sensorEvent.values[0];
    }
  }
}
