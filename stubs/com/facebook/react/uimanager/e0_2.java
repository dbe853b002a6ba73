// Stand-in for React Native's obfuscated one-method interface e0_2 that resolves a custom direct event name.
package com.facebook.react.uimanager;

public interface e0_2 {
  String d(String viewConfigName);
}
