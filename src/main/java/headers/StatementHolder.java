package headers;

import android.database.sqlite.SQLiteStatement;
import headerstore.HeaderDbHelper;

/** The header table's insert statement, compiled on first use and kept. */
public class StatementHolder {
  public final HeaderDbHelper dbHelper;
  /**
   * Null until first compiled; after that, every insert reuses it.
   */
  public SQLiteStatement insertStatement;

  public StatementHolder(HeaderDbHelper dbHelper) {
    this.dbHelper = dbHelper;
  }
}
