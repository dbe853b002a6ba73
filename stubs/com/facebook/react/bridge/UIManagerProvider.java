// Stand-in for React Native's UIManagerProvider.
package com.facebook.react.bridge;

public interface UIManagerProvider {
  UIManager createUIManager(ReactApplicationContext context);
}
