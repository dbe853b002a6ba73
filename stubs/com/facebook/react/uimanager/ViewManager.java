// Stand-in for React Native's ViewManager: creates views and sets their props by @ReactProp name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Props are set one at a time by reflection; an unknown prop throws here, where React Native skips
 * it, and a null int prop always gives 0 rather than a declared defaultInt.
 */
public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  /** Calls the setter whose prop has this name; null gives the prop's default. */
  public void updateProperty(T view, String name, Object value) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !prop.name().equals(name)) continue;
      try {
        method.invoke(this, view, toParameter(method.getParameterTypes()[1], prop, value));
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException("Error setting prop " + name + " of " + getName(), e);
      }
      return;
    }
    throw new IllegalArgumentException("No prop " + name + " on " + getName());
  }

  private static Object toParameter(Class<?> type, ReactProp prop, Object value) {
    if (type == float.class) {
      return value == null ? prop.defaultFloat() : ((Number) value).floatValue();
    }
    if (type == boolean.class) {
      return value == null ? prop.defaultBoolean() : value;
    }
    if (type == int.class) {
      return value == null ? 0 : ((Number) value).intValue();
    }
    return value;
  }

  public void receiveCommand(T root, String commandId, ReadableArray args) {}

  public void receiveCommand(T root, int commandId, ReadableArray args) {}

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
