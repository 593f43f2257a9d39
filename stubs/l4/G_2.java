// Stand-in for the obfuscated HTTP response type (~OkHttp Response): its status and headers.
package l4;

import okhttp3.Headers;

public final class G_2 {
  public final int code;
  public final Headers headers;

  public G_2(int code, Headers headers) {
    this.code = code;
    this.headers = headers;
  }

  /** The header's value, or null. */
  public static String a(G_2 response, String name) {
    return response == null ? null : response.headers.get(name);
  }
}
