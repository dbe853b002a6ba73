// Stand-in for React Native's ReactContext: a Context whose RCTEventEmitter JS module records every event it is given.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;

public class ReactContext extends ContextWrapper {
  /** Each event sent to JavaScript: {view id, event name, event map}. */
  public final List<Object[]> events;

  protected ReactContext(Context base, List<Object[]> events) {
    super(base);
    this.events = events;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    RCTEventEmitter emitter =
        (targetTag, eventName, event) -> events.add(new Object[] {targetTag, eventName, event});
    return jsInterface.cast(emitter);
  }
}
