/*
 * Shows the splash layout and posts a TaskRunner of kind 19 for this activity to the main thread,
 * to run after 1500 ms.
 */
package com.dramafree.video.dramasdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.task.TaskRunner;

/** The launcher screen; it moves on to MainActivity. */
public class SplashActivity extends Activity {
  static final long SPLASH_MS = 1500;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner(19, this), SPLASH_MS);
  }
}
