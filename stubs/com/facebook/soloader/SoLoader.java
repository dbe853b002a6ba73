// Stand-in for Facebook's SoLoader: there is no native code here, so init only records the call.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {
  /** The external .so mapping, written before init. */
  public static Object externalSoMapping;

  private static Context sContext;

  public static synchronized void init(Context context, int flags) throws IOException {
    sContext = context;
  }

  public static synchronized boolean isInitialized() {
    return sContext != null;
  }
}
