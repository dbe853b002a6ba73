/*
 * Tests Worker and the broadcast and alarm paths that lead into it. setUp creates a "daily"
 * channel group and a "diary" channel, and installs an event handler that records the event bundle
 * in a future and completes with whatever exception answer holds, so a test can make the
 * JavaScript side fail. work builds WorkManager Data from alternating keys and values, runs one
 * Worker directly and waits up to five seconds for its Result.
 */
package app.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

import app.miraren.bridge.TriggerScheduler;
import app.miraren.core.Miraren;
import app.miraren.core.Worker;
import app.miraren.core.interfaces.MethodCallResult;
import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.SettableFuture;

import common.BundleUtils;
import common.WorkDataEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.WorkDataRepository;

import trigger.TimestampTrigger;

/** Block-state and trigger work, from the broadcasts and alarms that start it. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final NotificationManager manager = context.getSystemService(NotificationManager.class);
  /**
   * A Guava SettableFuture keeps only its first value, so later events in the same test do not
   * replace it.
   */
  private final SettableFuture<Bundle> event = SettableFuture.create();
  /**
   * Left null, the handler completes without error.
   */
  private Exception answer;

  @Before
  public void setUp() {
    manager.createNotificationChannelGroup(new NotificationChannelGroup("daily", "Daily"));
    manager.createNotificationChannel(new NotificationChannel("diary", "Diary", NotificationManager.IMPORTANCE_DEFAULT));
    Miraren.setEventHandler((name, bundle, done) -> {
      event.set(bundle);
      done.onComplete(answer, null);
    });
  }

  @After
  public void tearDown() {
    Miraren.setEventHandler(null);
  }

  private Object work(Object... keysAndValues) throws Exception {
    Map<String, Object> values = new HashMap<>();
    // Keys and values must alternate; an odd count reads past the end of the array and throws.
    for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return new Worker(context, new Worker.Params(new Data(values))).startWork().get(5, TimeUnit.SECONDS);
  }

  @Test
  public void channelBlockBroadcastSendsEventWithTheChannel() throws Exception {
    // setPackage limits delivery to this app's receivers.
    context.sendBroadcast(new Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
        .setPackage(context.getPackageName())
        .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "diary")
        .putExtra(NotificationManager.EXTRA_BLOCKED_STATE, true));
    // Idling the main looper delivers the broadcast; the event itself may come later, so the test
    // waits on the future.
    shadowOf(Looper.getMainLooper()).idle();
    Bundle sent = event.get(5, TimeUnit.SECONDS);
    assertEquals(5, sent.getInt("type"));
    assertTrue(sent.getBoolean("blocked"));
    // The channel id extra comes back as a nested "channel" bundle.
    assertEquals("diary", sent.getBundle("channel").getString("id"));
  }

  @Test
  public void blockStateWorkForAppAndGroupCompletesByTheAnswer() throws Exception {
    String blockWork = "app.miraren.core.BlockStateBroadcastReceiver.WORKER";
    // Type 4 with no channel or group id sends an event without a channel bundle and, with no
    // error in answer, succeeds.
    assertSame(Result.success(), work("workType", blockWork, "type", 4, "blocked", false));
    assertFalse(event.get().containsKey("channel"));
    // A non-null answer makes the handler complete with an error, which the worker turns into a
    // failure; "daily" is the group created in setUp.
    answer = new Exception("JavaScript failed");
    assertTrue(work("workType", blockWork, "type", 6, "channelOrGroupId", "daily") instanceof Result.Failure);
  }

  @Test
  public void noUnknownOrUnknownBlockTypeWorkSucceeds() throws Exception {
    // No work type, a foreign work type, or block type 9 all succeed without sending any event.
    assertSame(Result.success(), work());
    assertSame(Result.success(), work("workType", "elsewhere"));
    assertSame(Result.success(), work("workType", "app.miraren.core.BlockStateBroadcastReceiver.WORKER", "type", 9));
    assertFalse(event.isDone());
  }

  @Test
  public void alarmShowsStoredWorkAndSchedulesTheNextOne() throws Exception {
    ContextHolder.context = context;
    long now = System.currentTimeMillis();
    NotificationModel model = NotificationsTest.model("evening", "写日记");
    // A daily trigger (frequency 1) with a timestamp one second in the past.
    Bundle trigger = NotificationsTest.trigger(now - 1000, 1);
    WorkDataRepository repository = WorkDataRepository.getInstance(context);
    repository.insert(new WorkDataEntity("evening", BundleUtils.bundleToBytes(model.toBundle()),
        BundleUtils.bundleToBytes(trigger), Boolean.TRUE));
    TriggerScheduler.reschedule(model, new TimestampTrigger(trigger));
    AlarmManager alarms = context.getSystemService(AlarmManager.class);
    // Sending the alarm's operation delivers it as though the alarm time had come.
    shadowOf(alarms).getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The next alarm is the old timestamp plus one day, the daily step.
    long next = now - 1000 + 24 * 3_600_000L;
    // Polls up to 100 × 50 ms = 5 s because the next alarm is set asynchronously.
    for (int i = 0; i < 100 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) Thread.sleep(50);
    assertEquals(next, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    assertEquals("写日记", shadowOf(manager).getNotification("entries", "evening".hashCode()).extras.getString("android.title"));
    // A trigger for an id with no stored row succeeds and posts nothing, so the manager still
    // holds just one notification.
    assertSame(Result.success(), work("workType", "app.miraren.core.NotificationManager.TRIGGER", "id", "none"));
    assertEquals(1, shadowOf(manager).size());
  }
}
