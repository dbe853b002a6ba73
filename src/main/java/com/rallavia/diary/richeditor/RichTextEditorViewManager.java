/*
 * Bridges RichTextEditorView to React Native: it registers the view as RCTRichTextEditor, applies
 * props, routes commands, and sends content and height events back to JavaScript. Commands come as
 * integer ids from getCommandsMap, which the int overload turns into names, or as strings, which
 * the string overload matches against both names and decimal ids. Events leave through the static
 * dispatch methods, which the ContentEventForwarder instances attached at creation call. They are
 * sent on RCTEventEmitter under names that getExportedCustomDirectEventTypeConstants maps to JS
 * prop names.
 */
package com.rallavia.diary.richeditor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.Map;

public class RichTextEditorViewManager extends SimpleViewManager<RichTextEditorView> {

    public static final String REACT_CLASS = "RCTRichTextEditor";
    /**
     * Each id must agree with its getCommandsMap entry, its name in the int receiveCommand and its
     * decimal-string case in the string receiveCommand, so changing one means changing all of
     * them.
     */
    private static final int CMD_TOGGLE_BOLD           = 1;
    private static final int CMD_TOGGLE_ITALIC         = 2;
    private static final int CMD_TOGGLE_UNDERLINE      = 3;
    private static final int CMD_TOGGLE_STRIKETHROUGH  = 4;
    private static final int CMD_SET_TEXT_COLOR        = 5;
    private static final int CMD_SET_FONT_SIZE         = 6;
    private static final int CMD_SET_ALIGNMENT         = 7;
    private static final int CMD_UNDO                  = 8;
    private static final int CMD_REDO                  = 9;
    private static final int CMD_INSERT_TEXT           = 10;
    private static final int CMD_SELECT_SENTENCE       = 11;
    private static final int CMD_SELECT_PARAGRAPH      = 12;
    private static final int CMD_SELECT_ALL            = 13;
    private static final int CMD_INSERT_DIVIDER        = 14;
    private static final int CMD_INSERT_IMAGE          = 15;
    private static final int CMD_ENSURE_CURSOR_VISIBLE = 16;
    private static final int CMD_INSERT_IMAGE_BASE64   = 17;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RichTextEditorView createViewInstance(ThemedReactContext reactContext) {
        RichTextEditorView view = new RichTextEditorView(reactContext);
        // Two separate forwarders are attached, one per listener kind; each holds this view, so
        // events from either are tagged with its id.
        view.setOnContentChangeListener(new ContentEventForwarder(view));
        view.setOnContentHeightChangeListener(new ContentEventForwarder(view));
        return view;
    }

    @ReactProp(name = "defaultTextColor")
    public void setDefaultTextColor(RichTextEditorView view, String color) {
        // A null or empty color is ignored, so the view keeps its current default color and is not
        // reset.
        if (color != null && !color.isEmpty()) {
            view.setDefaultTextColor(color);
        }
    }

    /**
     * When JS removes the prop, React Native calls this with the 16.0f default, so the size resets
     * instead of persisting.
     */
    @ReactProp(defaultFloat = 16.0f, name = "defaultFontSize")
    public void setDefaultFontSize(RichTextEditorView view, float size) {
        view.setDefaultFontSize(size);
    }

    @ReactProp(name = "defaultFontFamily")
    public void setDefaultFontFamily(RichTextEditorView view, String family) {
        // Unlike the color, a null family is passed straight to the view.
        view.setDefaultFontFamily(family);
    }

    /**
     * The true default means removing the prop makes the editor editable again.
     */
    @ReactProp(defaultBoolean = true, name = "editable")
    public void setEditable(RichTextEditorView view, boolean editable) {
        view.setEditable(editable);
    }

    @ReactProp(name = "placeholder")
    public void setPlaceholder(RichTextEditorView view, String hint) {
        // Null is turned into an empty string so the view never gets null.
        view.setPlaceholder(hint != null ? hint : "");
    }

    @ReactProp(name = "html")
    public void setHtml(RichTextEditorView view, String html) {
        // Null becomes an empty string, so removing the prop hands the view empty content.
        view.setHtml(html != null ? html : "");
    }

    @Override
    public void receiveCommand(RichTextEditorView view, int commandId, ReadableArray args) {
        String name;
        switch (commandId) {
            case CMD_TOGGLE_BOLD:           name = "toggleBold";           break;
            case CMD_TOGGLE_ITALIC:         name = "toggleItalic";         break;
            case CMD_TOGGLE_UNDERLINE:      name = "toggleUnderline";      break;
            case CMD_TOGGLE_STRIKETHROUGH:  name = "toggleStrikethrough";  break;
            case CMD_SET_TEXT_COLOR:        name = "setTextColor";         break;
            case CMD_SET_FONT_SIZE:         name = "setFontSize";          break;
            case CMD_SET_ALIGNMENT:         name = "setAlignment";         break;
            case CMD_UNDO:                  name = "undo";                 break;
            case CMD_REDO:                  name = "redo";                 break;
            case CMD_INSERT_TEXT:           name = "insertText";           break;
            case CMD_SELECT_SENTENCE:       name = "selectSentence";       break;
            case CMD_SELECT_PARAGRAPH:      name = "selectParagraph";      break;
            case CMD_SELECT_ALL:            name = "selectAll";            break;
            case CMD_INSERT_DIVIDER:        name = "insertDivider";        break;
            case CMD_INSERT_IMAGE:          name = "insertImage";          break;
            case CMD_INSERT_IMAGE_BASE64:   name = "insertImageBase64";    break;
            case CMD_ENSURE_CURSOR_VISIBLE: name = "ensureCursorVisible";  break;
            // Unknown ids are dropped without any effect or error.
            default: return;
        }
        receiveCommand(view, name, args);
    }

    @Override
    public void receiveCommand(RichTextEditorView view, String commandId, ReadableArray args) {
        switch (commandId) {
            case "toggleBold":
            case "1":
                view.toggleBold();
                break;
            case "toggleItalic":
            case "2":
                view.toggleItalic();
                break;
            case "toggleUnderline":
            case "3":
                view.toggleUnderline();
                break;
            case "toggleStrikethrough":
            case "4":
                view.toggleStrikethrough();
                break;
            case "setTextColor":
            case "5":
                if (args != null && args.size() > 0)
                {
                    view.setTextColor(args.getString(0));
                }
                break;
            case "setFontSize":
            case "6":
                if (args != null && args.size() > 0)
                {
                    // The size is read as an int, so a fractional value from JS is not kept here,
                    // unlike the float defaultFontSize prop.
                    view.setFontSize(args.getInt(0));
                }
                break;
            case "setAlignment":
            case "7":
                if (args != null && args.size() > 0)
                {
                    view.setAlignment(args.getString(0));
                }
                break;
            case "undo":
            case "8":
                view.undo();
                break;
            case "redo":
            case "9":
                view.redo();
                break;
            case "insertText":
            case "10":
                if (args != null && args.size() > 0) {
                    String text = args.getString(0);
                    // Text goes in at the selection start and any selected text is left in place;
                    // the selection end is not consulted.
                    int pos = view.getSelectionStart();
                    view.getText().insert(pos, text);
                }
                break;
            case "selectSentence":
            case "11":
                view.selectSentence();
                break;
            case "selectParagraph":
            case "12":
                view.selectParagraph();
                break;
            case "selectAll":
            case "13":
                view.selectAll();
                break;
            case "insertDivider":
            case "14":
                if (args != null && args.size() > 0)
                {
                    view.insertDivider(args.getString(0));
                }
                break;
            case "insertImage":
            case "15":
                if (args != null && args.size() > 0) {
                    view.insertImage(args.getString(0));
                }
                break;
            case "ensureCursorVisible":
            case "16":
                view.ensureCursorVisible();
                break;
            case "insertImageBase64":
            case "17":
                if (args != null && args.size() > 0)
                {
                    view.insertImageBase64(args.getString(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // A new map is built on each call; JS sends these integers, and the int receiveCommand
        // maps them back to the names.
        Map<String, Integer> map = new HashMap<>();
        map.put("toggleBold",            CMD_TOGGLE_BOLD);
        map.put("toggleItalic",          CMD_TOGGLE_ITALIC);
        map.put("toggleUnderline",       CMD_TOGGLE_UNDERLINE);
        map.put("toggleStrikethrough",   CMD_TOGGLE_STRIKETHROUGH);
        map.put("setTextColor",          CMD_SET_TEXT_COLOR);
        map.put("setFontSize",           CMD_SET_FONT_SIZE);
        map.put("setAlignment",          CMD_SET_ALIGNMENT);
        map.put("undo",                  CMD_UNDO);
        map.put("redo",                  CMD_REDO);
        map.put("insertText",            CMD_INSERT_TEXT);
        map.put("selectSentence",        CMD_SELECT_SENTENCE);
        map.put("selectParagraph",       CMD_SELECT_PARAGRAPH);
        map.put("selectAll",             CMD_SELECT_ALL);
        map.put("insertDivider",         CMD_INSERT_DIVIDER);
        map.put("insertImage",           CMD_INSERT_IMAGE);
        map.put("ensureCursorVisible",   CMD_ENSURE_CURSOR_VISIBLE);
        map.put("insertImageBase64",     CMD_INSERT_IMAGE_BASE64);
        return map;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder events = MapBuilder.builder();
        // The native name topChange is exposed to JS as the onChange prop, while the height event
        // keeps one name on both sides; these keys must match the names passed to receiveEvent
        // below.
        events.put("topChange", MapBuilder.of("registrationName", "onChange"));
        events.put("onContentHeightChange",
                MapBuilder.of("registrationName", "onContentHeightChange"));
        return events.build();
    }

    /**
     * Static entry points called by ContentEventForwarder; each only delegates to its private
     * sender.
     */
    public static void dispatchContentChange(RichTextEditorView view, String html, String text) {
        sendContentChange(view, html, text);
    }

    public static void dispatchContentHeightChange(RichTextEditorView view, int height) {
        sendContentHeight(view, height);
    }

    private static void sendContentChange(RichTextEditorView view, String html, String text) {
        WritableMap event = Arguments.createMap();
        event.putString("html", html);
        event.putString("text", text);
        // The cast holds because createViewInstance builds the view with a ThemedReactContext,
        // which is a ReactContext.
        ReactContext ctx = (ReactContext) view.getContext();
        RCTEventEmitter emitter = ctx.getJSModule(RCTEventEmitter.class);
        // The event is addressed by the view's React tag from getId, so JS delivers {html, text}
        // to the component bound to this view.
        emitter.receiveEvent(view.getId(), "topChange", event);
    }

    private static void sendContentHeight(RichTextEditorView view, int contentHeight) {
        WritableMap event = Arguments.createMap();
        // The height is sent as given, with no unit conversion here, under the key "height".
        event.putInt("height", contentHeight);
        ReactContext ctx = (ReactContext) view.getContext();
        RCTEventEmitter emitter = ctx.getJSModule(RCTEventEmitter.class);
        emitter.receiveEvent(view.getId(), "onContentHeightChange", event);
    }
}
