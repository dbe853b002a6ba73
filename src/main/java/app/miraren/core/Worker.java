package app.miraren.core;

import android.content.Context;

import app.miraren.bridge.TaskDispatcher;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.ListenableFuture;

import completion.ResultCompleter;

import work.InputData;

/** The library's background work: f holds its parameters (b the input), i the completer of its result. */
public class Worker {
  public static final class Params {
    public final InputData b;

    public Params(InputData b) {
      this.b = b;
    }
  }

  public final Params f;
  public ResultCompleter i;

  public Worker(Context context, Params f) {
    ContextHolder.context = context.getApplicationContext();
    this.f = f;
  }

  public ListenableFuture<Object> startWork() {
    ResultCompleter completer = new ResultCompleter();
    new TaskDispatcher(0, this).startWork(completer);
    return completer.getFuture();
  }
}
