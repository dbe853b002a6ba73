// Stand-in for AndroidX's OnBackPressedCallback as react-native-screens holds it: enabled, and its registration.
package screens;

public class BackCallback {
  public boolean enabled = true;
  public final CallbackRegistration registration = new CallbackRegistration();
}
