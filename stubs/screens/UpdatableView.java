// Stand-in for react-native-screens' view that refreshes itself on update().
package screens;

public interface UpdatableView {
  void update();
}
