package app.miraren.bridge;

import app.miraren.core.Logger;

import com.google.common.util.concurrent.FutureCallback;

import completion.ResultCompleter;

import work.FailedOutcome;
import work.InputData;
import work.WorkOutcome;

/** Completes trigger work when its display-and-reschedule chain ends. */
public final class TriggerWorkCallback implements FutureCallback<Object> {
  public final ResultCompleter completer;
  public final InputData workData;
  public final String id;
  public final int kind;

  public TriggerWorkCallback(ResultCompleter completer, InputData workData, String id, int kind) {
    this.completer = completer;
    this.workData = workData;
    this.id = id;
    this.kind = kind;
  }

  @Override
  public void onSuccess(Object result) {
    Logger.v("Worker", "trigger work completed: " + id);
    completer.complete(WorkOutcome.success());
  }

  @Override
  public void onFailure(Throwable t) {
    Logger.e("Worker", "trigger work failed: " + id + " " + t);
    completer.complete(new FailedOutcome());
  }
}
