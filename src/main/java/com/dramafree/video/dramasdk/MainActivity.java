package com.dramafree.video.dramasdk;

import android.app.Activity;
import android.os.Bundle;
import app.cache.ops.ShortPlayBridge;
import channel.MethodChannelBinding;
import com.bytedance.sdk.shortplay.api.PSSDK;
import drama.DramaFilter;
import engine.MessengerExecutor;
import messaging.StandardCodec;

/** The app's main screen, on which its Dart UI draws; that UI calls the app on CHANNEL. */
public class MainActivity extends Activity {
  public static final String CHANNEL = "com.dramafree.video/drama";
  /** What the Dart side sends its calls through. */
  public final MessengerExecutor messenger = new MessengerExecutor();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // The SDK is started before the language is applied and before the Dart side can make any call
    // on CHANNEL.
    PSSDK.init(getApplicationContext(), new PSSDK.Config());
    DramaFilter.applyLanguage(DramaFilter.currentLocale);
    // Calls arriving on CHANNEL go to a ShortPlayBridge that holds this activity.
    new MethodChannelBinding(messenger, CHANNEL, StandardCodec.INSTANCE)
        .setMethodCallHandler(new ShortPlayBridge(0, this));
  }
}
