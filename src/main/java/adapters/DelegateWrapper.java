/*
 * Forwards each call to the wrapped target by casting it to the type that call needs: future
 * outcomes go to a FutureCallback target, and view-manager lookups go through a
 * DefaultReactNativeHost target's React instance manager. A target of the wrong type for a call
 * fails that call with a ClassCastException.
 */
package adapters;

import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerResolver;
import com.google.common.util.concurrent.FutureCallback;

/**
 * Adapts its target: a FutureCallback target gets a future's outcome, a DefaultReactNativeHost
 * target gives view managers by name.
 */
public final class DelegateWrapper implements FutureCallback<Object>, ViewManagerResolver {
  public final Object target;

  public DelegateWrapper(Object target) {
    this.target = target;
  }

  @Override
  public void onSuccess(Object result) {
    ((FutureCallback<Object>) target).onSuccess(result);
  }

  @Override
  public void onFailure(Throwable t) {
    ((FutureCallback<Object>) target).onFailure(t);
  }

  @Override
  public ViewManager getViewManager(String viewManagerName) {
    return ((DefaultReactNativeHost) target)
        .getReactInstanceManager()
        .createViewManager(viewManagerName);
  }
}
