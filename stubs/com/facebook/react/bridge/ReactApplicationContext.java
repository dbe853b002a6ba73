// Stand-in for React Native's ReactApplicationContext: the application-wide ReactContext.
package com.facebook.react.bridge;

import android.content.Context;

import java.util.ArrayList;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context base) {
    super(base, new ArrayList<>());
  }
}
