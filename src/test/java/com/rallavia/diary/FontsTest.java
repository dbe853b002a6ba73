/*
 * Checks that FontValidator.loadVerified gives a non-null result for whole fonts and null for each
 * rejected family, and that FontModule resolves a usable family to its name and then answers a
 * repeat from its cache. It also checks that the app's start put usable asset fonts into
 * ReactFontManager's custom map, and that CustomText shares one Typeface per family and restores
 * its initial one for fallback values. The module and view managers come through TestHost from the
 * host the application built, so the tests run against the app's own registrations.
 */
package com.rallavia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.common.assets.ReactFontManager;
import com.facebook.react.uimanager.ViewManager;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * FontModule, FontValidator, font registration and CustomText's fontFamily, on the test fonts in
 * src/test/assets/fonts. NATIVE graphics loads fonts for real; its fallback fonts answer hasGlyph
 * for every font, so the missing-CJK-glyph branch cannot be shown here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsTest {
  /**
   * Fonts are passed by family name only, with no extension, so loadVerified finds the file
   * itself.
   */
  private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

  @Test
  public void validatorAcceptsWholeFontsTtfFirst() {
    // Diary.ttf ends exactly where its last table ends.
    assertNotNull(FontValidator.loadVerified(assets, "Diary"));
    // Dual.otf has a bad header, so passing shows Dual.ttf was read.
    assertNotNull(FontValidator.loadVerified(assets, "Dual"));
    assertNotNull(FontValidator.loadVerified(assets, "OtfOnly"));
  }

  @Test
  public void validatorRejectsMissingEmptyCollectionBadHeaderAndTruncated() {
    // Every family here must give null; passing the name as the assertion message tells which one
    // failed.
    for (String family : new String[] {"Missing", "Empty", "Collection", "BadHeader", "NoTables",
        "ManyTables", "Truncated"}) {
      assertNull(family, FontValidator.loadVerified(assets, family));
    }
    // isUsable agrees with loadVerified on the truncated font.
    assertFalse(FontValidator.isUsable(assets, "Truncated"));
  }

  @Test
  public void fontModuleResolvesUsableFamiliesThenFromCache() {
    // The module is the first native module FontPackage creates on the host's live React context,
    // as the app would get it.
    FontModule module = (FontModule) new FontPackage()
        .createNativeModules(TestHost.host().getCurrentReactContext()).get(0);
    PromiseImpl first = new PromiseImpl();
    module.getTypeface("Diary", first);
    // The promise resolves with the family name itself, not with a Typeface object.
    assertEquals("Diary", first.value);
    // Clearing the log first makes get(0) below the entry written by the second call, so it checks
    // that call's cache hit.
    ShadowLog.clear();
    PromiseImpl second = new PromiseImpl();
    module.getTypeface("Diary", second);
    assertEquals("Diary", second.value);
    assertTrue(ShadowLog.getLogsForTag("FontModule").get(0).msg.contains("cache hit"));
    // null, empty, system, an absent family and an unusable one all resolve rather than reject,
    // each with a null value.
    for (String family : new String[] {null, "", "system", "Missing", "Truncated"}) {
      PromiseImpl promise = new PromiseImpl();
      module.getTypeface(family, promise);
      assertTrue(promise.resolved);
      assertNull(promise.value);
    }
  }

  @Test
  public void startRegistersUsableAssetFontsInFontManager() {
    // Nothing in this test registers fonts, so these entries were put there while the application
    // started.
    Map<String, Typeface> customFonts = ReactFontManager.getInstance().customTypefaceCache;
    assertNotNull(customFonts.get("Diary"));
    assertNotNull(customFonts.get("OtfOnly"));
    assertFalse(customFonts.containsKey("Truncated"));
    assertFalse(customFonts.containsKey("Collection"));
  }

  @Test
  public void customTextFontFamilyLoadsCachesAndFallsBack() {
    ViewManager<TextView> manager = TestHost.manager("CustomText");
    TextView view = TestHost.create("CustomText");
    TextView other = TestHost.create("CustomText");
    // Kept for identity checks: each fallback value below must restore this exact object.
    Typeface initial = view.getTypeface();
    manager.updateProperty(view, "fontFamily", "Diary");
    manager.updateProperty(other, "fontFamily", "Diary");
    assertNotNull(view.getTypeface());
    // Two views given the same family hold the same Typeface instance, so the loaded font is
    // cached and shared.
    assertSame(view.getTypeface(), other.getTypeface());
    // Each value puts the view back on its initial typeface even after Diary was set.
    for (String fallback : new String[] {"Truncated", "system", "", null}) {
      manager.updateProperty(view, "fontFamily", fallback);
      assertSame(initial, view.getTypeface());
    }
  }
}
