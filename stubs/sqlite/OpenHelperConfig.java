// Stand-in for AndroidX's SupportSQLiteOpenHelper.Configuration: the database name and its callback.
package sqlite;

import dbhelper.OpenHelperCallback;

public class OpenHelperConfig {
  public final String name;
  public final OpenHelperCallback callback;

  public OpenHelperConfig(String name, OpenHelperCallback callback) {
    this.name = name;
    this.callback = callback;
  }
}
