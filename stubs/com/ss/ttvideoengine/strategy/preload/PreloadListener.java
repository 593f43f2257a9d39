// Stand-in for the video engine's preload result listener.
package com.ss.ttvideoengine.strategy.preload;

public interface PreloadListener {
  void onResult(int code, String message);
}
