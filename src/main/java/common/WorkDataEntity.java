package common;

/** A stored notification work: its id, notification and trigger bundles as bytes, and whether an alarm carries it. */
public final class WorkDataEntity {
  public final String id;
  public final byte[] notification;
  public final byte[] trigger;
  public final Boolean withAlarmManager;

  public WorkDataEntity(String id, byte[] notification, byte[] trigger, Boolean withAlarmManager) {
    this.id = id;
    this.notification = notification;
    this.trigger = trigger;
    this.withAlarmManager = withAlarmManager;
  }
}
