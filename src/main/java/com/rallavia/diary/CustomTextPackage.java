/*
 * React Native package that adds one view manager and no native modules; each createViewManagers
 * call builds a new CustomTextViewManager.
 */
package com.rallavia.diary;

import com.facebook.react.ReactPackage;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 自定义文本组件 Package：注册 CustomTextViewManager
 */
public class CustomTextPackage implements ReactPackage {

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.singletonList(new CustomTextViewManager());
  }
}
