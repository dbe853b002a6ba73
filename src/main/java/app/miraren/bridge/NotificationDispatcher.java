/*
 * Builds and posts an Android notification from a NotificationModel on a shared cached thread
 * pool, and returns a future that completes once posting is done. Title, body, subtitle and group
 * come from the model, channel id and tag from its android bundle, and the id's hash becomes the
 * notification id, so showing the same id and tag again replaces the earlier notification.
 */
package app.miraren.bridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows notifications. The model's and the trigger's bundles ride along in the extras
 * "miraren.notification" and "miraren.trigger", where NotificationListQuery reads them back.
 */
public final class NotificationDispatcher {
  public static final ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * The listening decorator lets callers attach callbacks to the returned future; both fields
   * share one pool.
   */
  public static final ListeningExecutorService observableExecutor =
      MoreExecutors.listeningDecorator(executor);

  private NotificationDispatcher() {}

  public static ListenableFuture<Void> display(NotificationModel model, Bundle triggerBundle) {
    return observableExecutor.submit(() -> {
      // Read inside the task, so ContextHolder.context must be set before the task runs.
      Context context = ContextHolder.context;
      Bundle androidBundle = model.getAndroid();
      Bundle extras = new Bundle();
      extras.putBundle("miraren.notification", model.toBundle());
      extras.putBundle("miraren.trigger", triggerBundle);
      Notification notification =
          new Notification.Builder(context, androidBundle.getString("channelId"))
              .setSmallIcon(android.R.drawable.ic_dialog_info)
              .setContentTitle(model.getTitle())
              .setContentText(model.getBody())
              .setSubText(model.getSubtitle())
              .setGroup(androidBundle.getString("group"))
              .addExtras(extras)
              .build();
      // An exception thrown here or by the builder fails the returned future instead of reaching
      // the caller of display.
      context.getSystemService(NotificationManager.class)
          .notify(androidBundle.getString("tag"), model.getHashCode(), notification);
      return null;
    });
  }
}
