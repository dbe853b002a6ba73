// Stand-in for AndroidX's SupportSQLiteOpenHelper, its Factory, Configuration and Callback, over the platform SQLiteDatabase.
package androidx.sqlite.db;

import android.database.sqlite.SQLiteDatabase;

public interface SupportSQLiteOpenHelper {
  SQLiteDatabase getWritableDatabase();

  interface Factory {
    SupportSQLiteOpenHelper create(Configuration configuration);
  }

  /** The database name and its callback. */
  final class Configuration {
    public final String name;
    public final Callback callback;

    public Configuration(String name, Callback callback) {
      this.name = name;
      this.callback = callback;
    }
  }

  /** The schema version and its creation. */
  abstract class Callback {
    public final int version;

    public Callback(int version) {
      this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  }
}
