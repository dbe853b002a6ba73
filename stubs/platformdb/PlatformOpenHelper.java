// Stand-in for AndroidX's FrameworkSQLiteOpenHelper: the platform SQLiteOpenHelper, optionally in the no-backup directory.
package platformdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dbhelper.OpenHelperCallback;

import java.io.File;

import sqlite.OpenHelper;

public class PlatformOpenHelper implements OpenHelper {
  private final SQLiteOpenHelper delegate;

  public PlatformOpenHelper(Context context, String name, OpenHelperCallback callback,
      boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
    String path = useNoBackupDirectory ? new File(context.getNoBackupFilesDir(), name).getPath() : name;
    delegate = new SQLiteOpenHelper(context, path, null, callback.version) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        callback.onCreate(db);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(db, oldVersion, newVersion);
      }
    };
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    return delegate.getWritableDatabase();
  }
}
