// Stand-in for AndroidX's FrameworkSQLiteOpenHelper: the platform SQLiteOpenHelper, optionally in the no-backup directory.
package androidx.sqlite.db.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;

/**
 * allowDataLossOnRecovery is ignored here, and a null name with the no-backup flag throws, where
 * AndroidX opens an in-memory database.
 */
public class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
  private final SQLiteOpenHelper delegate;

  public FrameworkSQLiteOpenHelper(Context context, String name, Callback callback,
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
