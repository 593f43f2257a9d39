// Stand-in for the video engine's error type: a code and a description.
package com.ss.ttvideoengine.utils;

public class Error {
  public final int code;
  public final String description;

  public Error(int code, String description) {
    this.code = code;
    this.description = description;
  }
}
