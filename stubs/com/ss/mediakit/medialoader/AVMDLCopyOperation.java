// Stand-in for the media loader's copy of cached video data to a file.
package com.ss.mediakit.medialoader;

public class AVMDLCopyOperation {
  public final String key;
  public final String destPath;

  public AVMDLCopyOperation(String key, String destPath) {
    this.key = key;
    this.destPath = destPath;
  }
}
