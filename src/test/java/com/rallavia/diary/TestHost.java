/*
 * Gives tests the React host that MainApplication builds, plus views created by its view managers,
 * either attached to a freshly started MainActivity or detached on the application context.
 * Manager lookup, the themed context and main-looper idling are shared by both paths.
 */
package com.rallavia.diary;

import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

/** The app's host as MainApplication builds it, and views made through its view managers. */
public final class TestHost {
  private TestHost() {}

  public static ReactInstanceManager host() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    return app.getReactNativeHost().getReactInstanceManager();
  }

  @SuppressWarnings("unchecked")
  public static <T extends View> ViewManager<T> manager(String name) {
    // Unchecked cast: a wrong T surfaces only where the caller uses the view, as a
    // ClassCastException.
    return host().getViewManagers().get(name);
  }

  public static ThemedReactContext themedContext(android.content.Context base) {
    return new ThemedReactContext(host().getCurrentReactContext(), base);
  }

  /** A view from the named manager, shown in a started MainActivity. */
  public static <T extends View> T attach(String name) {
    android.app.Activity activity = org.robolectric.Robolectric.setupActivity(MainActivity.class);
    T view = TestHost.<T>manager(name).createView(themedContext(activity));
    // The fixed id is what EditorTestBase.events matches event targets against.
    view.setId(42);
    ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    // Drops events recorded up to here; work run by the idle below can still add events.
    host().getCurrentReactContext().events.clear();
    idle();
    return view;
  }

  public static void idle() {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  public static <T extends View> T create(String name) {
    return TestHost.<T>manager(name).createView(themedContext(RuntimeEnvironment.getApplication()));
  }
}
