// Stand-in for the video engine's preload strategy manager: it keeps the last preload result.
package com.ss.ttvideoengine.strategy;

public class StrategyManager1 {
  public int lastCode;
  public String lastMessage;

  public static void a(StrategyManager1 manager, int code, String message) {
    manager.lastCode = code;
    manager.lastMessage = message;
  }
}
