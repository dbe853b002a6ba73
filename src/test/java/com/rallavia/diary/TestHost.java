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
    return host().getViewManagers().get(name);
  }

  public static ThemedReactContext themedContext(android.content.Context base) {
    return new ThemedReactContext(host().getCurrentReactContext(), base);
  }

  public static <T extends View> T create(String name) {
    return TestHost.<T>manager(name).createView(themedContext(RuntimeEnvironment.getApplication()));
  }
}
