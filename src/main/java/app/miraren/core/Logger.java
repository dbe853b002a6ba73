package app.miraren.core;

import android.util.Log;

/** The library's log: every line goes under one tag, with the caller's tag in front of the message. */
public final class Logger {
  private static final String TAG = "MIRAREN";

  private Logger() {}

  public static void v(String tag, String message) {
    Log.v(TAG, "(" + tag + "): " + message);
  }

  public static void d(String tag, String message) {
    Log.d(TAG, "(" + tag + "): " + message);
  }

  public static void w(String tag, String message) {
    Log.w(TAG, "(" + tag + "): " + message);
  }

  public static void e(String tag, String message) {
    Log.e(TAG, "(" + tag + "): " + message);
  }

  public static void e(String tag, String message, Exception e) {
    Log.e(TAG, "(" + tag + "): " + message, e);
  }
}
