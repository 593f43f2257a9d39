package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Content received by a view: its clip, source and flags. */
public interface ContentInfoSource {
  ContentInfo getContentInfo();

  /**
   * Raw int form of the flags, same values as the platform's ContentInfo.
   */
  int getFlagsValue();

  ClipData getClip();

  int getSource();
}
