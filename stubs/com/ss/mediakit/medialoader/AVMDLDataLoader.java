// Stand-in for the media loader: the log line of a copy operation.
package com.ss.mediakit.medialoader;

public class AVMDLDataLoader {
  public static String a(AVMDLCopyOperation operation) {
    return "copy " + operation.key + " to " + operation.destPath;
  }
}
