// Stand-in for the Glide image library: loads one image over HTTP off the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public final class Glide {
  private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();
  private String url;
  private Drawable error;
  private Drawable placeholder;

  /**
   * The context is ignored, so unlike Glide, loads are not tied to a lifecycle and nothing cancels
   * them.
   */
  public static Glide with(Context context) {
    return new Glide();
  }

  public Glide load(String url) {
    this.url = url;
    return this;
  }

  public Glide error(Drawable drawable) {
    error = drawable;
    return this;
  }

  public Glide placeholder(Drawable drawable) {
    placeholder = drawable;
    return this;
  }

  /** Shows the placeholder, then the image, or the error drawable when it cannot be had. */
  public void into(ImageView view) {
    view.setImageDrawable(placeholder);
    TARGETS.put(view, url);
    Handler main = new Handler(Looper.getMainLooper());
    // Unlike Glide, nothing is cached or resized here, so each into() downloads and decodes the
    // whole image again.
    new Thread(() -> {
      Bitmap bitmap = null;
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try (InputStream in = connection.getInputStream()) {
          bitmap = BitmapFactory.decodeStream(in);
        } finally {
          connection.disconnect();
        }
      } catch (IOException | RuntimeException ignored) {
      }
      Bitmap image = bitmap;
      main.post(() -> {
        if (!url.equals(TARGETS.get(view))) return;
        if (image != null) view.setImageBitmap(image);
        else view.setImageDrawable(error);
      });
    }, "image-load").start();
  }
}
