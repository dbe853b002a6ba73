/*
 * Converts channels and channel groups into Bundles with fixed keys for the JavaScript side.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.os.Bundle;

import java.util.ArrayList;

/** Channels and channel groups as the bundles JavaScript receives; null stays null. */
public final class ChannelBundles {
  private ChannelBundles() {}

  public static Bundle channelToBundle(NotificationChannel channel) {
    if (channel == null) return null;
    Bundle bundle = new Bundle();
    bundle.putString("id", channel.getId());
    // String.valueOf turns a null name into the text "null" instead of leaving the key null.
    bundle.putString("name", String.valueOf(channel.getName()));
    bundle.putInt("importance", channel.getImportance());
    bundle.putString("description", channel.getDescription());
    bundle.putString("groupId", channel.getGroup());
    // A channel counts as blocked when its importance is IMPORTANCE_NONE; groups use isBlocked
    // instead.
    bundle.putBoolean("blocked", channel.getImportance() == NotificationManager.IMPORTANCE_NONE);
    return bundle;
  }

  public static Bundle groupToBundle(NotificationChannelGroup group) {
    if (group == null) return null;
    Bundle bundle = new Bundle();
    bundle.putString("id", group.getId());
    bundle.putString("name", String.valueOf(group.getName()));
    bundle.putString("description", group.getDescription());
    bundle.putBoolean("blocked", group.isBlocked());
    ArrayList<Bundle> channels = new ArrayList<>();
    // Each channel goes through channelToBundle, so group bundles nest the same channel fields; a
    // group without channels gets an empty list, not a missing key.
    for (NotificationChannel channel : group.getChannels()) channels.add(channelToBundle(channel));
    bundle.putParcelableArrayList("channels", channels);
    return bundle;
  }
}
