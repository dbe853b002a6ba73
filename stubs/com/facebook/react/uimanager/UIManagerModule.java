// Stand-in for React Native's UIManagerModule: only its interface that resolves a custom event name.
package com.facebook.react.uimanager;

public class UIManagerModule {
  public interface CustomEventNamesResolver {
    String resolveCustomEventName(String eventName);
  }
}
