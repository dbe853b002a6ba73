// Stand-in for AndroidX's NotificationManagerCompat: here a holder of the platform NotificationManager.
package compat;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerWrapper {
  public final NotificationManager manager;

  public NotificationManagerWrapper(Context context) {
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
