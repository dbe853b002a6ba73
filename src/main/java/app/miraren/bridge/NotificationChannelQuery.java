/*
 * Looks up one notification channel or channel group by id through NotificationManagerCompat, on
 * whatever thread runs the callable. Kind 2 reports whether the channel exists, and kind 1 returns
 * the group as a bundle. Kind 0 reports whether the channel is blocked, and any other kind returns
 * the channel as a bundle.
 */
package app.miraren.bridge;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import appcontext.ContextHolder;

import channels.ChannelBundles;

import java.util.List;
import java.util.concurrent.Callable;

public final class NotificationChannelQuery implements Callable {
  public final String id;
  public final int kind;

  public NotificationChannelQuery(String id, int kind) {
    this.id = id;
    this.kind = kind;
  }

  @Override
  public Object call() {
    switch (this.kind) {
      case 2:
        return NotificationManagerCompat.from(ContextHolder.context).getNotificationChannel(this.id)
            != null;

      case 1:
        NotificationManagerCompat notificationManagerCompat =
            NotificationManagerCompat.from(ContextHolder.context);
        NotificationChannelGroup value = null;

        // Below Android P this path does no single-group lookup. It scans the full group list for
        // a matching id, and when nothing matches, value stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
          List<NotificationChannelGroup> groups =
              notificationManagerCompat.getNotificationChannelGroups();
          for (NotificationChannelGroup group : groups) {
            if (group.getId().equals(this.id)) {
              value = group;
              break;
            }
          }
        } else {
          value = notificationManagerCompat.getNotificationChannelGroup(this.id);
        }

        return ChannelBundles.groupToBundle(value);

      case 0:
        NotificationChannel notificationChannel =
            NotificationManagerCompat.from(ContextHolder.context).getNotificationChannel(this.id);
        // A missing channel counts as not blocked, so an unknown id returns false instead of
        // throwing.
        if (notificationChannel == null) {
          return false;
        }

        return notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE;

      default:
        NotificationChannel channel =
            NotificationManagerCompat.from(ContextHolder.context).getNotificationChannel(this.id);
        return ChannelBundles.channelToBundle(channel);
    }
  }
}
