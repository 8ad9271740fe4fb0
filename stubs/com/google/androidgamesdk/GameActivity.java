/*
 * Stand-in for the Android Games SDK's GameActivity (androidx.games:games-activity, not served
 * here). It is a plain Activity whose content is one input-enabled SurfaceView, which is all the
 * game shell uses of it; the native engine that the real class drives is not rebuilt.
 */
package com.google.androidgamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

public class GameActivity extends Activity {
  protected InputEnabledSurfaceView mSurfaceView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSurfaceView = new InputEnabledSurfaceView(this);
    setContentView(mSurfaceView);
  }

  public static class InputEnabledSurfaceView extends SurfaceView {
    public InputEnabledSurfaceView(Context context) {
      super(context);
    }
  }
}
