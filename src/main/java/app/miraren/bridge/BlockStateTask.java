package app.miraren.bridge;

import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.miraren.core.Miraren;

/**
 * Sends the block-state event {type, blocked, channel or channelGroup} to the JavaScript side; its
 * answer completes the work through TaskDispatcher kind 1.
 */
public final class BlockStateTask {
  public final CallbackToFutureAdapter.Completer completer;
  public final int type;
  public final boolean blocked;

  public BlockStateTask(CallbackToFutureAdapter.Completer completer, int type, boolean blocked) {
    this.completer = completer;
    this.type = type;
    this.blocked = blocked;
  }

  /** channelOrGroup is the looked-up channel (type 5) or group (type 6) bundle, null for type 4. */
  public void onResult(Object channelOrGroup) {
    Bundle event = new Bundle();
    event.putInt("type", type);
    event.putBoolean("blocked", blocked);
    if (type == 5) event.putBundle("channel", (Bundle) channelOrGroup);
    if (type == 6) event.putBundle("channelGroup", (Bundle) channelOrGroup);
    Miraren.getInstance().sendEvent("blockState", event, new TaskDispatcher(1, completer));
  }
}
