// Stand-in for React Native Fabric's StateWrapper: takes a view's new state.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.WritableNativeMap;

public interface StateWrapper {
  void updateState(WritableNativeMap map);
}
