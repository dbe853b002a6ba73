/*
 * Supplies two view managers, the rich text editor's and the HTML text view's, and no native
 * modules. Each call builds new manager instances, and Arrays.asList returns a fixed-size list.
 */
package com.rallavia.diary.richeditor;

import com.facebook.react.ReactPackage;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the rich text editor and the HTML text view with React Native.
 */
public class RichTextEditorPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new RichTextEditorViewManager(), new HtmlTextViewManager());
    }
}
