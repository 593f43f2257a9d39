// Stand-in for an obfuscated helper of the image library: wraps one reply value in a list.
package com.bumptech.glide;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
  private d_2() {}

  public static List<Object> o(Object value) {
    List<Object> list = new ArrayList<>(1);
    list.add(value);
    return list;
  }
}
