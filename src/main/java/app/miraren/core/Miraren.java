/*
 * Singleton that relays events to a registered JavaScript handler and answers channel and
 * channel-group lookups asynchronously. Each lookup runs as a NotificationChannelQuery on a cached
 * thread pool, and its outcome reaches the caller's MethodCallResult through a
 * MethodResultCallback run on that same pool.
 */
package app.miraren.core;

import android.os.Bundle;

import app.miraren.bridge.MethodResultCallback;
import app.miraren.bridge.NotificationChannelQuery;
import app.miraren.core.interfaces.MethodCallResult;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

/** The library's entry point: channel and group lookups, answered on its listening executor. */
public final class Miraren {
  private static final Miraren instance = new Miraren();
  private static final ListeningExecutorService listeningExecutorService =
      MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

  /**
   * Static and unsynchronized; sendEvent copies it to a local first, so a concurrent
   * setEventHandler cannot null it between the check and the call.
   */
  private static EventHandler eventHandler;

  /** What the JavaScript side registers to receive events that wait for its answer. */
  public interface EventHandler {
    void onEvent(String name, Bundle event, MethodCallResult<Void> done);
  }

  private Miraren() {}

  public static void setEventHandler(EventHandler handler) {
    eventHandler = handler;
  }

  /** With no handler registered (no JavaScript) the event is answered at once. */
  public void sendEvent(String name, Bundle event, MethodCallResult<Void> done) {
    EventHandler handler = eventHandler;
    if (handler == null) {
      // Here done runs synchronously on the caller's thread, with no error and a null result.
      done.onComplete(null, null);
    } else {
      handler.onEvent(name, event, done);
    }
  }

  public static Miraren getInstance() {
    return instance;
  }

  public static ListeningExecutorService getListeningExecutorService() {
    return listeningExecutorService;
  }

  public void getChannel(String channelId, MethodCallResult<Bundle> result) {
    // Kind 3 answers the channel's bundle and kind 1 the group's, null when the id is unknown, as
    // ChannelsTest checks.
    query(new NotificationChannelQuery(channelId, 3), result);
  }

  public void getChannelGroup(String channelGroupId, MethodCallResult<Bundle> result) {
    query(new NotificationChannelQuery(channelGroupId, 1), result);
  }

  private void query(NotificationChannelQuery query, MethodCallResult<Bundle> result) {
    ListenableFuture<Object> future = listeningExecutorService.submit(query);
    // Because the callback runs on the pool, the caller's result arrives on a pool thread.
    Futures.addCallback(future, new MethodResultCallback(0, result), listeningExecutorService);
  }
}
