/*
 * Base for the rich editor tests: each test instance gets the host's RCTRichTextEditor manager and
 * a new view attached to a started activity. The tests drive that view through props and through
 * commands sent by name or numeric id, as React would, and read back its spans and the events
 * recorded for it.
 */
package com.rallavia.diary.richeditor;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;
import com.rallavia.diary.TestHost;

import java.util.ArrayList;
import java.util.List;

/** An RCTRichTextEditor from the host's view manager, in an activity, with its events. */
public abstract class EditorTestBase {
  protected final ViewManager<RichTextEditorView> manager = TestHost.manager("RCTRichTextEditor");
  protected final RichTextEditorView view = TestHost.attach("RCTRichTextEditor");

  protected void prop(String name, Object value) {
    manager.updateProperty(view, name, value);
  }

  protected void command(String name, Object... args) {
    manager.receiveCommand(view, name, JavaOnlyArray.of(args));
  }

  protected void command(int id, Object... args) {
    manager.receiveCommand(view, id, JavaOnlyArray.of(args));
  }

  protected <T> List<T> spans(Class<T> kind) {
    return java.util.Arrays.asList(view.getText().getSpans(0, view.length(), kind));
  }

  /** Payloads of the events named so, in order. */
  protected List<WritableNativeMap> events(String name) {
    List<WritableNativeMap> found = new ArrayList<>();
    for (Object[] event : TestHost.host().getCurrentReactContext().events) {
      // Each recorded event is an array of target id, event name and payload; only those aimed at
      // this view's id are kept, in recorded order.
      if (event[1].equals(name) && (int) event[0] == view.getId()) found.add((WritableNativeMap) event[2]);
    }
    return found;
  }
}
