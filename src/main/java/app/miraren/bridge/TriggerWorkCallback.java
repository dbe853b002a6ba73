/*
 * Ends trigger work by setting its completer: Result.success on any result and a failure result on
 * any throwable, each logged with the work id.
 */
package app.miraren.bridge;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import app.miraren.core.Logger;

import com.google.common.util.concurrent.FutureCallback;

/** Completes trigger work when its display-and-reschedule chain ends. */
public final class TriggerWorkCallback implements FutureCallback<Object> {
  public final CallbackToFutureAdapter.Completer completer;
  public final Data workData;
  public final String id;
  public final int kind;

  public TriggerWorkCallback(
      CallbackToFutureAdapter.Completer completer, Data workData, String id, int kind) {
    this.completer = completer;
    this.workData = workData;
    this.id = id;
    this.kind = kind;
  }

  @Override
  public void onSuccess(Object result) {
    Logger.v("Worker", "trigger work completed: " + id);
    // The result value is ignored; the worker's outcome depends only on which callback fires.
    completer.set(ListenableWorker.Result.success());
  }

  @Override
  public void onFailure(Throwable t) {
    Logger.e("Worker", "trigger work failed: " + id + " " + t);
    completer.set(new ListenableWorker.Result.Failure());
  }
}
