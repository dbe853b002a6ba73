// Stand-in for React Native's NativeViewHierarchyManager: finds native views by their tag (here the view id under a root).
package com.facebook.react.uimanager;

import android.view.View;

public class NativeViewHierarchyManager {
  private final View mRoot;

  public NativeViewHierarchyManager(View root) {
    mRoot = root;
  }

  public View resolveView(int tag) {
    return mRoot.findViewById(tag);
  }
}
