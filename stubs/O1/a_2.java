// Stand-in for React Native's DefaultReactActivityDelegate (obfuscated O1.a_2).
package O1;

import com.facebook.react.ReactActivity;

import K1.j_2;

public class a_2 extends j_2 {
  /** Nothing is rendered here, so the Fabric flag changes nothing. */
  public a_2(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
