/*
 * Maps a block-state broadcast to input data for a Worker (blocked flag, type, and for channel or
 * group changes the affected id) and runs that work while keeping the broadcast pending.
 */
package app.miraren.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashMap;
import java.util.Map;

/** Turns the app, channel and channel-group block-state broadcasts into block-state work (type 4, 5, 6). */
public class BlockStateBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Map<String, Object> values = new HashMap<>();
    values.put("workType", "app.miraren.core.BlockStateBroadcastReceiver.WORKER");
    // Defaults to false when the extra is missing.
    values.put("blocked", intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false));
    // String.valueOf turns a null action into the text "null", which falls through to the
    // app-level branch (type 4) instead of throwing.
    String action = String.valueOf(intent.getAction());
    if (action.equals(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)) {
      values.put("type", 5);
      values.put("channelOrGroupId", intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID));
    } else if (action.equals(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED)) {
      values.put("type", 6);
      values.put("channelOrGroupId",
          intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_GROUP_ID));
    } else {
      values.put("type", 4);
    }
    // goAsync keeps the receiver alive after onReceive returns; finish runs on whatever thread
    // completes the work's future.
    PendingResult pendingResult = goAsync();
    new Worker(context, new Worker.Params(new Data(values))).startWork()
        .addListener(pendingResult::finish, MoreExecutors.directExecutor());
  }
}
