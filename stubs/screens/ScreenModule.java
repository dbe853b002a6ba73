// Stand-in for react-native-screens' object that holds a view tag.
package screens;

public class ScreenModule {
  public final int viewTag;

  public ScreenModule(int viewTag) {
    this.viewTag = viewTag;
  }
}
