package com.dramafree.video.dramasdk;

import android.app.Activity;
import android.view.View;
import java.util.ArrayList;

/** Plays the episodes of one short play. */
public class DramaPlayActivity extends Activity {
  public boolean autoImmersiveEnabled = true;
  public boolean immersive;
  public final ArrayList<View> controlViews = new ArrayList<>();

  public void hideSystemBars() {
  }
}
