// Stand-in for AndroidX's SupportSQLiteOpenHelper.Configuration: the database name and its callback.
package sqlite;

public class OpenHelperConfig {
  public final Object name;
  public final Object callback;

  public OpenHelperConfig(String name, Object callback) {
    this.name = name;
    this.callback = callback;
  }
}
