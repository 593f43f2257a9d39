// Stand-in for the image library's request manager (obfuscated) and the lifecycle it listens to (c).
package com.bumptech.glide;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class l_2 {
  public static class Lifecycle {
    public final Set<l_2> listeners = new CopyOnWriteArraySet<>();

    public void o(l_2 listener) {
      listeners.add(listener);
    }
  }

  public final Lifecycle c;

  public l_2(Lifecycle c) {
    this.c = c;
  }
}
