// Stand-in for React Native's ReactActivityDelegate: gets the host from the ReactApplication and starts it.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;


public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactInstanceManager mReactInstanceManager;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public ReactInstanceManager getReactInstanceManager() {
    return mReactInstanceManager;
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    mReactInstanceManager = host.getReactInstanceManager();
    // The root view that the JavaScript side would render mMainComponentName into.
    FrameLayout rootView = new FrameLayout(mActivity);
    rootView.setTag(mMainComponentName);
    mActivity.setContentView(rootView);
  }
}
