// Stand-in for the media downloader's response and its log line.
package com.ss.mediakit.downloader;

public class AVMDLResponse {
  public final String url;
  public final int statusCode;

  public AVMDLResponse(String url, int statusCode) {
    this.url = url;
    this.statusCode = statusCode;
  }

  public static String b(AVMDLResponse response) {
    return "response " + response.statusCode + " for " + response.url;
  }
}
