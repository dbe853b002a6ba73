/*
 * Reads, writes and deletes work_data rows through the shared core database, mapping each row to a
 * WorkDataEntity.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.miraren.core.database.MirarenCoreDatabase;

import common.WorkDataEntity;

/** Stored work rows in the core database. */
public final class WorkDataRepository {
  private static WorkDataRepository instance;

  private final MirarenCoreDatabase database;

  public WorkDataRepository(Context context, int variant) {
    database = MirarenCoreDatabase.getInstance(context);
  }

  /**
   * Lazily creates one shared repository; any extra instance built with the public constructor
   * still uses the same database singleton.
   */
  public static synchronized WorkDataRepository getInstance(Context context) {
    if (instance == null) instance = new WorkDataRepository(context, 0);
    return instance;
  }

  public void insert(WorkDataEntity entity) {
    ContentValues values = new ContentValues();
    values.put("id", entity.id);
    values.put("notification", entity.notification);
    values.put("trigger", entity.trigger);
    values.put("with_alarm_manager", entity.withAlarmManager);
    // CONFLICT_REPLACE makes an insert with an existing id overwrite that row, so inserting also
    // updates stored work.
    database.getWritableDatabase()
        .insertWithOnConflict("work_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public WorkDataEntity getWorkDataById(String id) {
    try (Cursor cursor = database.getWritableDatabase().query("work_data",
        new String[] {"id", "notification", "trigger", "with_alarm_manager"}, "id = ?",
        new String[] {id}, null, null, null)) {
      // No matching row yields null rather than an exception.
      if (!cursor.moveToFirst()) return null;
      return new WorkDataEntity(cursor.getString(0), cursor.getBlob(1), cursor.getBlob(2),
          cursor.isNull(3) ? null : cursor.getInt(3) != 0);
    }
  }

  public void deleteById(String id) {
    // Deleting an id that has no row changes nothing.
    database.getWritableDatabase().delete("work_data", "id = ?", new String[] {id});
  }
}
