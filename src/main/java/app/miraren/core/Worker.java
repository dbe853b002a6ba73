package app.miraren.core;

import android.content.Context;

import app.miraren.bridge.TaskDispatcher;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.ListenableFuture;

import completion.ResultCompleter;

import work.InputData;

/** The library's background work: its parameters (the input data) and the completer of its result. */
public class Worker {
  public static final class Params {
    public final InputData inputData;

    public Params(InputData inputData) {
      this.inputData = inputData;
    }
  }

  public final Params params;
  public ResultCompleter completer;

  public Worker(Context context, Params params) {
    ContextHolder.context = context.getApplicationContext();
    this.params = params;
  }

  public ListenableFuture<Object> startWork() {
    ResultCompleter completer = new ResultCompleter();
    new TaskDispatcher(0, this).startWork(completer);
    return completer.getFuture();
  }
}
