/*
 * Starts MainActivity under Robolectric and checks that its delegate names the RallaVia component
 * and that SoLoader is initialised. It then checks that the React host registered FontModule and
 * the CustomText, RCTRichTextEditor and RCTHtmlTextView view managers, and prints what it found.
 */
package com.rallavia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts; its host holds the app's module and view managers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsWithModulesAndViewManagers() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ReactInstanceManager host = activity.getReactActivityDelegate().getReactInstanceManager();

    assertEquals("RallaVia", activity.getReactActivityDelegate().getMainComponentName());
    assertTrue(SoLoader.isInitialized());
    // Looked up by module name; instanceof is false for null, so this checks presence and type
    // together.
    assertTrue(host.getNativeModules().get("FontModule") instanceof FontModule);
    assertTrue(host.getViewManagers().keySet().containsAll(
        java.util.Arrays.asList("CustomText", "RCTRichTextEditor", "RCTHtmlTextView")));
    System.out.println("RallaVia started: component " + activity.getReactActivityDelegate().getMainComponentName()
        + ", modules " + host.getNativeModules().keySet()
        + ", view managers " + host.getViewManagers().keySet());
  }
}
