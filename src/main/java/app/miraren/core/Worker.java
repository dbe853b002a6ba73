/*
 * Holds the work's input data and hands its own completion to TaskDispatcher: startWork returns a
 * future that is set through the completer passed to TaskDispatcher.startWork.
 */
package app.miraren.core;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;

import app.miraren.bridge.TaskDispatcher;

import appcontext.ContextHolder;

import com.google.common.util.concurrent.ListenableFuture;

/** The library's background work: its parameters (the input data) and the completer of its result. */
public class Worker {
  public static final class Params {
    public final Data inputData;

    public Params(Data inputData) {
      this.inputData = inputData;
    }
  }

  public final Params params;
  public CallbackToFutureAdapter.Completer completer;

  public Worker(Context context, Params params) {
    // Set first because code run by the work, such as NotificationDispatcher, reads
    // ContextHolder.context.
    ContextHolder.context = context.getApplicationContext();
    this.params = params;
  }

  public ListenableFuture<Object> startWork() {
    return CallbackToFutureAdapter.getFuture(
        completer -> new TaskDispatcher(0, this).startWork(completer));
  }
}
