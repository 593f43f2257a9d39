// Stand-in for the video engine's implementation class and its surface accessor.
package com.ss.ttvideoengine;

import android.view.Surface;
import com.ss.texturerender.VideoSurface;

public class TTVideoEngineImpl extends TTVideoEngine {
  /** Hands the surface that the render view set on to the engine; 0 = taken. */
  public static int f(TTVideoEngineImpl engine, VideoSurface videoSurface, Surface surface) {
    engine.setSurface(surface);
    return 0;
  }
}
