// Stand-in for AndroidX's SupportSQLiteOpenHelper.Callback: the schema version and its creation.
package dbhelper;

import android.database.sqlite.SQLiteDatabase;

public abstract class OpenHelperCallback {
  public final int version;

  public OpenHelperCallback(int version) {
    this.version = version;
  }

  public abstract void onCreate(SQLiteDatabase db);

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
