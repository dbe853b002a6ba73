/*
 * Schedules a wake-up broadcast to TriggerAlarmReceiver at the trigger's timestamp, carrying the
 * notification id as the "id" extra.
 */
package app.miraren.bridge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.miraren.core.model.NotificationModel;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import trigger.TimestampTrigger;

/** Sets the alarm (exact where allowed) at which a timestamp-triggered notification shows again. */
public final class TriggerScheduler {
  /**
   * Backed by a single thread, so tasks submitted here run one at a time in submission order.
   */
  public static final Executor executor =
      MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

  private TriggerScheduler() {}

  public static void reschedule(NotificationModel model, TimestampTrigger trigger) {
    Context context = ContextHolder.context;
    Intent intent = new Intent()
        .setClassName(context, "app.miraren.core.TriggerAlarmReceiver")
        .putExtra("id", model.getId());
    // The request code is the model's id hash, and FLAG_UPDATE_CURRENT reuses a matching
    // PendingIntent, so rescheduling one notification replaces its earlier alarm instead of adding
    // another.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, model.getHashCode(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    // From Android 12 exact alarms need permission; without it the inexact call is used, which may
    // fire after the timestamp.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
      alarmManager.setAndAllowWhileIdle(
          AlarmManager.RTC_WAKEUP, trigger.getTimestamp(), pendingIntent);
    } else {
      alarmManager.setExactAndAllowWhileIdle(
          AlarmManager.RTC_WAKEUP, trigger.getTimestamp(), pendingIntent);
    }
  }
}
