package content;

import android.content.ClipDescription;
import android.net.Uri;

/** Describes content that the keyboard commits: where it is and what it is. */
public interface ContentInfoSource {
  void requestPermission();

  /** The platform object that stands for the content. */
  Object unwrap();

  /**
   * The content's MIME types and label, as the platform describes them.
   */
  ClipDescription getDescription();

  Uri contentUri();

  Uri linkUri();
}
