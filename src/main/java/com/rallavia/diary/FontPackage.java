/*
 * Registers FontModule with React Native. Each call to createNativeModules builds a fresh
 * FontModule bound to the given context, and the package adds no view managers.
 */
package com.rallavia.diary;

import com.facebook.react.ReactPackage;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 字体校验原生模块 Package
 *
 * JS 关联/报告使用：
 *   import { NativeModules } from 'react-native';
 *   NativeModules.FontModule.getTypeface(fontFamily: string)
 */
public class FontPackage implements ReactPackage {

  /**
   * Returns null for every name, so FontModule is supplied only through createNativeModules.
   */
  public NativeModule getModule(@NonNull String name, @NonNull ReactApplicationContext reactContext) {
    return null;
  }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    List<NativeModule> list = new ArrayList<>();
    list.add(new FontModule(reactContext));
    return list;
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
