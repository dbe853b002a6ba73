/*
 * Exposes a native TextView to React Native as "CustomText", mapping JS props onto TextView
 * setters and handling a setText command. createViewInstance sets the starting state: 16sp text,
 * start and vertical-center gravity, multiple lines and end ellipsis. Later prop setters override
 * that state. Font families are loaded through FontValidator.loadVerified and kept in one static
 * cache shared by every view this class creates, so a cached family is not read from assets again.
 */
package com.rallavia.diary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * 自定义文本组件 "CustomText"：基于 TextView，支持文本、字号、颜色、对齐、行数与 assets 字体。
 *
 * fontFamily 为空、为 "system" 或未通过 FontValidator 校验时走系统默认字体
 */
public class CustomTextViewManager extends SimpleViewManager<TextView> {

  public static final String REACT_CLASS = "CustomText";
  /**
   * Both receiveCommand overloads use this ID; the string overload parses it from text first.
   */
  private static final int COMMAND_SETTEXT = 1;

  /**
   * The map is insertion-ordered because no access-order flag is given. When a ninth family is
   * put, removeEldestEntry drops the family inserted first, even if it was used most recently. A
   * dropped family is simply validated and loaded again on its next use.
   */
  private static final java.util.Map<String, android.graphics.Typeface> FONT_CACHE =
          new java.util.LinkedHashMap<String, android.graphics.Typeface>(8) {
            @Override
            public boolean removeEldestEntry(java.util.Map.Entry<String, android.graphics.Typeface> eldest) {
              return size() > 8; // 最多缓存 8 个字体，防内存爆炸
            }
          };

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @NonNull
  @Override
  public TextView createViewInstance(@NonNull ThemedReactContext reactContext) {
    TextView textView = new TextView(reactContext);
    textView.setTypeface(null, Typeface.NORMAL);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textView.setSingleLine(false);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    return textView;
  }

  // ==================== 属性设置 ====================

  @ReactProp(name = "text")
  public void setText(TextView view, @Nullable String text) {
    // A null prop becomes an empty string, so the view is emptied rather than keeping its old
    // text.
    view.setText(text != null ? text : "");
  }

  @ReactProp(name = "fontSize", defaultFloat = 16)
  public void setFontSize(TextView view, float fontSize) {
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
  }

  @ReactProp(name = "color")
  public void setColor(TextView view, @Nullable String color) {
    // Null or empty leaves the current colour unchanged. A string Color.parseColor cannot parse
    // throws, and the catch swallows it, so the previous colour also stays.
    if (color != null && !color.isEmpty()) {
      try {
        view.setTextColor(Color.parseColor(color));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * fontFamily: 字体族名，对应 assets/fonts/ 下的 .ttf/.otf 文件
   *
   * 字体经 FontValidator.loadVerified 校验后缓存；校验失败时回退系统字体
   */
  @ReactProp(name = "fontFamily")
  public void setFontFamily(TextView view, @Nullable String fontFamily) {
    Log.d("CustomText", "[PROBE] setFontFamily fontFamily=" + fontFamily + " view=" + view);
    if (fontFamily == null || fontFamily.isEmpty() || fontFamily.equals("system")) {
      view.setTypeface(null, Typeface.NORMAL);
      return;
    }
    android.graphics.Typeface t = FONT_CACHE.get(fontFamily);
    if (t != null) {
      view.setTypeface(t, Typeface.NORMAL);
      return;
    }
    android.graphics.Typeface loaded = FontValidator.loadVerified(
      view.getContext().getAssets(), fontFamily);
    if (loaded != null) {
      FONT_CACHE.put(fontFamily, loaded);
      view.setTypeface(loaded, Typeface.NORMAL);
      Log.d("CustomText", "Font loaded OK: " + fontFamily);
    } else {
      Log.e("CustomText", "font unusable, fallback to system: " + fontFamily);
      // Failed families are not cached, so each later set with the same name repeats the full
      // validation.
      view.setTypeface(null, Typeface.NORMAL);
    }
  }


  @ReactProp(name = "textAlign")
  public void setTextAlign(TextView view, @Nullable String align) {
    if ("center".equals(align)) {
      view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    } else if ("right".equals(align)) {
      view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    } else {
      // Any value other than "center" or "right", including null and "left", falls back to start
      // alignment.
      view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }
  }

  @ReactProp(name = "numberOfLines")
  public void setNumberOfLines(TextView view, int lines) {
    if (lines > 0) {
      view.setSingleLine(false);
      view.setMaxLines(lines);
      view.setEllipsize(TextUtils.TruncateAt.END);
    } else {
      // Zero or a negative count lifts the line limit; the single-line and ellipsize settings are
      // left as they were.
      view.setMaxLines(Integer.MAX_VALUE);
    }
  }

  // ==================== 命令处理 ====================

  /** 字符串命令 ID：1 = setText，其余交给父类 */
  @Override
  public void receiveCommand(@NonNull TextView view, String commandId, @Nullable ReadableArray args) {
    // The ID must be a decimal string; a non-numeric ID makes parseInt throw before the parent
    // sees it.
    int command = Integer.parseInt(commandId);
    if (command == COMMAND_SETTEXT) {
      if (args != null && args.size() > 0) {
        view.setText(args.getString(0));
      }
      // This returns even when args is empty, so command 1 with no arguments does nothing instead
      // of going to the parent.
      return;
    }
    super.receiveCommand(view, commandId, args);
  }

  /** 整数命令 ID：1 = setText */
  @Override
  public void receiveCommand(@NonNull TextView view, int commandId, @Nullable ReadableArray args) {
    if (COMMAND_SETTEXT == commandId && args != null && args.size() > 0) {
      // Unlike the string overload, this one ignores unknown integer IDs instead of forwarding
      // them to super.
      view.setText(args.getString(0));
    }
  }
}
