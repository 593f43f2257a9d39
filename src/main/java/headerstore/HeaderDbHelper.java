/*
 * Opens the named SQLite database at schema version 1 and, when it is first created, makes the one
 * header table with text key, mime and extra columns and integer length and flag columns.
 */
package headerstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database of the video proxy's cached response headers (table video_http_header_t). */
public class HeaderDbHelper extends SQLiteOpenHelper {
  public HeaderDbHelper(Context context, String name) {
    super(context, name, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // IF NOT EXISTS lets this run without failing when the table is already there.
    db.execSQL("CREATE TABLE IF NOT EXISTS video_http_header_t (key TEXT, mime TEXT, "
        + "contentLength INTEGER, flag INTEGER, extra TEXT)");
  }

  /**
   * The schema has no other version, so an upgrade leaves the table as it is.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
