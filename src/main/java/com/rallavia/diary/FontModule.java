/*
 * Lets JavaScript ask, through a promise, whether a bundled font family passes FontValidator's
 * checks. The promise resolves to the family name when the font passes. It resolves to null for an
 * empty, "system", missing or failing family, and also when loading throws, so every path in the
 * method resolves. Typefaces that pass are kept in a per-module map, separate from
 * CustomTextViewManager's cache, so a repeated query skips validation.
 */
package com.rallavia.diary;

import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体校验 JS 桥接模块
 *
 * getTypeface(fontFamily) 校验 assets 字体并缓存，通过时返回字体族名，否则返回 null
 */
public class FontModule extends ReactContextBaseJavaModule {

    private static final String TAG = "FontModule";
    /**
     * Only successful loads are stored, so failures are re-validated on every call; no entry is
     * ever removed.
     */
    private final Map<String, Typeface> mFontCache = new HashMap<>();

    public FontModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "FontModule";
    }

    /**
     * 校验字体并缓存
     *
     * @param fontFamily 字体族名
     * @param promise    返回 fontFamily(通过)/null(失败)
     */
    @ReactMethod
    public void getTypeface(String fontFamily, Promise promise) {
        // "system" resolves to null just like a failed font, so callers cannot tell the two apart.
        if (fontFamily == null || fontFamily.isEmpty() || fontFamily.equals("system")) {
            promise.resolve(null);
            return;
        }
        Typeface cached = mFontCache.get(fontFamily);
        if (cached != null) {
            Log.d(TAG, "getTypeface cache hit: " + fontFamily);
            promise.resolve(fontFamily);
            return;
        }
        try {
            Typeface t = FontValidator.loadVerified(getReactApplicationContext().getAssets(), fontFamily);
            if (t != null) {
                mFontCache.put(fontFamily, t);
                Log.d(TAG, "getTypeface loaded: fonts/" + fontFamily + ".ttf");
                promise.resolve(fontFamily);
            } else {
                Log.e(TAG, "getTypeface unusable: " + fontFamily + " (未通过校验)");
                promise.resolve(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTypeface failed: " + fontFamily, e);
            promise.resolve(null);
        }
    }
}
