package headerstore;

import android.content.Context;

/** The video proxy's header store. */
public class HeaderStore {
  public final HeaderDbHelper helper;

  public HeaderStore(Context context) {
    // Every store opens the same database file.
    this.helper = new HeaderDbHelper(context, "video_http_header.db");
  }
}
