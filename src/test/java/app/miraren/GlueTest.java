/*
 * Tests that TaskDispatcher, ScheduledWorkHandler and WindowHelper pass callbacks from other
 * libraries on to the right targets: screen refresh and back-callback cancelling, window insets,
 * WebView permission results, Fabric UI manager creation, React instance creation, and cutout,
 * shadow and text-layout settings. Each TaskDispatcher is built from an int and a target object.
 * The tests check the effect through public fields of that target or through Robolectric shadows,
 * not only through return values.
 */
package app.miraren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.widget.FrameLayout;

import androidx.activity.Cancellable;
import androidx.core.view.WindowInsetsCompat;

import app.miraren.bridge.ScheduledWorkHandler;
import app.miraren.bridge.TaskDispatcher;
import app.miraren.bridge.WindowHelper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.fabric.FabricUIManager;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.rallavia.diary.CustomTextViewManager;
import com.rallavia.diary.MainActivity;
import com.rallavia.diary.MainApplication;
import com.rallavia.diary.TestHost;
import com.rallavia.diary.richeditor.RichTextEditorViewManager;

import hostevents.InstanceEventHandler;

import insets.InsetsRootView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import screens.ScreenFragment;
import screens.ScreenModule;
import screens.SearchBarController;
import screens.UpdatableView;

import webview.WebPermissionHelper;

/** TaskDispatcher, ScheduledWorkHandler and WindowHelper as other libraries call them. */
@RunWith(RobolectricTestRunner.class)
public class GlueTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  @SuppressWarnings("unchecked")
  public void screensUpdateViewCancelBackCallbacksOnceAndCloseSearchBar() {
    // counts[0] tallies update() calls and counts[1] tallies cancelled back-callback
    // registrations; an array lets the local class and the lambdas change them.
    int[] counts = new int[2];
    class Refreshing extends View implements UpdatableView {
      Refreshing() {
        super(context);
      }

      @Override
      public void update() {
        counts[0]++;
      }
    }
    FrameLayout root = new FrameLayout(context);
    Refreshing refreshing = new Refreshing();
    refreshing.setId(12);
    root.addView(refreshing);
    // ScreenModule(12) carries the id of the view to find; executing against a hierarchy manager
    // rooted at root reaches the Refreshing view and calls update() exactly once.
    new TaskDispatcher(0, new ScreenModule(12)).execute(new NativeViewHierarchyManager(root));
    assertEquals(1, counts[0]);
    ScreenFragment fragment = new ScreenFragment();
    fragment.closeListener = () -> true;
    List<Cancellable> cancellables = fragment.backCallback.registration.cancellables;
    // Two cancellables are put straight into the registration list so the count can show how many
    // times each is cancelled.
    cancellables.addAll(Arrays.asList(() -> counts[1]++, () -> counts[1]++));
    TaskDispatcher close = new TaskDispatcher(7, fragment);
    assertTrue(close.onClose());
    // The second onClose still returns true because closeListener answers true, yet counts[1]
    // stays at 2, so the repeated close cancels nothing more.
    assertTrue(close.onClose());
    assertEquals(2, counts[1]);
    assertFalse(fragment.backCallback.enabled);
    SearchBarController searchBar = new SearchBarController();
    // For a search bar, onClose returns false and leaves the bar closed.
    assertFalse(new TaskDispatcher(0, searchBar).onClose());
    assertFalse(searchBar.open);
  }

  @Test
  public void insetsGoToStateInDipOrToRootViewOrToTheCallback() {
    // Status bar 48 px at the top, navigation bar 96 px at the bottom and an IME inset of 500 px
    // at the bottom; the bottom values read below are 96, the navigation bar's, not the IME's.
    WindowInsetsCompat insets = new WindowInsetsCompat(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 48, 0, 0))
        .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 96))
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 500)).build());
    View view = new View(context);
    InsetsRootView root = new InsetsRootView();
    List<WritableNativeMap> states = new ArrayList<>();
    // With a state wrapper set, the insets are reported as a WritableNativeMap in dip and the
    // dispatcher returns CONSUMED.
    root.stateWrapper = states::add;
    assertSame(WindowInsetsCompat.CONSUMED, new TaskDispatcher(10, root).onApplyWindowInsets(view, insets));
    float density = Resources.getSystem().getDisplayMetrics().density;
    // Worked example: at density 2.0, 48 px becomes 24 dip and 96 px becomes 48 dip; the 0.01
    // tolerance absorbs float rounding.
    assertEquals(48 / density, (double) states.get(0).get("top"), 0.01);
    assertEquals(96 / density, (double) states.get(0).get("bottom"), 0.01);
    root.stateWrapper = null;
    // With no state wrapper but a React context, the insets are stored on the root view in raw
    // pixels, so bottom reads 96 rather than 96 divided by density.
    root.reactContext = TestHost.themedContext(context);
    new TaskDispatcher(10, root).onApplyWindowInsets(view, insets);
    assertEquals(96, root.insets.bottom);
    Function2<View, WindowInsetsCompat, WindowInsetsCompat> callback = (v, i) -> i;
    // A plain Kotlin Function2 target gets the call passed straight through, so the identity
    // lambda hands back the same insets object.
    assertSame(insets, new TaskDispatcher(0, callback).onApplyWindowInsets(view, insets));
  }

  @Test
  public void webPermissionResultsGrantOnceThenAskForPending() {
    // A real activity is needed so that a still-missing permission can be requested through it and
    // recorded by its shadow.
    Activity activity = Robolectric.setupActivity(MainActivity.class);
    WebPermissionHelper helper = new WebPermissionHelper(activity);
    List<String> answers = new ArrayList<>();
    helper.geolocationCallback = (origin, allow, retain) -> answers.add(origin + allow + retain);
    helper.geolocationOrigin = "https://diary.example";
    helper.grantedResources = new ArrayList<>();
    // grant() appends the granted resource names to answers, and deny() records nothing, so only
    // grants show up in the list.
    helper.permissionRequest = new PermissionRequest() {
      @Override public Uri getOrigin() { return null; }
      @Override public String[] getResources() { return null; }
      @Override public void grant(String[] resources) { answers.addAll(Arrays.asList(resources)); }
      @Override public void deny() {}
    };
    helper.pendingPermissions.add(Manifest.permission.READ_CONTACTS);
    String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA, "android.webkit.resource.PROTECTED_MEDIA_ID"};
    int granted = PackageManager.PERMISSION_GRANTED;
    // Camera is denied, so only audio capture and protected media ID are granted to the web
    // request, while the granted fine location answers the geolocation callback.
    int[] results = {granted, granted, PackageManager.PERMISSION_DENIED, granted};
    // While a permission is still pending, the call returns false and READ_CONTACTS is requested
    // on the activity next.
    assertFalse(new TaskDispatcher(0, helper).onRequestPermissionsResult(1, asked, results));
    assertEquals(Arrays.asList("https://diary.exampletruefalse", PermissionRequest.RESOURCE_AUDIO_CAPTURE,
        PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID), answers);
    // The request and the callback are both cleared after being answered, so neither can be
    // answered twice.
    assertNull(helper.permissionRequest);
    assertNull(helper.geolocationCallback);
    assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    helper.pendingPermissions.clear();
    // The same results with nothing pending return true, and answers stays at three entries
    // because the request and the callback were already used.
    assertTrue(new TaskDispatcher(0, helper).onRequestPermissionsResult(2, asked, results));
    assertEquals(3, answers.size());
  }

  @Test
  public void uiManagersHoldTheAppViewManagersAndResolveEventNames() {
    MainApplication app = (MainApplication) context;
    DefaultReactNativeHost host = (DefaultReactNativeHost) app.getReactNativeHost();
    // Same packages as the app's host but with lazy view managers, so both the eager and the lazy
    // registry are checked.
    DefaultReactNativeHost lazyHost = new DefaultReactNativeHost(app) {
      @Override public List<ReactPackage> getPackages() { return host.getPackages(); }
      @Override public boolean getUseDeveloperSupport() { return false; }
      @Override public boolean getLazyViewManagersEnabled() { return true; }
    };
    com.facebook.react.bridge.ReactApplicationContext reactContext = TestHost.host().getCurrentReactContext();
    FabricUIManager eager = (FabricUIManager) new TaskDispatcher(0, host).createUIManager(reactContext);
    FabricUIManager lazy = (FabricUIManager) new TaskDispatcher(0, lazyHost).createUIManager(reactContext);
    assertTrue(eager.viewManagerRegistry.get("CustomText") instanceof CustomTextViewManager);
    assertTrue(lazy.viewManagerRegistry.get("RCTRichTextEditor") instanceof RichTextEditorViewManager);
    // "topChange" resolves to "onChange", while a name without a mapping comes back unchanged.
    assertEquals("onChange", new TaskDispatcher(0, lazy).resolveCustomEventName("topChange"));
    assertEquals("custom", new TaskDispatcher(0, lazy).resolveCustomEventName("custom"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void reactInstanceAndWindowHelpers() {
    ReactHostImpl reactHost = new ReactHostImpl();
    InstanceEventHandler handler = new InstanceEventHandler() {};
    ReactInstance instance = new ScheduledWorkHandler(reactHost, "id", "index.bundle", "extra")
        .createReactInstance("RallaVia", handler);
    assertSame(reactHost, instance.host);
    assertSame(handler, instance.eventHandler);
    // The three strings given at construction and the component name given at creation become the
    // instance arguments, in that order.
    assertArrayEquals(new String[] {"id", "index.bundle", "extra", "RallaVia"}, instance.arguments);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    WindowHelper.setShortEdgesCutout(params);
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
    // Each setter overwrites the cutout mode, so the last call decides the value.
    WindowHelper.setDefaultCutout(params);
    assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, params.layoutInDisplayCutoutMode);
    View view = new View(context);
    WindowHelper.setAmbientShadowBlack(view);
    WindowHelper.setSpotShadowBlack(view);
    assertEquals(Color.BLACK, view.getOutlineAmbientShadowColor());
    assertEquals(Color.BLACK, view.getOutlineSpotShadowColor());
    TextPaint paint = new TextPaint();
    paint.setTextSize(30);
    // buildParams is only exercised here; the assert builds again from a fresh builder to show
    // that the paint's text size of 30 carries through into the built params.
    WindowHelper.buildParams(WindowHelper.createParamsBuilder(paint));
    assertEquals(30, WindowHelper.createParamsBuilder(paint).build().getTextPaint().getTextSize(), 0);
  }
}
