// Stand-in for react-native-screens' fragment with a search bar close listener and a back callback.
package screens;

import androidx.appcompat.widget.SearchView;

public class ScreenFragment {
  public SearchView.OnCloseListener closeListener;
  public final BackCallback backCallback = new BackCallback();
}
