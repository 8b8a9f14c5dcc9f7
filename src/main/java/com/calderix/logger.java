package com.calderix;

import android.util.Log;

/**
 * The runtime's log: every line goes to android.util.Log under one tag.
 */
public class logger {
  private static final String TAG = "calderix";

  public static void log(String message) {
    Log.i(TAG, message);
  }

  public static void log(String message, Exception e) {
    Log.e(TAG, message, e);
  }
}
