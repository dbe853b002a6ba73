// Stand-in for react-native-screens' search bar, closed through handleClose.
package screens;

public class SearchBarController {
  public boolean open = true;

  public static void handleClose(SearchBarController searchBar) {
    searchBar.open = false;
  }
}
