/*
 * Tests how notifications are posted, listed back and handled in batches through
 * NotificationDispatcher, NotificationListQuery and BatchWorkCallable, all checked against
 * Robolectric's notification manager. setUp points the shared ContextHolder at the test
 * application and creates the "diary" channel that every model here names. model builds a
 * notification bundle with a nested "android" bundle for channel, tag and group, and trigger
 * builds a timestamp with a repeat frequency. RescheduleTest and WorkTest reuse both helpers.
 */
package app.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import app.miraren.bridge.BatchWorkCallable;
import app.miraren.bridge.NotificationDispatcher;
import app.miraren.bridge.NotificationListQuery;
import app.miraren.core.interfaces.MethodCallResult;
import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import common.DeliveryItem;
import common.HandlerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Display, the active notifications and batches. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
  private NotificationManager manager;

  @Before
  public void setUp() {
    // Runs before each test so the shared context and the channel exist before any bridge call.
    ContextHolder.context = RuntimeEnvironment.getApplication();
    manager = ContextHolder.context.getSystemService(NotificationManager.class);
    manager.createNotificationChannel(new NotificationChannel("diary", "Diary", NotificationManager.IMPORTANCE_DEFAULT));
  }

  /**
   * The tag "entries" together with the id's hashCode is the key the posted notification is later
   * looked up under.
   */
  static NotificationModel model(String id, String title) {
    Bundle android = new Bundle();
    android.putString("channelId", "diary");
    android.putString("tag", "entries");
    android.putString("group", "today");
    Bundle bundle = new Bundle();
    bundle.putString("id", id);
    bundle.putString("title", title);
    bundle.putString("body", "写下今天的事");
    bundle.putString("subtitle", "提醒");
    bundle.putBundle("android", android);
    return new NotificationModel(bundle);
  }

  /**
   * repeatFrequency -1 is used for one-shot triggers; RescheduleTest shows that 0, 1 and 2 step by
   * an hour, a day and a week.
   */
  static Bundle trigger(long timestamp, int repeatFrequency) {
    Bundle trigger = new Bundle();
    trigger.putLong("timestamp", timestamp);
    trigger.putInt("repeatFrequency", repeatFrequency);
    return trigger;
  }

  @Test
  public void displayPostsOnTheChannelWithExtras() throws Exception {
    // get() waits on the returned future, so the notification is posted before the shadow is read.
    NotificationDispatcher.display(model("n1", "晚安"), trigger(5000L, 1)).get();
    Notification shown = shadowOf(manager).getNotification("entries", "n1".hashCode());
    assertEquals("diary", shown.getChannelId());
    assertEquals("today", shown.getGroup());
    assertEquals("晚安", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("写下今天的事", shown.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("提醒", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
    // The original model and trigger bundles ride along in the extras, and the active-list test
    // reads them back from there.
    assertEquals("n1", shown.extras.getBundle("miraren.notification").getString("id"));
    assertEquals(5000L, shown.extras.getBundle("miraren.trigger").getLong("timestamp"));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void activeListGivesOwnBundlesBackAndRebuildsForeignOnes() throws Exception {
    NotificationDispatcher.display(model("own", "Own"), trigger(7L, -1)).get();
    // Posted straight to the manager without those extras, so the query has to rebuild its bundle
    // from the Notification fields.
    manager.notify("other", 7, new Notification.Builder(ContextHolder.context, "diary")
        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Foreign")
        .setContentText("body").setSubText("sub").setGroup("g").build());
    List<Bundle> active = (List<Bundle>) new NotificationListQuery(2).call();
    assertEquals(2, active.size());
    for (Bundle item : active) {
      Bundle notification = item.getBundle("notification");
      assertEquals(item.getString("id"), notification.getString("id"));
      if (item.getString("id").equals("own")) {
        assertEquals("Own", notification.getString("title"));
        assertEquals(7L, item.getBundle("trigger").getLong("timestamp"));
      } else {
        // A foreign notification's id is its notify id as a string, "7", and it gets no trigger
        // bundle.
        assertEquals("7", item.getString("id"));
        assertEquals("Foreign", notification.getString("title"));
        assertEquals("body", notification.getString("body"));
        assertEquals("sub", notification.getString("subtitle"));
        Bundle android = notification.getBundle("android");
        assertEquals(Arrays.asList("diary", "other", "g"), Arrays.asList(
            android.getString("channelId"), android.getString("tag"), android.getString("group")));
        assertTrue(!item.containsKey("trigger"));
      }
    }
  }

  @Test
  public void batchesRunInOrderAndStopAtAFailure() throws Exception {
    new BatchWorkCallable(new ArrayList<>(Arrays.asList(
        new DeliveryItem(model("a", "A"), trigger(1L, -1)), new DeliveryItem(model("b", "B"), trigger(2L, -1)))), 0).call();
    // Both deliveries in the batch are posted, in list order.
    assertEquals(2, shadowOf(manager).size());
    List<String> handled = new ArrayList<>();
    MethodCallResult<Bundle> record = (e, bundle) -> handled.add(bundle.getString("step"));
    MethodCallResult<Bundle> failing = (e, bundle) -> {
      throw new IllegalStateException("handler failed");
    };
    ArrayList<HandlerItem> items = new ArrayList<>(Arrays.asList(new HandlerItem(record, step("1")),
        new HandlerItem(record, step("2")), new HandlerItem(failing, step("3")), new HandlerItem(record, step("4"))));
    try {
      new BatchWorkCallable(items, 1).call();
      fail();
    } catch (ExecutionException e) {
      assertEquals("handler failed", e.getCause().getMessage());
    }
    // Only the steps before the failure ran, in list order.
    assertEquals(Arrays.asList("1", "2"), handled);
  }

  private static Bundle step(String step) {
    Bundle bundle = new Bundle();
    bundle.putString("step", step);
    return bundle;
  }
}
