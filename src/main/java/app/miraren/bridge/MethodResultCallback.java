/*
 * Passes a Guava future's outcome on to a MethodCallResult. On success, kind 0 passes the value
 * through as a Bundle and any other kind as Void. On failure, the callback receives a wrapped
 * Exception with a null value.
 */
package app.miraren.bridge;

import android.os.Bundle;

import app.miraren.core.interfaces.MethodCallResult;

import com.google.common.util.concurrent.FutureCallback;

public final class MethodResultCallback implements FutureCallback {
  public final int kind;
  public final MethodCallResult result;

  public MethodResultCallback(int kind, MethodCallResult result) {
    this.kind = kind;
    this.result = result;
  }

  @Override
  public void onSuccess(Object result) {
    switch (this.kind) {
      case 0:
        {
          // A kind-0 future that yields something other than a Bundle makes this cast throw
          // ClassCastException.
          Bundle bundle = (Bundle) result;
          this.result.onComplete(null, bundle);
          return;
        }
      case 1:
        {
          Void value = (Void) result;
          this.result.onComplete(null, value);
          return;
        }
      default:
        {
          Void value = (Void) result;
          this.result.onComplete(null, value);
          return;
        }
    }
  }

  @Override
  public void onFailure(Throwable e) {
    switch (this.kind) {
      case 0:
        {
          // Wrapping the throwable means callers see the original as the cause, not as the thrown
          // type itself.
          Exception exception = new Exception(e);
          this.result.onComplete(exception, null);
          return;
        }
      case 1:
        {
          Exception exception = new Exception(e);
          this.result.onComplete(exception, null);
          return;
        }
      default:
        {
          Exception exception = new Exception(e);
          this.result.onComplete(exception, null);
          return;
        }
    }
  }
}
