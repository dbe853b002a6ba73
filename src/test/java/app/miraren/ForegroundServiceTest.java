/*
 * Robolectric checks for two pieces reached from outside the app's own classes: a foreground
 * service started from an intent that carries a notification, an id and a hash code, and the
 * database open-helper factory reached through TaskDispatcher. The first test installs a handler
 * with Miraren.setEventHandler that keeps the service's "foregroundTask" completion callback
 * instead of calling it, so the service stays in the foreground until the test completes the task
 * by hand. The second opens a database by name and checks where its file lands and which names are
 * refused.
 */
package app.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import app.miraren.bridge.TaskDispatcher;
import app.miraren.core.ForegroundService;
import app.miraren.core.Miraren;
import app.miraren.core.interfaces.MethodCallResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/** The foreground service and the database factory. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    // Resets the global handler so a handler that captured this test's list cannot fire in later
    // tests running in the same process.
    Miraren.setEventHandler(null);
  }

  @Test
  public void serviceLeavesForegroundWhenItsTaskCompletes() {
    List<MethodCallResult<Void>> tasks = new ArrayList<>();
    // The handler only stores the completion callback, so the foreground state can be checked both
    // before and after completion.
    Miraren.setEventHandler((name, event, done) -> {
      assertEquals("foregroundTask", name);
      assertEquals("sync", event.getString("id"));
      tasks.add(done);
    });
    Notification notification = new Notification.Builder(context, "diary")
        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("同步中").build();
    Intent start = new Intent(context, ForegroundService.class)
        .putExtra("notification", notification).putExtra("id", "sync").putExtra("hashCode", 99);
    // startCommand(0, 1) passes no flags and start id 1, and the "hashCode" extra, 99, becomes the
    // foreground notification id.
    ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1).get();
    ShadowService shadow = shadowOf(service);
    assertEquals(99, shadow.getLastForegroundNotificationId());
    assertEquals("sync", ForegroundService.currentId);
    assertEquals(99, ForegroundService.currentHashCode);
    assertFalse(shadow.isForegroundStopped());
    // Completing with no error and no result takes the service out of the foreground, removes the
    // notification, and resets currentId to null and currentHashCode to -1.
    tasks.get(0).onComplete(null, null);
    assertTrue(shadow.isForegroundStopped());
    assertTrue(shadow.getNotificationShouldRemoved());
    assertNull(ForegroundService.currentId);
    assertEquals(-1, ForegroundService.currentHashCode);
  }

  @Test
  public void factoryOpensNamedDatabaseInNoBackupDirectory() {
    SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (id TEXT)");
      }
    };
    SQLiteDatabase db = new TaskDispatcher(0, context).create(new Configuration("diary.db", callback))
        .getWritableDatabase();
    assertEquals(new File(context.getNoBackupFilesDir(), "diary.db").getPath(), db.getPath());
    db.execSQL("INSERT INTO entries VALUES (?)", new Object[] {"x"});
    // Both null and the empty string are refused with IllegalArgumentException, so a nameless
    // in-memory database is never opened through this factory.
    for (String name : new String[] {null, ""}) {
      try {
        new TaskDispatcher(0, context).create(new Configuration(name, callback));
        fail();
      } catch (IllegalArgumentException expected) {
        assertTrue(expected.getMessage().contains("non-null database name"));
      }
    }
  }
}
