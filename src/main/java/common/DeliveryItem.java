package common;

import android.os.Bundle;

import app.miraren.core.model.NotificationModel;

/** A notification to deliver, with its trigger bundle. */
public final class DeliveryItem {
  public final NotificationModel notification;
  public final Bundle trigger;

  public DeliveryItem(NotificationModel notification, Bundle trigger) {
    this.notification = notification;
    this.trigger = trigger;
  }
}
