// Stand-in for React Native's ReactFontManager: one instance, made on first use, with its custom typeface table.
package com.facebook.react.common.assets;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
  private static ReactFontManager instance;

  public final Map<String, Typeface> customTypefaceCache = new HashMap<>();

  public static synchronized ReactFontManager getInstance() {
    if (instance == null) instance = new ReactFontManager();
    return instance;
  }

  public void addCustomFont(String fontFamily, Typeface font) {
    customTypefaceCache.put(fontFamily, font);
  }
}
