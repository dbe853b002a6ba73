package app.miraren.core.model;

import android.os.Bundle;

/** A notification as JavaScript describes it: "id", "title", "body", "subtitle" and "android" {"channelId", "tag", "group"}. */
public final class NotificationModel {
  private final Bundle bundle;

  public NotificationModel(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getId() {
    return bundle.getString("id");
  }

  /** The Android notification id. */
  public int getHashCode() {
    return getId().hashCode();
  }

  public String getTitle() {
    return bundle.getString("title");
  }

  public String getBody() {
    return bundle.getString("body");
  }

  public String getSubtitle() {
    return bundle.getString("subtitle");
  }

  public Bundle getAndroid() {
    Bundle android = bundle.getBundle("android");
    return android != null ? android : new Bundle();
  }

  public Bundle toBundle() {
    return bundle;
  }
}
