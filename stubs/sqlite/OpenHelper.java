// Stand-in for AndroidX's SupportSQLiteOpenHelper, over the platform SQLiteDatabase.
package sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface OpenHelper {
  SQLiteDatabase getWritableDatabase();
}
