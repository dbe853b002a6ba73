// Stand-in for React Native's WritableMap (event payloads for JavaScript).
package com.facebook.react.bridge;

public interface WritableMap {
  void putString(String key, String value);

  void putInt(String key, int value);
}
