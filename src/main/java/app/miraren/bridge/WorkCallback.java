package app.miraren.bridge;

import android.os.Bundle;

import app.miraren.core.interfaces.MethodCallResult;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import completion.ResultCompleter;

import work.InputData;

/**
 * Kind 0 hands a channel or group lookup to its BlockStateTask, or a lookup error to the work's
 * completion. The (InputData, completer) form applies TaskDispatcher.apply for the work's "id" to
 * the stored work loaded for a trigger.
 */
public final class WorkCallback implements MethodCallResult<Bundle>, AsyncFunction<Object, Object> {
  public final ResultCompleter completer;
  public final int kind;
  public final BlockStateTask task;
  public final InputData workData;

  public WorkCallback(ResultCompleter completer, int kind, BlockStateTask task) {
    this.completer = completer;
    this.kind = kind;
    this.task = task;
    this.workData = null;
  }

  public WorkCallback(InputData workData, ResultCompleter completer) {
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
