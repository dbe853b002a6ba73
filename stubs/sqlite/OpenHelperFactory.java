// Stand-in for AndroidX's SupportSQLiteOpenHelper.Factory.
package sqlite;

public interface OpenHelperFactory {
  OpenHelper create(OpenHelperConfig configuration);
}
