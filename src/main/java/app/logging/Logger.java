package app.logging;

import android.util.Log;

/**
 * A simple logging for TransportRuntime.
 *
 * <p>This class is a simple wrapper around {@link Log} so that all TransportRuntime logging is
 * prefixed with {@code TransportRuntime.}.
 */
public final class Logger {

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private Logger() {}

  public static void debug(String tag, String message) {
    Log.d(logTag(tag), message);
  }

  /**
   * String.format runs before Log.d, so formatting cost is paid even when debug output is
   * filtered, and a missing argument throws.
   */
  public static void debugWithArg(String tag, String format, Object arg) {
    Log.d(logTag(tag), String.format(format, arg));
  }

  public static void debugWithTwoArgs(String tag, String format, Object arg1, Object arg2) {
    Log.d(logTag(tag), String.format(format, arg1, arg2));
  }

  public static void debugArgs(String tag, String format, Object... args) {
    Log.d(logTag(tag), String.format(format, args));
  }

  public static void error(String tag, String message, Throwable ex) {
    Log.e(logTag(tag), message, ex);
  }

  public static void info(String tag, String message) {
    Log.i(logTag(tag), message);
  }

  public static void warning(String tag, String format, Object arg) {
    Log.w(logTag(tag), String.format(format, arg));
  }

  /**
   * A null tag becomes "TransportRuntime.null" through string concatenation.
   */
  private static String logTag(String tag) {
    return "TransportRuntime." + tag;
  }
}
