/*
 * Sets up the React Native host and, at process start, native library loading and bundled fonts.
 * The anonymous DefaultReactNativeHost lists the packages and names "index" as the JS entry
 * module. It turns Hermes on and turns developer support and the new architecture off.
 * getReactHost derives a ReactHost from that same host object. onCreate installs the merged .so
 * mapping and runs SoLoader.init, then scans assets/fonts and registers each validated font with
 * ReactFontManager.
 */
package com.rallavia.diary;

import A2.b_2;

import F3.a_2;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.assets.ReactFontManager;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.rallavia.diary.richeditor.RichTextEditorPackage;
import com.swmansion.reanimated.ReanimatedPackage;

import io.invertase.notifee.NotifeePackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
          List<ReactPackage> packages = new ArrayList<>(Arrays.asList(new ReactPackage[]{
                  new b_2(0), new NotifeePackage(), new G3.c_2(3), new a_2(2), new M3.b_2(),
                  new G3.c_2(6), new a_2(1), new a_2(0), new ReanimatedPackage(), new G3.c_2(5),
                  new G3.c_2(4), new G3.c_2(2), new SvgPackage(), new G3.c_2(0), new G3.c_2(1)}));

            // The app's own packages are appended after the library packages; FontPackage makes
            // FontModule reachable from JS.
            packages.add(new RichTextEditorPackage());
            packages.add(new FontPackage());
            packages.add(new CustomTextPackage());
          return packages;
        }

        @Override
        public String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        public Boolean isHermesEnabled() {
          return Boolean.TRUE;
        }

        @Override
        public boolean isNewArchEnabled() {
          return false;
        }
      };

  // =================== 自定义字体注册 ===================
  /**
   * 用 FontValidator 加载并校验 assets 字体，通过后以 fontFamily 为名加入 React 字体管理器的自定义字体表；
   * 未通过则跳过注册（回退系统字体）。
   */
  private void registerFont(android.content.res.AssetManager am, String fontFamily, String assetFile) {
    try {
      // assetFile goes where loadVerified expects a family name, so it must be a bare name with no
      // folder or extension; onCreate passes the family for both.
      Typeface tf = FontValidator.loadVerified(am, assetFile);
      if (tf != null) {
        // 按需创建字体管理器单例，再把 Typeface 放进其自定义字体表
        ReactFontManager.getInstance().addCustomFont(fontFamily, tf);
        Log.d("RallaVia", "FontLoader: " + fontFamily + " registered to ReactFontManager");
      } else {
        Log.e("RallaVia", "FontLoader: " + fontFamily + " 未通过校验，跳过注册（回退系统字体）");
      }
    } catch (Exception e) {
      // Any exception is logged and swallowed, so one bad font does not stop the other fonts or
      // app start.
      Log.e("RallaVia", "FontLoader: failed to register " + fontFamily, e);
    }
  }
  // =================================================================

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    ReactNativeHost host = mReactNativeHost;
    // mReactNativeHost is always built as DefaultReactNativeHost above, so this throw only matters
    // if that field's type changes.
    if (!(host instanceof DefaultReactNativeHost)) {
      throw new IllegalArgumentException("You can call getDefaultReactHost only with instances of DefaultReactNativeHost");
    }
    return ((DefaultReactNativeHost) host).toReactHost$ReactAndroid_release(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // 先登记合并后的 so 映射，再初始化 SoLoader
    try {
      OpenSourceMergedSoMapping mapping = OpenSourceMergedSoMapping.INSTANCE;
      synchronized (SoLoader.class) {
        SoLoader.externalSoMapping = mapping;
      }
      SoLoader.init(this, 0);
    } catch (IOException e) {
      Log.e("RallaVia", "Failed to init SoLoader", e);
      // SoLoader failure is fatal: the IOException is rethrown unchecked.
      throw new RuntimeException(e);
    }
    // assets/fonts 下的每个 .ttf/.otf 以文件名（去掉扩展名）为 fontFamily 注册
    try {
      String[] fontFiles = getAssets().list("fonts");
      // If list() returns null, the folder is treated as empty and no fonts are registered.
      for (String file : fontFiles != null ? fontFiles : new String[0]) {
        if (file.endsWith(".ttf") || file.endsWith(".otf")) {
          // Both accepted extensions are four characters long, so cutting four leaves the family
          // name: "Foo.otf" gives "Foo". That name is the key used with ReactFontManager.
          String family = file.substring(0, file.length() - 4);
          // loadVerified resolves by name again, so a family with both .ttf and .otf files is
          // registered twice, both times from the .ttf.
          registerFont(getAssets(), family, family);
        }
      }
    } catch (IOException e) {
      // A listing failure only skips font registration; startup continues.
      Log.e("RallaVia", "FontLoader: failed to list assets/fonts", e);
    }
  }
}
