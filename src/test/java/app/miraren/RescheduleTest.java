/*
 * Tests what ScheduledWorkHandler does after stored work fires: a repeating timestamp moves past
 * now, an alarm is set and the stored row is rewritten, while work without a repeat is removed
 * from WorkDataRepository. handle inserts a row, runs the handler, waits on the database executor
 * and then returns the row as stored, or null once it is deleted. tearDown resets the shadow alarm
 * manager so alarms from one test do not show up in the next.
 */
package app.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Bundle;

import app.miraren.bridge.ScheduledWorkHandler;
import app.miraren.core.database.MirarenCoreDatabase;
import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import common.BundleUtils;
import common.WorkDataEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import storage.WorkDataRepository;

import trigger.TimestampTrigger;

/** Rescheduling: repeating triggers move on and are stored again, one-shot work is deleted. */
@RunWith(RobolectricTestRunner.class)
public class RescheduleTest {
  private static final long HOUR = 3_600_000L;
  private WorkDataRepository repository;

  @Before
  public void setUp() {
    ContextHolder.context = RuntimeEnvironment.getApplication();
    repository = WorkDataRepository.getInstance(ContextHolder.context);
  }

  private WorkDataEntity handle(String id, Bundle trigger) throws Exception {
    NotificationModel model = NotificationsTest.model(id, "Repeat");
    WorkDataEntity stored = new WorkDataEntity(id, BundleUtils.bundleToBytes(model.toBundle()),
        BundleUtils.bundleToBytes(trigger), Boolean.FALSE);
    repository.insert(stored);
    new ScheduledWorkHandler(trigger, model, id, stored).apply(null).get();
    // An empty task is queued on the database executor and waited on, so the row is read only
    // after that task has run.
    MirarenCoreDatabase.executor.submit(() -> null).get();
    return repository.getWorkDataById(id);
  }

  @After
  public void tearDown() {
    ShadowAlarmManager.reset();
  }

  @Test
  public void repeatingTriggerMovesOnSetsAlarmAndRewritesRow() throws Exception {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    long now = System.currentTimeMillis();
    // Worked example: a trigger 90 minutes in the past with hourly frequency 0 steps by whole
    // hours until it passes now, from now-90m to now-30m to now+30m.
    WorkDataEntity row = handle("hourly", NotificationsTest.trigger(now - 90 * 60_000L, 0));
    long next = now + 30 * 60_000L;
    assertEquals(next, BundleUtils.bytesToBundle(row.trigger).getLong("timestamp"));
    assertEquals(Boolean.TRUE, row.withAlarmManager);
    assertEquals("Repeat", BundleUtils.bytesToBundle(row.notification).getString("title"));
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(ContextHolder.context.getSystemService(AlarmManager.class))
        .getNextScheduledAlarm();
    assertEquals(next, alarm.getTriggerAtMs());
    // With exact alarms allowed, the alarm is an exact RTC_WAKEUP one at the new timestamp.
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
  }

  @Test
  public void withoutExactAlarmRightTheAlarmIsInexact() throws Exception {
    // Without the exact-alarm right the timestamp still advances the same way, but the alarm gets
    // a window that is not exact.
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    long now = System.currentTimeMillis();
    WorkDataEntity row = handle("hourly", NotificationsTest.trigger(now - 90 * 60_000L, 0));
    assertEquals(now + 30 * 60_000L, BundleUtils.bytesToBundle(row.trigger).getLong("timestamp"));
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(ContextHolder.context.getSystemService(AlarmManager.class))
        .getNextScheduledAlarm();
    assertEquals(now + 30 * 60_000L, alarm.getTriggerAtMs());
    assertNotEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
  }

  @Test
  public void eachFrequencyAdvancesPastNow() {
    long now = System.currentTimeMillis();
    // Indexed by repeatFrequency: 0 is an hour, 1 a day, 2 a week.
    long[] intervals = {HOUR, 24 * HOUR, 7 * 24 * HOUR};
    for (int frequency = 0; frequency < 3; frequency++) {
      // now - 1 lies just in the past, so a single advance of exactly one interval is expected.
      Bundle bundle = NotificationsTest.trigger(now - 1, frequency);
      new TimestampTrigger(bundle).advance();
      assertEquals(now - 1 + intervals[frequency], bundle.getLong("timestamp"));
    }
  }

  @Test
  public void oneShotWorkIsDeleted() throws Exception {
    // Frequency -1 and a missing repeatFrequency key are both treated as one-shot, so the row is
    // deleted and the lookup returns null.
    assertNull(handle("once", NotificationsTest.trigger(1L, -1)));
    Bundle noRepeat = new Bundle();
    noRepeat.putLong("timestamp", 1L);
    assertNull(handle("plain", noRepeat));
  }
}
