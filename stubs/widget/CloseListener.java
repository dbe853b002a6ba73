// Stand-in for SearchView.OnCloseListener as react-native-screens uses it.
package widget;

public interface CloseListener {
  boolean onClose();
}
