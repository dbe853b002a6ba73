package common;

import android.os.Bundle;

import app.miraren.core.interfaces.MethodCallResult;

/** A result to hand on: the bundle goes to the MethodCallResult. */
public final class HandlerItem {
  public final MethodCallResult<Bundle> result;
  public final Bundle bundle;

  public HandlerItem(MethodCallResult<Bundle> result, Bundle bundle) {
    this.result = result;
    this.bundle = bundle;
  }
}
