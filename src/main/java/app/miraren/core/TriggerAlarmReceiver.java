/*
 * Wakes on the alarm set by TriggerScheduler, builds Worker input from the trigger work type and
 * the notification id in the intent, and runs that work.
 */
package app.miraren.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashMap;
import java.util.Map;

/** Receives the alarms TriggerScheduler sets and runs the trigger work for the stored id. */
public class TriggerAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Map<String, Object> values = new HashMap<>();
    values.put("workType", "app.miraren.core.NotificationManager.TRIGGER");
    values.put("id", intent.getStringExtra("id"));
    // Without goAsync the process may be ended as soon as onReceive returns, before the work
    // finishes.
    PendingResult pendingResult = goAsync();
    new Worker(context, new Worker.Params(new Data(values))).startWork()
        .addListener(pendingResult::finish, MoreExecutors.directExecutor());
  }
}
