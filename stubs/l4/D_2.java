// Stand-in for the obfuscated HTTP request type (~OkHttp Request).
package l4;

import okhttp3.Request;

public final class D_2 {
  public final Request request;

  public D_2(Request request) {
    this.request = request;
  }
}
