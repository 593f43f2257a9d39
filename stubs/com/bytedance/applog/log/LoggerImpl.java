// Stand-in for the analytics SDK's logger: "{}" placeholders filled in order, written to logcat.
package com.bytedance.applog.log;

import android.util.Log;
import java.util.regex.Matcher;

public class LoggerImpl {
  private static final LoggerImpl GLOBAL = new LoggerImpl();

  public static LoggerImpl global() {
    return GLOBAL;
  }

  public void debug(int category, String format, Object... args) {
    Log.d("AppLog", format(format, args));
  }

  public void error(String format, Throwable error, Object... args) {
    Log.e("AppLog", format(format, args), error);
  }

  private static String format(String format, Object[] args) {
    for (Object arg : args) format = format.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(arg)));
    return format;
  }
}
