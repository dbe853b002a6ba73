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

  private Miraren() {}

  public static Miraren getInstance() {
    return instance;
  }

  public static ListeningExecutorService getListeningExecutorService() {
    return listeningExecutorService;
  }

  public void getChannel(String channelId, MethodCallResult<Bundle> result) {
    query(new NotificationChannelQuery(channelId, 3), result);
  }

  public void getChannelGroup(String channelGroupId, MethodCallResult<Bundle> result) {
    query(new NotificationChannelQuery(channelGroupId, 1), result);
  }

  private void query(NotificationChannelQuery query, MethodCallResult<Bundle> result) {
    ListenableFuture<Object> future = listeningExecutorService.submit(query);
    Futures.addCallback(future, new MethodResultCallback(0, result), listeningExecutorService);
  }
}
