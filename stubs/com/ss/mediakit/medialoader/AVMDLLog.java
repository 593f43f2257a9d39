// Stand-in for the media loader's log, whose messages are built on demand.
package com.ss.mediakit.medialoader;

public class AVMDLLog {
  public interface LogMessageSupplier {
    String get();
  }
}
