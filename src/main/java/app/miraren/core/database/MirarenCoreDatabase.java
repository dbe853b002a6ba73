/*
 * Lazily builds one process-wide database helper whose version-1 schema is the work_data table,
 * keyed by id, holding notification and trigger blobs and an alarm flag. The helper is created by
 * TaskDispatcher from the name and callback, and every caller shares the single instance.
 */
package app.miraren.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.miraren.bridge.TaskDispatcher;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

/** The library's database, in the no-backup directory: one table of stored work, and its executor. */
public final class MirarenCoreDatabase {
  /**
   * One thread, so database tasks queued here run one after another.
   */
  public static final ListeningExecutorService executor =
      MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

  static final String NAME = "miraren_core.db";
  private static MirarenCoreDatabase instance;

  private final SupportSQLiteOpenHelper openHelper;

  private MirarenCoreDatabase(Context context) {
    SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // with_alarm_manager is an INTEGER because SQLite has no boolean type; WorkDataRepository
        // maps it back, keeping NULL as null.
        db.execSQL("CREATE TABLE work_data (id TEXT PRIMARY KEY NOT NULL, notification BLOB,"
            + " trigger BLOB, with_alarm_manager INTEGER)");
      }
    };
    openHelper = new TaskDispatcher(0, context)
        .create(new SupportSQLiteOpenHelper.Configuration(NAME, callback));
  }

  public static synchronized MirarenCoreDatabase getInstance(Context context) {
    // synchronized with the null check yields a single instance; the application context keeps the
    // singleton from holding a shorter-lived Context.
    if (instance == null) instance = new MirarenCoreDatabase(context.getApplicationContext());
    return instance;
  }

  public SQLiteDatabase getWritableDatabase() {
    return openHelper.getWritableDatabase();
  }
}
