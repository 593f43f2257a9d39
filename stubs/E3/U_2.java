// Stand-in for the obfuscated request builder (~OkHttp Request.Builder).
package E3;

import l4.D_2;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class U_2 {
  private final Request.Builder builder = new Request.Builder();

  public void p(String url) {
    builder.url(url);
  }

  public void j(String method, RequestBody body) {
    builder.method(method, body);
  }

  public D_2 f() {
    return new D_2(builder.build());
  }
}
