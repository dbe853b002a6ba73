package com.rallavia.diary;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  public String getMainComponentName() {
    // Must equal the name under which the JS bundle registers its root component.
    return "RallaVia";
  }

  /**
   * Returns the instance of the activity delegate. There the RootView is created and
   * you can specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
   * (Paper).
   */
  @Override
  public ReactActivityDelegate createReactActivityDelegate() {
    // The third argument carries the Fabric flag from DefaultNewArchitectureEntryPoint.
    return new DefaultReactActivityDelegate(
        this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }
}
