// Stand-in for the obfuscated HTTP client (~OkHttpClient): b(request) makes a call, a(callback) enqueues it.
package l4;

import okhttp3.Callback;
import okhttp3.OkHttpClient;

public final class HttpClient {
  private final OkHttpClient client;

  public HttpClient(OkHttpClient client) {
    this.client = client;
  }

  public Call b(D_2 request) {
    return new Call(client.newCall(request.request));
  }

  public static final class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
      this.call = call;
    }

    public void a(Callback callback) {
      call.enqueue(callback);
    }
  }
}
