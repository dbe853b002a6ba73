// Stand-in for react-native-screens' object that holds a view tag e.
package screens;

public class ScreenModule {
  public final int e;

  public ScreenModule(int e) {
    this.e = e;
  }
}
