package com.dramafree.video.dramasdk;

import android.app.Activity;

/** The launcher screen; it moves on to MainActivity. */
public class SplashActivity extends Activity {
  public static int splashState;
}
