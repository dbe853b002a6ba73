/*
 * Lists notification state as bundles. Kind 1 returns every channel, kind 0 every channel group,
 * and any other kind every active notification of this app. Each active-notification entry carries
 * an id, a notification bundle, an optional trigger bundle and the post time. When the stored
 * notification bundle is absent, a minimal one is rebuilt from the platform extras.
 */
package app.miraren.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import appcontext.ContextHolder;

import channels.ChannelBundles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public final class NotificationListQuery implements Callable {
  public final int kind;

  public NotificationListQuery(int kind) {
    this.kind = kind;
  }

  @Override
  public Object call() {
    switch (this.kind) {
      case 1:
        List<NotificationChannel> channels =
            NotificationManagerCompat.from(ContextHolder.context).getNotificationChannels();

        // An empty channel list short-circuits to the immutable Collections.emptyList(), so
        // callers should not add to the result in that case.
        return (channels.size() != 0) ? channels.stream()
                  .map(ChannelBundles::channelToBundle)
                  .collect(Collectors.toList())
              : Collections.emptyList();

      case 0:
        List<NotificationChannelGroup> groups =
            NotificationManagerCompat.from(ContextHolder.context).getNotificationChannelGroups();

        return (groups.size() != 0) ? groups.stream()
                  .map(ChannelBundles::groupToBundle)
                  .collect(Collectors.toList())
              : Collections.emptyList();

      default:
        NotificationManager manager = (NotificationManager)
            ContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE);

        List<Bundle> outBundles = new ArrayList<>();
        StatusBarNotification[] notifications = manager.getActiveNotifications();

        for (StatusBarNotification notification : notifications) {
          Notification notificationInstance = notification.getNotification();
          Bundle inBundle = notificationInstance.extras;

          Bundle outNotificationBundle = null;
          Bundle outTriggerBundle = null;
          Bundle outBundle = new Bundle();

          // Either key may be missing from the extras, and then yields null. A missing trigger
          // simply leaves the trigger entry out.
          outNotificationBundle = inBundle.getBundle("miraren.notification");
          outTriggerBundle = inBundle.getBundle("miraren.trigger");

          // if notification was not created by miraren, construct a minimal one
          if (outNotificationBundle == null) {
            outNotificationBundle = new Bundle();

            // The platform's int id is stored as a string to match string ids elsewhere; for
            // example, id 42 becomes "42".
            outNotificationBundle.putString("id", notification.getId() + "");

            // Title, text and subtext are read as Objects and converted with toString() because
            // these extras can hold styled CharSequences. An absent extra leaves its key unset.
            Object title = inBundle.get(Notification.EXTRA_TITLE);

            if (title != null) {
              outNotificationBundle.putString("title", title.toString());
            }

            Object body = inBundle.get(Notification.EXTRA_TEXT);

            if (body != null) {
              outNotificationBundle.putString("body", body.toString());
            }

            Object subtitle = inBundle.get(Notification.EXTRA_SUB_TEXT);

            if (subtitle != null) {
              outNotificationBundle.putString("subtitle", subtitle.toString());
            }

            Bundle parsedAndroidBundle = new Bundle();

            // Channel id, tag and group can each be null; they are then stored as null strings in
            // the android sub-bundle.
            parsedAndroidBundle.putString("channelId", notificationInstance.getChannelId());
            parsedAndroidBundle.putString("tag", notification.getTag());
            parsedAndroidBundle.putString("group", notificationInstance.getGroup());

            outNotificationBundle.putBundle("android", parsedAndroidBundle);

            outBundle.putString("id", notification.getId() + "");
          } else {
            // otherwise add in the id so that we can reconstruct
            outBundle.putString("id", outNotificationBundle.get("id") + "");
          }

          if (outTriggerBundle != null) {
            outBundle.putBundle("trigger", outTriggerBundle);
          }

          outBundle.putBundle("notification", outNotificationBundle);
          // The post time is epoch milliseconds written as a decimal string.
          outBundle.putString("date", notification.getPostTime() + "");

          outBundles.add(outBundle);
        }

        return outBundles;
    }
  }
}
