// Stand-in for the video engine's render surface type.
package com.ss.texturerender;

import android.view.Surface;

public class VideoSurface {
  public interface OnSetSurfaceListener {
    int onSetSurface(VideoSurface videoSurface, Surface surface);
  }
}
