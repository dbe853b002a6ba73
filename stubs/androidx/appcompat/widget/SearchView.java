// Stand-in for AndroidX's SearchView: only its close listener, as react-native-screens uses it.
package androidx.appcompat.widget;

public class SearchView {
  public interface OnCloseListener {
    boolean onClose();
  }
}
