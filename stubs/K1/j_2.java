// Stand-in for React Native's ReactActivityDelegate (obfuscated K1.j_2): gets the host from the ReactApplication and starts it.
package K1;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

public class j_2 {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactInstanceManager mReactInstanceManager;

  public j_2(Activity activity, String mainComponentName) {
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
    x_2 host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    mReactInstanceManager = host.getReactInstanceManager();
    // The root view that the JavaScript side would render mMainComponentName into.
    FrameLayout rootView = new FrameLayout(mActivity);
    rootView.setTag(mMainComponentName);
    mActivity.setContentView(rootView);
  }
}
