package com.dramafree.video.dramasdk;

import android.app.Activity;

/** The app's main screen, on which its Dart UI draws. */
public class MainActivity extends Activity {
}
