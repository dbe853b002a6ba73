package app.miraren.bridge;

import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;

import app.miraren.core.interfaces.MethodCallResult;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Kind 0 hands a channel or group lookup to its BlockStateTask, or a lookup error to the work's
 * completion. The (Data, completer) form applies TaskDispatcher.apply for the work's "id" to
 * the stored work loaded for a trigger.
 */
public final class WorkCallback implements MethodCallResult<Bundle>, AsyncFunction<Object, Object> {
  public final CallbackToFutureAdapter.Completer completer;
  public final int kind;
  public final BlockStateTask task;
  public final Data workData;

  public WorkCallback(CallbackToFutureAdapter.Completer completer, int kind, BlockStateTask task) {
    this.completer = completer;
    this.kind = kind;
    this.task = task;
    this.workData = null;
  }

  public WorkCallback(Data workData, CallbackToFutureAdapter.Completer completer) {
    this.completer = completer;
    this.kind = 1;
    this.task = null;
    this.workData = workData;
  }

  @Override
  public void onComplete(Exception e, Bundle result) {
    if (e != null) {
      new TaskDispatcher(1, completer).onComplete(e, null);
    } else {
      task.onResult(result);
    }
  }

  @Override
  public ListenableFuture<Object> apply(Object storedWork) {
    return new TaskDispatcher(kind, workData.getString("id")).apply(storedWork);
  }
}
