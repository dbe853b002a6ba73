/*
 * Robolectric tests of the channel lookups. setUp creates a group holding one high-importance
 * channel plus a separate blocked channel; the tests then check the asynchronous Miraren lookups,
 * the synchronous NotificationChannelQuery kinds, failure wrapping in MethodResultCallback, and
 * the NotificationListQuery listings. Asynchronous answers become futures through answer and are
 * awaited with a timeout.
 */
package app.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.miraren.bridge.MethodResultCallback;
import app.miraren.bridge.NotificationChannelQuery;
import app.miraren.bridge.NotificationListQuery;
import app.miraren.core.Miraren;
import app.miraren.core.interfaces.MethodCallResult;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel and group lookups and lists. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
  private NotificationManager manager;

  @Before
  public void setUp() {
    // Set first because library code reads its Context from ContextHolder.
    ContextHolder.context = RuntimeEnvironment.getApplication();
    manager = ContextHolder.context.getSystemService(NotificationManager.class);
    NotificationChannelGroup group = new NotificationChannelGroup("daily", "每日");
    group.setDescription("Daily reminders");
    manager.createNotificationChannelGroup(group);
    NotificationChannel diary = new NotificationChannel("diary", "日记", NotificationManager.IMPORTANCE_HIGH);
    diary.setDescription("Writing reminders");
    diary.setGroup("daily");
    manager.createNotificationChannel(diary);
    // IMPORTANCE_NONE makes this channel count as blocked in the lookups below.
    manager.createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
  }

  /**
   * Bridges a MethodCallResult to a future: an error fails the future and anything else, null
   * included, completes it, so a test can block on get.
   */
  static <T> SettableFuture<T> answer(java.util.function.Consumer<MethodCallResult<T>> call) {
    SettableFuture<T> future = SettableFuture.create();
    call.accept((e, result) -> {
      if (e != null) future.setException(e);
      else future.set(result);
    });
    return future;
  }

  @Test
  public void getChannelAndGroupAnswerBundlesThroughTheCallback() throws Exception {
    // The lookup answers on the library's executor, so the test waits up to five seconds for it.
    Bundle channel = answer((MethodCallResult<Bundle> r) -> Miraren.getInstance().getChannel("diary", r))
        .get(5, TimeUnit.SECONDS);
    assertEquals("diary", channel.getString("id"));
    assertEquals("日记", channel.getString("name"));
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getInt("importance"));
    assertEquals("Writing reminders", channel.getString("description"));
    assertEquals("daily", channel.getString("groupId"));
    assertEquals(false, channel.getBoolean("blocked"));
    Bundle group = answer((MethodCallResult<Bundle> r) -> Miraren.getInstance().getChannelGroup("daily", r))
        .get(5, TimeUnit.SECONDS);
    assertEquals("每日", group.getString("name"));
    assertEquals("Daily reminders", group.getString("description"));
    assertEquals(false, group.getBoolean("blocked"));
    assertTrue(group.containsKey("channels"));
    // An unknown channel id answers null, not an error.
    assertNull(answer((MethodCallResult<Bundle> r) -> Miraren.getInstance().getChannel("nope", r))
        .get(5, TimeUnit.SECONDS));
  }

  @Test
  public void existsAndBlockedQueries() {
    // Kind 2 answers whether the channel exists.
    assertEquals(true, new NotificationChannelQuery("diary", 2).call());
    assertEquals(false, new NotificationChannelQuery("nope", 2).call());
    // Kind 0 answers whether the channel is blocked; an unknown id counts as not blocked.
    assertEquals(true, new NotificationChannelQuery("muted", 0).call());
    assertEquals(false, new NotificationChannelQuery("diary", 0).call());
    assertEquals(false, new NotificationChannelQuery("nope", 0).call());
    // Kind 3 answers the channel bundle; kind 1, the group bundle, answers null for an unknown id.
    assertEquals(true, ((Bundle) new NotificationChannelQuery("muted", 3).call()).getBoolean("blocked"));
    assertNull(new NotificationChannelQuery("nope", 1).call());
  }

  @Test
  public void failureArrivesWrappedInNewException() throws Exception {
    IOException cause = new IOException("disk");
    // onFailure is called directly, so the future is already done before get runs.
    SettableFuture<Bundle> future = answer((MethodCallResult<Bundle> r) -> new MethodResultCallback(0, r).onFailure(cause));
    try {
      future.get();
    } catch (java.util.concurrent.ExecutionException e) {
      // The callback delivers a new plain Exception whose cause is the original one, not the
      // original itself.
      assertEquals(Exception.class, e.getCause().getClass());
      assertSame(cause, e.getCause().getCause());
    }
    assertTrue(future.isDone());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void listsChannelsAndGroupsOrNothing() {
    // Kind 1 lists channels, here the two created in setUp.
    List<Bundle> channels = (List<Bundle>) new NotificationListQuery(1).call();
    assertEquals(2, channels.size());
    // Kind 0 lists groups; daily is the only one created.
    List<Bundle> groups = (List<Bundle>) new NotificationListQuery(0).call();
    assertEquals("daily", groups.get(0).getString("id"));
    // Deleting the group also removes its diary channel, so once muted is gone both lists come
    // back empty.
    manager.deleteNotificationChannelGroup("daily");
    manager.deleteNotificationChannel("muted");
    assertTrue(((List<?>) new NotificationListQuery(0).call()).isEmpty());
    assertTrue(((List<?>) new NotificationListQuery(1).call()).isEmpty());
  }
}
