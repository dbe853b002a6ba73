// Stand-in for AndroidX's NotificationManagerCompat: the channel and group lookups, over the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

/**
 * Unlike AndroidX, which returns null or an empty list below API 26, every lookup goes straight to
 * the platform NotificationManager.
 */
public class NotificationManagerCompat {
  private final NotificationManager manager;

  private NotificationManagerCompat(Context context) {
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static NotificationManagerCompat from(Context context) {
    return new NotificationManagerCompat(context);
  }

  public NotificationChannel getNotificationChannel(String channelId) {
    return manager.getNotificationChannel(channelId);
  }

  public List<NotificationChannel> getNotificationChannels() {
    return manager.getNotificationChannels();
  }

  public NotificationChannelGroup getNotificationChannelGroup(String channelGroupId) {
    return manager.getNotificationChannelGroup(channelGroupId);
  }

  public List<NotificationChannelGroup> getNotificationChannelGroups() {
    return manager.getNotificationChannelGroups();
  }
}
