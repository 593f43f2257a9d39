// Stand-in for the ad SDK's video player interface (obfuscated names): position, playing, duration, finished.
package com.bytedance.sdk.openadsdk.core.pr.Vqm;

public interface SX {
  long FoO();

  boolean xa();

  long CN();

  boolean rdk();
}
