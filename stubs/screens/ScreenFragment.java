// Stand-in for react-native-screens' fragment with a search bar close listener and a back callback.
package screens;

import widget.CloseListener;

public class ScreenFragment {
  public CloseListener closeListener;
  public final BackCallback backCallback = new BackCallback();
}
