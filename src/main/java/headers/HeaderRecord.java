/*
 * Immutable holder of one header row; its five fields match, in name and order, the columns that
 * HeaderDbHelper creates in video_http_header_t.
 */
package headers;

/** One row of the header table. */
public class HeaderRecord {
  public final String key;
  public final String mime;
  public final long contentLength;
  public final long flag;
  public final String extra;

  public HeaderRecord(String key, String mime, long contentLength, long flag, String extra) {
    this.key = key;
    this.mime = mime;
    this.contentLength = contentLength;
    this.flag = flag;
    this.extra = extra;
  }
}
