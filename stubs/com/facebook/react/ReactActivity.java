// Stand-in for React Native's ReactActivity: an Activity that hands its life cycle to a ReactActivityDelegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import K1.j_2;

public abstract class ReactActivity extends Activity {
  private final j_2 mDelegate;

  protected ReactActivity() {
    mDelegate = createReactActivityDelegate();
  }

  protected abstract j_2 createReactActivityDelegate();

  public j_2 getReactActivityDelegate() {
    return mDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDelegate.onCreate(savedInstanceState);
  }
}
