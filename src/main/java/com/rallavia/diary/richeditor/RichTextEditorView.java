/*
 * Holds rich text as spans in an EditText, converts it to and from a small HTML dialect, and keeps
 * an undo/redo history of span snapshots. Typing runs through a TextWatcher that queues three
 * deferred tasks: a cursor-visibility check, a 100 ms listener notification and a 400 ms history
 * snapshot. Formatting commands, undo/redo and image inserts work differently: they flush the
 * queued snapshot, edit spans, commit one snapshot and notify the listener at once. Soft-keyboard
 * height is read from window insets and becomes extra bottom padding, and cursor scrolling backs
 * off while the view is scrolling. When the view is not focusable it is read-only: measurement
 * grows to the content height and images are rebuilt by re-parsing the cached HTML.
 */
package com.rallavia.diary.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import androidx.appcompat.widget.AppCompatEditText;

import com.rallavia.diary.FontValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本编辑器视图
 * 支持:粗体、斜体、下划线、删除线、文字颜色、字体大小、图片插入、撤销/重做
 */
public class RichTextEditorView extends AppCompatEditText {

    private static final String TAG = "RichTextEditor";

    // SpanEvent 类型
    private static final int EV_OPEN = 1;
    /**
     * CLOSE has the larger value because compareSpanEvents orders events at one offset by
     * descending type, which puts closing tags ahead of opening tags.
     */
    private static final int EV_CLOSE = 2;

    /**
     * Receives the HTML and the plain text from both the debounced path and notifyContentChange.
     * While it is null, neither path serializes anything.
     */
    private OnContentChangeListener mListener;
    private String mPlaceholder = "";
    /**
     * True only while setHtml calls setText. The TextWatcher, scheduleTextCommit, commitHistory,
     * onSelectionChanged and the debounced listener task all return early while it is set, so
     * loading a document neither records history nor reports a change.
     */
    private boolean mIsSettingHtml = false;
    /**
     * The last HTML given to setHtml, with null stored as empty. In read-only mode onMeasure
     * re-parses it when the width changes, so images are rebuilt at the new width. getHtml and
     * edits never update it.
     */
    private String mHtmlCache = "";
    /**
     * The content width the current images were built for. It starts at -1, so the first measure
     * of content with images triggers a reflow. After that, onMeasure reflows only when the width
     * has moved by more than 2 px from this value.
     */
    private int mLastAppliedWidth = -1;

    // 图片相关
    private boolean mHasImages = false;
    /**
     * Set while an edit-mode reflow task is queued, so repeated measure passes before it runs
     * queue just one. The task clears it through clearReflowPending before doing any work.
     */
    private boolean mReflowPending = false;

    // 焦点丢失前保存的选区（解决 TextWatcher 回调时序问题）
    private int mSavedSelStart = -1, mSavedSelEnd = -1;

    // IME 软键盘跟踪
    private int mImeHeight = 0;
    private boolean mImeInsetsInstalled = false;
    /**
     * The bottom padding without any keyboard space. applyImePadding sets the real bottom padding
     * to this value plus the keyboard overlap. It stays -1 until tracking or applyImePadding
     * records it.
     */
    private int mBasePaddingBottom = -1;

    // keepCursorAboveIme 防抖标记：避免在短时间内多次调用
    private boolean mCursorFixPending = false;

    // 用户手动滚动跟踪：避免 keepCursorAboveIme 在用户拖拽滚动期间干扰
    // （比如滚动条停在某行时，下一次 onLayout 又把 view 滚回光标）
    // 行为：onScrollChanged 置 true，800ms 无滚动自动解除；MotionEvent.ACTION_DOWN 时清零。
    private boolean mUserIsScrolling = false;
    /**
     * The task that clears mUserIsScrolling after SCROLL_IDLE_DELAY_MS. Each vertical scroll
     * replaces it and touch-down removes it, so only the latest one can clear the flag.
     */
    private Runnable mScrollIdleRunnable = null;

    // onContentChange 防抖 runnable：合并多次 afterTextChanged，延后执行
    private Runnable mContentChangeRunnable = null;

    // 默认字体颜色和字体家族
    private int mDefaultTextColor = 0;
    /**
     * An asset font name. setDefaultFontFamily stores null, empty and "system" all as null.
     */
    private String mDefaultFontFamily = null;  // null=系统字体

    // Typeface 缓存，避免重复加载/验证
    private Typeface mCachedTypeface = null;

    // 应用默认字体族到编辑区
    private void applyDefaultFontFamily() {
        // There are three outcomes. A null family restores the platform typeface. A cached
        // typeface is reused without loading again. Otherwise the font is loaded through
        // FontValidator and cached on success; any failure, whether a null result or an exception,
        // falls back to the platform typeface with the cache cleared.
        if (mDefaultFontFamily == null) {
            // 系统字体：恢复默认 Typeface
            mCachedTypeface = null;
            super.setTypeface((Typeface) null, Typeface.NORMAL);
            return;
        }
        if (mCachedTypeface != null) {
            super.setTypeface(mCachedTypeface, Typeface.NORMAL);
            return;
        }
        // The path string appears only in log and exception messages; loading itself goes by the
        // family name.
        String path = "fonts/" + mDefaultFontFamily + ".ttf";
        try {
            Typeface tf = FontValidator.loadVerified(getContext().getAssets(), mDefaultFontFamily);
            // A null result is turned into an exception so that validation failure and load errors
            // share one fallback in the catch block.
            if (tf == null) {
                throw new Exception("font unusable (failed validation): " + path);
            }
            mCachedTypeface = tf;
            super.setTypeface(tf, Typeface.NORMAL);
            Log.d(TAG, "applyDefaultFontFamily OK: " + path);
        } catch (Exception e) {
            Log.e(TAG, "applyDefaultFontFamily failed: " + path, e);
            mCachedTypeface = null;
            super.setTypeface((Typeface) null, Typeface.NORMAL);
        }
    }

    // 撤销/重做
    private static final int MAX_HISTORY = 60;
    // 每个历史条目携带保存时的选区（start 和 end），undo/redo 时恢复
    private final ArrayList<SpannableStringBuilder> mHistory = new ArrayList<>();
    /**
     * The three lists move together: entry i of mHistory pairs with entry i here and in
     * mHistorySelEnd. Every add, truncation and trim changes all three with the same bounds.
     */
    private final ArrayList<Integer> mHistorySelStart = new ArrayList<>();
    private final ArrayList<Integer> mHistorySelEnd = new ArrayList<>();
    /**
     * The index of the snapshot that matches the current text. It is -1 until initHistory runs,
     * and while it is -1 nothing is committed or scheduled. undo and redo move it one step;
     * commitHistory always points it at the last entry.
     */
    private int mHistoryIndex = -1;
    /**
     * True while restoreHistory calls setText. The TextWatcher's snapshot scheduling and
     * commitHistory skip while it is set, so a restored state is not recorded as a new step.
     */
    private boolean mIsRestoring = false;
    /**
     * Used only for the delayed snapshot commits, so cancelPendingTextCommit can remove them by
     * reference.
     */
    private final Handler mHistoryHandler = new Handler(Looper.getMainLooper());
    /**
     * The single outstanding 400 ms snapshot task, or null. Each new edit replaces it.
     */
    private Runnable mPendingTextCommit = null;

    // 内容高度变化监听器（预览模式下高度确定后通知）
    private OnContentHeightChangeListener mContentHeightListener = null;

    // 判定用户滚动结束的空闲时长
    private static final int SCROLL_IDLE_DELAY_MS = 800;

    /**
     * The only constructor passes no attribute set and style 0, so all setup comes from init.
     */
    public RichTextEditorView(Context context) {
        super(context, null, 0);
        init();
    }

    private void init() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 占位文字淡灰色
        setHintTextColor(0xFF999999);
        setBackground(null);
        setPadding(dp(16), dp(12), dp(16), dp(12));
        setGravity(Gravity.TOP | Gravity.START);
        setVerticalScrollBarEnabled(true);
        setSelectAllOnFocus(false);
        // 确保文字可选择
        setTextIsSelectable(true);

        // Called after setPadding, so the tracking records the 12 dp bottom padding as its base.
        setupImeInsetsTracking();

        // Each edit outside setHtml fans out into three deferred tasks instead of doing work on
        // every keystroke: a cursor check on the next pass, a 100 ms listener notification and a
        // 400 ms history snapshot.
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Text loaded by setHtml is skipped here; setHtml starts a fresh history through
                // initHistory instead.
                if (RichTextEditorView.isSettingHtml(RichTextEditorView.this)) return;
                scheduleKeepCursorFor(RichTextEditorView.this);
                scheduleContentChangeFor(RichTextEditorView.this);
                scheduleTextCommitFor(RichTextEditorView.this);
            }
        });
    }

    // ============ 撤销/重做 快照 ============

    private void initHistory() {
        // Resets the history to one snapshot of the current text and selection, with negative
        // offsets stored as 0. Undo therefore cannot go back past the loaded document.
        mHistory.clear();
        mHistorySelStart.clear();
        mHistorySelEnd.clear();
        Editable e = getText();
        // A copy of the text and its spans is stored rather than the live Editable, so later edits
        // leave the snapshot untouched.
        SpannableStringBuilder snap = new SpannableStringBuilder(e != null ? e : "");
        mHistory.add(snap);
        mHistorySelStart.add(getSelectionStart() < 0 ? 0 : getSelectionStart());
        mHistorySelEnd.add(getSelectionEnd() < 0 ? 0 : getSelectionEnd());
        mHistoryIndex = 0;
        // 丢弃尚未执行的延迟提交
        cancelPendingTextCommit();
        Log.d(TAG, "initHistory: index=0 size=1");
    }

    /**
     * Debounces snapshots: each call removes the previous task and posts a new one, so a snapshot
     * is taken only after 400 ms without another edit. Example: keystrokes at 0, 150 and 300 ms
     * give one snapshot at about 700 ms. Loading and restoring are excluded, and so is any time
     * before the history exists.
     */
    private void scheduleTextCommit() {
        if (mHistoryIndex < 0 || mIsRestoring || mIsSettingHtml) return;
        // 只取消提交（快照），不取消 mContentChangeRunnable
        if (mPendingTextCommit != null) mHistoryHandler.removeCallbacks(mPendingTextCommit);
        mPendingTextCommit = new Runnable() {
            @Override public void run() {
                // The field is cleared before committing, so a later cancel does not try to remove
                // a task that has already run.
                clearPendingTextCommit(RichTextEditorView.this);
                commitHistoryFor(RichTextEditorView.this);
            }
        };
        mHistoryHandler.postDelayed(mPendingTextCommit, 400); // 400ms 静默后提交
    }

    /**
     * Drops the queued snapshot without taking it. flushTextCommit pairs this with an immediate
     * commit, so the edits it covered still get their own step.
     */
    private void cancelPendingTextCommit() {
        if (mPendingTextCommit != null) {
            mHistoryHandler.removeCallbacks(mPendingTextCommit);
            mPendingTextCommit = null;
        }
    }

    // 立即写入快照（选区变化、图片插入等非打字场景）
    private void flushTextCommit() {
        // Called before formatting, undo/redo, dividers and images, so text typed just before
        // becomes its own snapshot and is not merged into the following step.
        cancelPendingTextCommit();
        commitHistory();
    }

    /**
     * Appends a snapshot only when the text or its HTML form differs from the current entry. A
     * pure cursor move only refreshes the current entry's selection. A new entry first discards
     * any redo tail, then the oldest entries are trimmed so that at most MAX_HISTORY remain.
     */
    private void commitHistory() {
        if (mIsRestoring || mIsSettingHtml) return;
        if (mHistoryIndex < 0) return;
        Editable e = getText();
        if (e == null) return;
        SpannableStringBuilder last = mHistory.get(mHistoryIndex);
        if (last != null && contentEquals(e, last)) {
            // 内容没变 → 只更新该快照的选区，
            // 不新建快照（避免光标移动产生无用历史）
            mHistorySelStart.set(mHistoryIndex, getSelectionStart() < 0 ? 0 : getSelectionStart());
            mHistorySelEnd.set(mHistoryIndex, getSelectionEnd() < 0 ? 0 : getSelectionEnd());
            return;
        }
        // 截掉当前位置之后的旧快照（保留 0..mHistoryIndex）
        if (mHistoryIndex < mHistory.size() - 1) {
            mHistory.subList(mHistoryIndex + 1, mHistory.size()).clear();
            mHistorySelStart.subList(mHistoryIndex + 1, mHistorySelStart.size()).clear();
            mHistorySelEnd.subList(mHistoryIndex + 1, mHistorySelEnd.size()).clear();
        }
        mHistory.add(new SpannableStringBuilder(e));
        mHistorySelStart.add(getSelectionStart() < 0 ? 0 : getSelectionStart());
        mHistorySelEnd.add(getSelectionEnd() < 0 ? 0 : getSelectionEnd());
        // 容量控制
        if (mHistory.size() > MAX_HISTORY) {
            // Example: with 60 entries and the index at 59, a commit makes 61 entries; drop is 1,
            // entry 0 is removed, and the index ends at 59 again.
            int drop = mHistory.size() - MAX_HISTORY;
            mHistory.subList(0, drop).clear();
            mHistorySelStart.subList(0, drop).clear();
            mHistorySelEnd.subList(0, drop).clear();
        }
        mHistoryIndex = mHistory.size() - 1;
        Log.d(TAG, "commitHistory: index=" + mHistoryIndex + " size=" + mHistory.size());
    }

    /**
     * Runs the cheapest checks first: length, then the plain string, and only then toHtml on both
     * sides, which walks every span. Because toHtml merges overlapping style spans in place, both
     * arguments may have their bold and italic spans rewritten by this comparison.
     */
    private boolean contentEquals(Editable a, Editable b) {
        if (a == null || b == null) return a == b;
        if (a.length() != b.length()) return false;
        // 长度相同但内容不同很常见，不能只比长度
        if (!a.toString().equals(b.toString())) return false;
        // spans 也可能变化（如改颜色等），需要序列化比较
        return toHtml(a).equals(toHtml(b));
    }

    // 当前有效选区（优先实时值；焦点丢失时系统可能清空 selection,此时用保存值）
    private int[] getEffectiveSelection() {
        // Falls back to the selection saved at focus loss only when the live selection is a caret
        // and the saved one is a real range. The saved pair is cleared once used, so it applies to
        // one command at most. Example: the user selects 3..8, a toolbar tap takes focus, and the
        // live selection reads as a caret; the method returns [3, 8].
        int s = getSelectionStart();
        int e = getSelectionEnd();
        Log.d(TAG, "getEffectiveSelection: live=[" + s + "," + e + "] saved=[" + mSavedSelStart + "," + mSavedSelEnd + "]");
        if (s == e && mSavedSelStart >= 0 && mSavedSelStart != mSavedSelEnd) {
            // 实时选区为空，但焦点丢失前有保存选区 → 使用保存值并清除标记
            int[] sel = new int[]{ mSavedSelStart, mSavedSelEnd };
            mSavedSelStart = -1;
            mSavedSelEnd = -1;
            Log.d(TAG, "getEffectiveSelection: USING saved [" + sel[0] + "," + sel[1] + "]");
            return sel;
        }
        return new int[]{ s, e };
    }

    // 重写：焦点丢失时保存选区到本地字段
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only losing focus records the selection. The saved pair stays until
        // getEffectiveSelection uses it or a selection helper clears it.
        if (!focused) {
            mSavedSelStart = getSelectionStart();
            mSavedSelEnd = getSelectionEnd();
            Log.d(TAG, "onFocusChanged LOST: saved sel [" + mSavedSelStart + "," + mSavedSelEnd + "]");
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    // ============ Insets 跟踪键盘高度 ============

    private void setupImeInsetsTracking() {
        // This guard means the listeners are added only once per view.
        if (mImeInsetsInstalled) return;
        mImeInsetsInstalled = true;
        // Keeps the first recorded base. Since init sets its padding just before this runs, the
        // base is the 12 dp bottom padding.
        if (mBasePaddingBottom < 0) mBasePaddingBottom = getPaddingBottom();

        // 同时监听 WindowInsets + GlobalLayoutListener 捕获 IME 高度变化
        setOnApplyWindowInsetsListener((v, insets) -> {
            // The insets are returned unchanged, so this only reads the keyboard height and does
            // not consume insets meant for other views.
            applyInsets(this, insets);
            return insets;
        });
        // 第一次主动请求 insets
        requestApplyInsets();
        // OnGlobalLayoutListener 中主动拉取一次 getRootWindowInsets()
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On API 30 and later each global layout also pulls the root insets.
                // updateImeFromInsets returns at once when the height has not changed, so these
                // repeated pulls do little work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    View root = getRootView();
                    if (root != null) {
                        WindowInsets ins = root.getRootWindowInsets();
                        if (ins != null) applyInsets(RichTextEditorView.this, ins);
                    }
                }
            }
        });
    }

    /**
     * Acts only when the keyboard height changes. It stores the new height, recomputes the bottom
     * padding and, while a keyboard is shown, posts a scroll to the cursor. When the keyboard
     * hides (height 0), only the padding shrinks.
     */
    private void updateImeFromInsets(WindowInsets insets) {
        int ime = readImeHeight(insets);
        if (ime == mImeHeight) return;
        Log.d(TAG, "updateImeFromInsets: ime=" + ime + "px (was " + mImeHeight + ")");
        mImeHeight = ime;
        applyImePadding();
        if (ime > 0) postBringCursorIntoView();
    }

    /**
     * On API 30 and later this reads the IME inset type; older versions use the bottom
     * system-window inset. Negative values are clamped to 0.
     */
    private int readImeHeight(WindowInsets insets) {
        int h;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            h = insets.getInsets(WindowInsets.Type.ime()).bottom;
        } else {
            h = insets.getSystemWindowInsetBottom();
        }
        return Math.max(0, h);
    }

    /**
     * Adds only the part of the keyboard that actually covers this view, not the whole keyboard
     * height. Example: the root bottom is at 2400 and the keyboard is 900 tall, so its top is at
     * 1500; a view ending at 1800 overlaps by 300, and its padding becomes base + 300. A view
     * ending above 1500 gets no extra padding.
     */
    private void applyImePadding() {
        // Fallback for the case where tracking has not recorded a base yet.
        if (mBasePaddingBottom < 0) mBasePaddingBottom = dp(12);
        // 计算 View 底边与键盘顶边的实际重叠量
        int overlap = 0;
        if (mImeHeight > 0 && getHeight() > 0 && getRootView() != null) {
            int[] wloc = new int[2];
            getLocationOnScreen(wloc);
            int viewBottom = wloc[1] + getHeight();
            int[] rloc = new int[2];
            getRootView().getLocationOnScreen(rloc);
            int contentBottom = rloc[1] + getRootView().getHeight();
            int imeTop = contentBottom - mImeHeight;
            overlap = Math.max(0, viewBottom - imeTop);
        }
        int target = mBasePaddingBottom + overlap;
        // setPadding is called only on a real change, because each call triggers a new layout, and
        // every layout runs keepCursorAboveIme again.
        if (getPaddingBottom() != target) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), target);
            Log.d(TAG, "applyImePadding: ime=" + mImeHeight + "px overlap=" + overlap + "px -> paddingBottom=" + target + " viewH=" + getHeight());
        }
    }

    // onSizeChanged：view 高度变化时，重新计算 padding 并触发光标追踪
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged: " + oldw + "x" + oldh + " -> " + w + "x" + h
                + " ime=" + mImeHeight);
        // A height change moves the view's bottom edge, so the keyboard overlap and the cursor's
        // visible area must be worked out again. A change in width alone skips this.
        if (oldh != h) {
            applyImePadding();
            postBringCursorIntoView();
        }
    }

    // 延后到下一帧执行一次 keepCursorAboveIme
    private void scheduleKeepCursorAboveIme() {
        // Coalesces calls: while one task is queued, further calls do nothing, so a burst of edits
        // or selection changes leads to a single check on the next pass.
        if (mCursorFixPending) return;
        // 用户正在拖动滚动条时不要抢回光标，避免跳变打断用户操作
        if (mUserIsScrolling) return;
        mCursorFixPending = true;
        post(new Runnable() {
            @Override public void run() {
                clearCursorFixPendingFor(RichTextEditorView.this);
                // Checked again when the task runs, because a scroll may have begun after it was
                // posted.
                if (RichTextEditorView.isUserScrolling(RichTextEditorView.this)) return;
                RichTextEditorView.keepCursorVisible(RichTextEditorView.this);
            }
        });
    }

    // 让光标所在行滚入底部 padding 之上的可见区域，scrollY 不超过内容的最大滚动量
    private boolean keepCursorAboveIme() {
        // Works out the scrollY that puts the bottom of the cursor's line just above the bottom
        // padding, caps it at the largest valid scroll, and only ever scrolls down. Example: line
        // bottom 1000, top padding 36, bottom padding 336 and height 1200 give need = 172; with a
        // layout height of 1100 the maximum is 272, so scrollY becomes 172 if it is currently
        // below that. Returns true only when it scrolled.
        if (!isFocusable() || !isFocused()) return false;
        Layout layout = getLayout();
        if (layout == null) return false;

        // The selection end is clamped into the layout's text, so getLineForOffset never receives
        // an offset outside it.
        int sel = getSelectionEnd();
        if (sel < 0) sel = 0;
        if (sel > layout.getText().length()) sel = layout.getText().length();
        int line = layout.getLineForOffset(sel);
        int lineBottomInner = layout.getLineBottom(line);          // refers to layout's content-top origin
        int lineBottomOuter = lineBottomInner + getPaddingTop();   // convert to view-local y
        int needScrollY = lineBottomOuter + getPaddingBottom() - getHeight();

        int scrollableH = layout.getHeight() + getPaddingTop() + getPaddingBottom();
        int maxScrollY = Math.max(0, scrollableH - getHeight());
        int targetY = Math.min(needScrollY, maxScrollY);

        // Never scrolls up. When the cursor line is already visible, or lies above the visible
        // area, scrollY is left alone.
        if (targetY > getScrollY()) {
            Log.d(TAG, "keepCursorAboveIme: pos=" + sel + " line=" + line
                    + " lineBottom=" + lineBottomInner + " layoutH=" + layout.getHeight()
                    + " padT=" + getPaddingTop() + " padB=" + getPaddingBottom() + " h=" + getHeight()
                    + " need=" + needScrollY + " max=" + maxScrollY
                    + " scrollY " + getScrollY() + " -> " + targetY);
            scrollTo(getScrollX(), targetY);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Selection changes caused by setHtml are ignored. Any other change, including the user
        // moving the cursor, schedules a cursor check.
        if (mIsSettingHtml) return;
        scheduleKeepCursorAboveIme();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs directly after every layout, so a padding change made for the keyboard is followed
        // by a scroll in the same pass. Unlike the scheduled path, it does not check
        // mUserIsScrolling.
        keepCursorAboveIme();
    }

    // 按内容高度扩展测量结果，宽度变化时回流图片，预览模式下通知内容高度
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // ===== 诊断日志 =====
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure hMode=" + (hMode == MeasureSpec.EXACTLY ? "EXACTLY" : hMode == MeasureSpec.AT_MOST ? "AT_MOST" : "UNSPECIFIED")
                + " hSize=" + hSize
                + " measured=" + getMeasuredHeight()
                + " lineCount=" + getLineCount()
                + " layout=" + (getLayout() != null ? getLayout().getHeight() : "null"));
        // The height is recomputed from the text layout plus both compound and plain padding. With
        // no layout yet it falls back to line height × line count, and with neither it keeps the
        // value from super. Under AT_MOST the result is capped at the size given.
        int measuredH = getMeasuredHeight();
        if (getLayout() != null) {
            int contentH = getLayout().getHeight()
                    + getCompoundPaddingTop()
                    + getCompoundPaddingBottom()
                    + getPaddingTop()
                    + getPaddingBottom();
            measuredH = contentH;
        } else if (getLineCount() > 0) {
            measuredH = getLineHeight() * getLineCount()
                    + getCompoundPaddingTop()
                    + getCompoundPaddingBottom()
                    + getPaddingTop()
                    + getPaddingBottom();
        }
        if (hMode == MeasureSpec.AT_MOST) {
            measuredH = Math.min(measuredH, hSize);
        }
        // 扩展高度测量:
        //   - 预览模式(不可聚焦)总是扩展
        //   - 编辑模式下 EXACTLY 测量模式仍由父布局控制尺寸
        boolean isReadOnly = !isFocusable();
        boolean shouldExpand = isReadOnly || hMode != MeasureSpec.EXACTLY;
        if (shouldExpand) {
            Log.d(TAG, "onMeasure expand height -> " + measuredH + " (readOnly=" + isReadOnly + ", mode=" + hMode + ")");
            setMeasuredDimension(getMeasuredWidth(), measuredH);
        }

        // ===== 图片回流 =====
        int w = getContentWidth();
        // Reflows only when images exist and the width has moved by more than 2 px, so measure
        // passes at an unchanged width never rebuild bitmaps. Read-only mode re-parses the cached
        // HTML right away. Edit mode posts one reflow of the live spans instead, because
        // re-parsing the cache would discard edits made since setHtml.
        if (mHasImages && w > 0 && Math.abs(w - mLastAppliedWidth) > 2) {
            mLastAppliedWidth = w;
            if (isReadOnly) {
                setHtml(mHtmlCache);
            } else if (!mReflowPending) {
                mReflowPending = true;
                post(new Runnable() {
                    @Override public void run() {
                        clearReflowPending(RichTextEditorView.this);
                        // Skipped if the view became read-only before the task ran; in that mode
                        // the next measure re-parses the cached HTML instead.
                        if (!isFocusable()) return;
                        reflowImagesFor(RichTextEditorView.this, contentWidthOf(RichTextEditorView.this));
                    }
                });
            }
        }

        // 预览模式下高度确定后通知内容高度变化
        if (isReadOnly && mContentHeightListener != null) {
            post(new ViewAction(this, 0));
        }
    }

    /**
     * The static helpers below let the anonymous runnables and listeners reach private state
     * through the host instance. Each one only reads, clears or forwards a single thing.
     */
    public static void clearContentChangeRunnable(RichTextEditorView host) { host.mContentChangeRunnable = null; }

    public static boolean isSettingHtml(RichTextEditorView host) { return host.mIsSettingHtml; }

    public static void clearUserScrolling(RichTextEditorView host) { host.mUserIsScrolling = false; }

    // ============ OnScroll / OnTouch 跟踪用户滚动 ============

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Read-only views skip this tracking; the cursor helpers already return early when the
        // view is not focusable.
        if (!isFocusable()) return;
        // 任何滚动（用户手势或程序代码）都视为"正在滚动"，重置 800ms 空闲定时器
        if (t != oldt) {
            mUserIsScrolling = true;
            if (mScrollIdleRunnable != null) removeCallbacks(mScrollIdleRunnable);
            mScrollIdleRunnable = new Runnable() {
                @Override public void run() { clearUserScrolling(RichTextEditorView.this); }
            };
            postDelayed(mScrollIdleRunnable, SCROLL_IDLE_DELAY_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A new touch ends the scroll state immediately, so a tap that moves the cursor can be
        // followed by a cursor check without waiting out the 800 ms idle delay.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下时清除滚动状态并取消空闲定时器
            mUserIsScrolling = false;
            if (mScrollIdleRunnable != null) removeCallbacks(mScrollIdleRunnable);
        }
        return super.onTouchEvent(ev);
    }

    // ============ 对外接口 ============

    public void setEditable(boolean editable) {
        // Focusability doubles as the read-only switch. onMeasure, scroll tracking and the cursor
        // fixes all check isFocusable.
        // setTextIsSelectable resets focusability from the key listener, so it goes first.
        setTextIsSelectable(editable);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setLongClickable(editable);
        if (!editable) {
            setCursorVisible(false);
        } else {
            setCursorVisible(true);
        }
    }

    /**
     * Serializes the live text. Empty text gives an empty string rather than an empty paragraph,
     * and the overlapping-style merge inside toHtml may rewrite the editor's own spans.
     */
    public String getHtml() {
        Editable e = getText();
        if (e == null) return "";
        return toHtml(e);
    }

    public void setHtml(String html) {
        Log.d(TAG, "setHtml: html=" + (html != null ? html.substring(0, Math.min(html.length(), 200)) : "null"));
        // The HTML and whether it contains an image tag are recorded before parsing. mHasImages
        // decides whether onMeasure ever reflows images.
        if (html == null) html = "";
        mHtmlCache = html;
        mHasImages = html.contains("<img");

        // Empty input takes a short path. It clears the text and resets the applied width, so the
        // next content with images reflows, then starts a fresh history. It does not notify the
        // listener.
        if (html.isEmpty()) {
            setText("");
            mLastAppliedWidth = -1;
            initHistory();
            return;
        }
        // The flag is on only around setText, which silences the watcher and selection callbacks
        // that setText triggers.
        mIsSettingHtml = true;
        // HTML 中的深灰色替换为默认颜色（未设置默认颜色时用当前文字颜色）
        int ctColor = mDefaultTextColor != 0 ? mDefaultTextColor : getCurrentTextColor();
        setText(parseHtmlInternal(html, ctColor));
        mIsSettingHtml = false;
        initHistory();

        // Records the width the images were just built at, so the next onMeasure at that width
        // does not build them again.
        int w = getContentWidth();
        if (w > 0) mLastAppliedWidth = w;

        // 下一帧再请求一次 layout
        post(new ViewAction(this, 1));
    }

    public String getPlaceholder() { return mPlaceholder; }

    public void setPlaceholder(String placeholder) {
        this.mPlaceholder = placeholder;
        // Only a non-empty value changes the hint. A null or empty value is still stored in the
        // field and returned by getPlaceholder.
        if (placeholder != null && !placeholder.isEmpty()) setHint(placeholder);
    }

    // ============ 字体颜色 ============

    public void setTextColor(String color) {
        Log.d(TAG, "setTextColor: received hex=" + color);
        int c;
        // Colors are accepted with or without a leading "#". A value that cannot be parsed is
        // logged and the call does nothing.
        try {
            if (color.startsWith("#")) {
                c = Color.parseColor(color);
            } else {
                c = Color.parseColor("#" + color);
            }
        } catch (Exception e) {
            Log.e(TAG, "setTextColor: invalid color " + color, e);
            return;
        }
        Log.d(TAG, "setTextColor: parsed color=0x" + Integer.toHexString(c));
        Editable e = getText();
        if (e == null) return;
        // With a selection, the range gets its own color span. With only a caret, the view's base
        // color changes instead; that affects every character without a color span and is not
        // recorded in history.
        int[] range = getEffectiveSelection();
        int start = range[0], end = range[1];
        if (start == end) {
            // 未选中任何文字——直接设置 View 的 textColor
            Log.d(TAG, "setTextColor: no selection, setting default textColor");
            super.setTextColor(c);
            notifyContentChange();
            return;
        }
        // Flushed first, so pending typing becomes its own undo step ahead of the color change.
        flushTextCommit();
        int ss = Math.min(start, end), se = Math.max(start, end);
        // Every color span that intersects the range is removed whole before the new one is set,
        // so afterwards the new span is the only color span in [ss, se).
        for (ForegroundColorSpan s : e.getSpans(ss, se, ForegroundColorSpan.class)) e.removeSpan(s);
        e.setSpan(new ForegroundColorSpan(c), ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d(TAG, "setTextColor: applied ForegroundColorSpan(0x" + Integer.toHexString(c) + ") [" + ss + "," + se + "]");
        commitHistory();
        notifyContentChange();
        invalidate();
    }

    // ============ 默认字体颜色 ============

    public void setDefaultTextColor(String color) {
        int c;
        try {
            if (color.startsWith("#")) {
                c = Color.parseColor(color);
            } else {
                c = Color.parseColor("#" + color);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDefaultTextColor: invalid color " + color, e);
            return;
        }
        Log.d(TAG, "setDefaultTextColor: 0x" + Integer.toHexString(c));
        // Sets the view's base color and keeps the value for setHtml's gray replacement, then
        // repaints any dark-gray spans already in the text. This is neither recorded in history
        // nor reported to the listener.
        super.setTextColor(c);
        mDefaultTextColor = c;
        // 立刻把编辑区域中现有的深灰色改成默认色
        updateDefaultColorSpans(c);
    }

    // ============ 默认字体族 ============

    public void setDefaultFontFamily(String fontFamily) {
        String before = mDefaultFontFamily;
        // null, an empty string and "system" all select the platform font.
        if (fontFamily == null || fontFamily.isEmpty() || fontFamily.equals("system")) {
            mDefaultFontFamily = null;
        } else {
            mDefaultFontFamily = fontFamily;
        }
        // The cache is cleared only on a real change, so setting the same family again reuses the
        // typeface already loaded.
        if (!Objects.equals(before, mDefaultFontFamily)) {
            mCachedTypeface = null; // 字体改变，缓存失效
        }
        Log.d(TAG, "setDefaultFontFamily: " + (mDefaultFontFamily != null ? mDefaultFontFamily : "system") + " cached=" + (mCachedTypeface != null));
        applyDefaultFontFamily();
    }

    public void setDefaultFontSize(float size) {
        Log.d(TAG, "setDefaultFontSize: " + size + "sp");
        // Changes the base size for text that has no AbsoluteSizeSpan. Sized spans keep their
        // stored pixel size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 将编辑区域中所有深灰色（各通道差不超过 8，最大通道不超过 96）的
     * ForegroundColorSpan 逐个替换为传入的默认颜色。
     */
    private void updateDefaultColorSpans(int color) {
        Editable e = getText();
        if (e == null) return;
        int len = e.length();
        ForegroundColorSpan[] spans = e.getSpans(0, len, ForegroundColorSpan.class);
        if (spans == null) return;
        boolean changed = false;
        for (ForegroundColorSpan span : spans) {
            int fc = span.getForegroundColor();
            // Alpha is masked away, so only RGB is tested. Example: 0x333333 has every channel at
            // 51, a spread of 0 and a maximum of 51, so it is replaced; 0x555566 has a spread of
            // 17 and is kept; 0x707070 has a maximum of 112 and is kept.
            int r = (fc >> 16) & 0xFF, g = (fc >> 8) & 0xFF, b = fc & 0xFF;
            int mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b));
            boolean gray = (mx - mn) <= 8; // 饱和度 <= 8 是灰色
            boolean dark = mx <= 96;       // 亮度 <= 96 是深色
            if (!gray || !dark) continue;
            int start = e.getSpanStart(span), end = e.getSpanEnd(span);
            if (start < 0 || end <= start) continue;
            e.removeSpan(span);
            e.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            changed = true;
        }
        if (changed) {
            Log.d(TAG, "updateDefaultColorSpans: updated to 0x" + Integer.toHexString(color));
            // Only layout is requested here; no history step or listener call follows.
            requestLayout();
        }
    }

    // ============ 字号（选区） ============

    public void setFontSize(int sizeSp) {
        Editable e = getText();
        if (e == null) return;
        int[] range = getEffectiveSelection();
        int start = range[0], end = range[1];
        // A caret cannot take a size. The call returns before flushing, so nothing is recorded.
        if (start == end) return;
        flushTextCommit();
        int ss = Math.min(start, end), se = Math.max(start, end);
        for (AbsoluteSizeSpan s : e.getSpans(ss, se, AbsoluteSizeSpan.class)) {
            e.removeSpan(s);
        }
        // Pixels are computed with scaledDensity, and toHtml divides by the same factor to write
        // sp back out. Example: 18 sp at a scaledDensity of 3.0 gives a 54 px span, which is
        // serialized as font-size:18sp.
        float density = getResources().getDisplayMetrics().scaledDensity;
        int px = Math.round(sizeSp * density);
        e.setSpan(new AbsoluteSizeSpan(px, false), ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d(TAG, "setFontSize: " + sizeSp + "sp → " + px + "px (scaledDensity=" + density + ")");
        commitHistory();
        notifyContentChange();
    }

    // ============ 对齐 ============

    public void setAlignment(String align) {
        Editable e = getText();
        if (e == null) return;
        if (align == null) return;
        // Here the flush runs before the selection is read, so a saved selection is still
        // available to getEffectiveSelection.
        flushTextCommit();
        int[] range = getEffectiveSelection();
        int start = range[0], end = range[1];
        if (start < 0 || end < 0) return;

        String text = e.toString();
        // Widens the selection to whole lines: back to the character after the previous newline,
        // and forward to the next newline, which is not included. Example: in "ab\ncd\nef" with
        // the cursor at 4, lineStart is 3 and lineEnd is 5, so the span covers "cd". A start of 0
        // searches from -1, finds nothing and uses 0.
        int lineStart = text.lastIndexOf('\n', start - 1);
        lineStart = lineStart == -1 ? 0 : lineStart + 1;
        int lineEnd = text.indexOf('\n', end);
        if (lineEnd == -1) lineEnd = text.length();

        // Any alignment span touching these lines is removed whole. The value is stored exactly as
        // given; toHtml writes it into the paragraph's align attribute, except that "left" is
        // omitted.
        for (AlignSpan s : e.getSpans(lineStart, lineEnd, AlignSpan.class)) e.removeSpan(s);
        e.setSpan(new AlignSpan(align), lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commitHistory();
        notifyContentChange();
    }

    // ============ 选择 ============

    /** 选中整段（光标所在的两个换行符之间） */
    public void selectParagraph() {
        Editable e = getText();
        if (e == null) return;
        String text = e.toString();
        int pos = getSelectionStart();
        // A selection saved at focus loss takes priority over the live start. Both saved offsets
        // are cleared after selecting, so they are not reused.
        if (mSavedSelStart >= 0) pos = mSavedSelStart;
        if (pos < 0) pos = 0;
        // pos may equal the text length, which means the caret sits after the last character.
        if (pos >= text.length()) pos = text.length();
        if (pos < 0) return;

        // Example: in "ab\ncd" with pos 4, lineStart is 3 and lineEnd falls back to the text end,
        // 5, so "cd" is selected. The surrounding newlines are never included.
        int lineStart = text.lastIndexOf('\n', pos - 1);
        if (lineStart == -1) lineStart = 0;
        else lineStart++; // 跳过 \n
        int lineEnd = text.indexOf('\n', pos);
        if (lineEnd == -1) lineEnd = text.length();

        requestFocus();
        setSelection(lineStart, lineEnd);
        mSavedSelStart = -1;
        mSavedSelEnd = -1;
    }

    /** 选中整句（以句号、感叹号、问号、换行为界） */
    public void selectSentence() {
        Editable e = getText();
        if (e == null) return;
        String text = e.toString();
        int pos = getSelectionStart();
        if (mSavedSelStart >= 0) pos = mSavedSelStart;
        if (pos < 0) pos = 0;
        // Unlike selectParagraph, pos is clamped to the last character. For empty text pos becomes
        // -1 and the method returns.
        if (pos >= text.length()) pos = text.length() - 1;
        if (pos < 0) return;

        String separators = "。！？!?.\n";
        // 向前找句子起始
        int sentenceStart = pos;
        // Walks back until the previous character is a separator, so the sentence starts just
        // after the last terminator, including any space that follows it.
        while (sentenceStart > 0 && separators.indexOf(text.charAt(sentenceStart - 1)) < 0) {
            sentenceStart--;
        }
        // 向后找句子结束
        int sentenceEnd = pos;
        while (sentenceEnd < text.length()) {
            char c = text.charAt(sentenceEnd);
            // A punctuation terminator is included in the selection, while a newline ends it
            // without being included. Example: in "Hi. Yo!" with pos 5, the start stops at 3 just
            // after the '.', and the end moves past '!' to 7, selecting " Yo!".
            if (separators.indexOf(c) >= 0) {
                if (sentenceEnd < text.length() && c != '\n') sentenceEnd++;
                break;
            }
            sentenceEnd++;
        }
        if (sentenceEnd > text.length()) sentenceEnd = text.length();

        requestFocus();
        setSelection(sentenceStart, sentenceEnd);
        mSavedSelStart = -1;
        mSavedSelEnd = -1;
    }

    // ============ 全选 ============

    @Override
    public void selectAll() {
        CharSequence e = getText();
        if (e == null) return;
        requestFocus();
        setSelection(0, e.length());
        // Clears any saved selection, so the next command works on the full range and not on a
        // range saved at an earlier focus loss.
        mSavedSelStart = -1;
        mSavedSelEnd = -1;
    }

    // ============ 分隔线 ============

    public void insertDivider(String dividerChar) {
        Editable e = getText();
        if (e == null) return;
        flushTextCommit();
        int pos = getSelectionStart();
        if (pos < 0) pos = 0;
        if (pos > e.length()) pos = e.length();

        // The divider is sized to about 92% of the content width. The width of ten copies gives an
        // average per-character width, and count = floor(width × 0.92 / average). Example: content
        // width 1000 px and ten copies measuring 400 px give 40 px per character and 23
        // characters. An unknown width falls back to 1000 px and a zero measurement to 200.
        int contentW = getContentWidth();
        if (contentW <= 0) contentW = 1000;

        // Newlines are stripped so the divider stays on a single line. If nothing is left, an em
        // dash is used.
        String ch = dividerChar.replace("\n", "");
        if (ch.length() == 0) ch = "—";

        String tenChars = ch + ch + ch + ch + ch + ch + ch + ch + ch + ch;
        float tenWidth = getPaint().measureText(tenChars);
        if (tenWidth <= 0) tenWidth = 200.0f;
        int count = Math.max(1, (int) Math.floor(contentW * 0.92f / (tenWidth / 10.0f)));

        // The divider is wrapped in newlines so it sits on its own line, and the caret goes after
        // the trailing newline.
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < count; i++) sb.append(ch);
        sb.append("\n");

        String text = sb.toString();
        e.insert(pos, text);
        setSelection(pos + text.length());
        // The insert has also queued a 400 ms snapshot through the TextWatcher. When that runs it
        // finds the text unchanged and only refreshes the selection, so the divider is a single
        // undo step.
        commitHistory();
    }

    // ============ 撤销/重做 ============

    public void undo() {
        // Flushing first turns recent typing into a snapshot, so the first undo reverts that
        // typing and not the step before it.
        flushTextCommit();
        // Index 0 holds the loaded document, or the oldest entry kept after trimming, and cannot
        // be undone.
        if (mHistoryIndex <= 0) {
            Log.d(TAG, "undo: at oldest, no-op");
            return;
        }
        mHistoryIndex--;
        restoreHistory(mHistoryIndex);
    }

    public void redo() {
        flushTextCommit();
        if (mHistoryIndex >= mHistory.size() - 1) {
            Log.d(TAG, "redo: at newest, no-op");
            return;
        }
        mHistoryIndex++;
        restoreHistory(mHistoryIndex);
    }

    private void restoreHistory(int index) {
        if (index < 0 || index >= mHistory.size()) return;
        mIsRestoring = true;
        SpannableStringBuilder snap = mHistory.get(index);
        // setText receives a fresh copy, so edits after the restore never change the stored
        // snapshot that redo may need again.
        SpannableStringBuilder fresh = new SpannableStringBuilder(snap);
        setText(fresh);
        int savedStart = mHistorySelStart.get(index);
        int savedEnd = mHistorySelEnd.get(index);
        // Saved offsets are clamped to the restored length, and negative ones become 0.
        int len = fresh.length();
        int clampedStart = savedStart < 0 ? 0 : Math.min(savedStart, len);
        int clampedEnd = savedEnd < 0 ? 0 : Math.min(savedEnd, len);
        if (clampedStart >= 0 && clampedEnd >= 0) setSelection(clampedStart, clampedEnd);
        // Cleared before notifying. The setText above has also queued the watcher's cursor check
        // and 100 ms notification, so the listener hears about a restore twice.
        mIsRestoring = false;
        Log.d(TAG, "restoreHistory: idx=" + index + " len=" + len);
        notifyContentChange();
    }

    // ============ 内容宽度 ============

    private int getContentWidth() {
        // Tries the measured width, then the laid-out width, then the screen width. If padding
        // leaves no positive width, it returns 300 dp, so the result is never zero or negative.
        int pad = getPaddingLeft() + getPaddingRight();
        int w;
        if (getMeasuredWidth() > 0) {
            w = getMeasuredWidth();
        } else {
            w = getWidth();
        }
        if (w <= 0) w = getResources().getDisplayMetrics().widthPixels;
        int c = w - pad;
        if (c <= 0) c = dp(300);
        return c;
    }

    // ============ 插入图片 ============

    private String copyImageToAppStorage(String sourcePath) {
        if (sourcePath == null || sourcePath.isEmpty()) return sourcePath;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (sourcePath.startsWith("content://")) {
                in = getContext().getContentResolver().openInputStream(Uri.parse(sourcePath));
            } else {
                String p = sourcePath.startsWith("file://") ? sourcePath.substring(7) : sourcePath;
                in = new FileInputStream(p);
            }
            if (in == null) return sourcePath;

            // Extract extension
            String ext = "jpg";
            // The extension is taken from the last dot anywhere in the source string and kept only
            // if it is up to four letters or digits. Example: "/x/photo.JPEG" gives "jpeg". When
            // the last dot belongs to a URI authority or a folder name, the text after it fails
            // the check and "jpg" is used.
            int dotIdx = sourcePath.lastIndexOf('.');
            if (dotIdx > 0 && dotIdx < sourcePath.length() - 1) {
                String candidate = sourcePath.substring(dotIdx + 1).toLowerCase();
                if (candidate.matches("[a-z0-9]+") && candidate.length() <= 4) ext = candidate;
            }

            // Copy to internal storage
            File dir = new File(getContext().getFilesDir(), "images");
            if (!dir.exists()) dir.mkdirs();
            // A timestamp plus the first 8 characters of a random UUID keeps names distinct across
            // quick repeated inserts.
            String name = "img_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
            File dest = new File(dir, name);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            in.close();
            out.close();
            Log.d(TAG, "copyImageToAppStorage: " + sourcePath + " -> " + dest.getAbsolutePath());
            return dest.getAbsolutePath();
        } catch (Exception ex) {
            Log.e(TAG, "copyImageToAppStorage failed: " + ex.getMessage(), ex);
            if (in != null) {
                try { in.close(); } catch (Exception ignored) {}
            }
            if (out != null) {
                try { out.close(); } catch (Exception ignored) {}
            }
            return sourcePath;
        }
    }

    public void insertImage(String filePath) {
        // 在调用时记录插入位置（post 执行时选区可能已变化）
        int insertPos = getSelectionStart();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole insertion runs in one posted task. Pending typing is committed
                    // first; the image is then copied and decoded at content width, and inserted
                    // as a newline, one placeholder space carrying the image span, and another
                    // newline.
                    flushPendingEdits(RichTextEditorView.this);
                    int w = contentWidthOf(RichTextEditorView.this);
                    if (w <= 0) w = defaultImageWidth(RichTextEditorView.this);
                    String copiedPath = copyImageFor(RichTextEditorView.this, filePath);
                    Drawable d = buildImageDrawableFor(RichTextEditorView.this, copiedPath, w);
                    // An image that cannot be decoded is dropped without any message, and nothing
                    // is inserted.
                    if (d == null) return;

                    Editable e = RichTextEditorView.this.getText();
                    int len = e != null ? e.length() : 0;
                    // The offset recorded at call time is clamped to the current length, in case
                    // the text shrank before the task ran. A negative selection becomes 0.
                    int start = Math.min(insertPos, len);
                    if (start < 0) start = 0;

                    // Example: insertPos 5 puts a newline at 5, the spanned space at 6 (span 6..7)
                    // and a newline at 7, and the caret goes to 8.
                    e.insert(start, "\n");
                    start += 1;
                    e.insert(start, " ");
                    int imgEnd = start + 1;
                    ImageSpanWithSource ims = new ImageSpanWithSource(d, copiedPath);
                    e.setSpan(ims, start, imgEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    e.insert(imgEnd, "\n");
                    // Sends the new HTML to the listener at once. The inserts have also queued the
                    // watcher's own debounced notification and snapshot.
                    notifyChanged(RichTextEditorView.this);
                    RichTextEditorView.this.setSelection(imgEnd + 1);
                    RichTextEditorView.this.requestLayout();
                    RichTextEditorView.this.invalidate();

                    // Makes the image its own undo step straight away, without waiting for the 400
                    // ms snapshot.
                    commitHistoryFor(RichTextEditorView.this);
                } catch (Exception ex) {
                    Log.e(TAG, "insertImage failed: " + ex.getMessage(), ex);
                }
            }
        });
    }

    public void insertImageBase64(String base64Data) {
        // 在调用时记录插入位置（同 insertImage）
        int insertPos = getSelectionStart();
        post(new Runnable() {
            @Override
            public void run() {
                // The decoded bytes are written unchanged to a new sketch_ file that is always
                // named .png. From there the steps match insertImage, except that the file is not
                // copied a second time.
                try {
                    // Decode base64 and save to file
                    byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
                    File dir = new File(getContext().getFilesDir(), "images");
                    if (!dir.exists()) dir.mkdirs();
                    String name = "sketch_" + System.currentTimeMillis() + "_"
                        + UUID.randomUUID().toString().substring(0, 8) + ".png";
                    File f = new File(dir, name);
                    FileOutputStream fos = new FileOutputStream(f);
                    // The finally block closes the stream even when the write throws. The outer
                    // catch then logs the error, and nothing is inserted.
                    try { fos.write(bytes); } finally { fos.close(); }
                    String filePath = f.getAbsolutePath();
                    Log.d(TAG, "insertImageBase64: " + filePath + " (" + bytes.length + " bytes)");

                    // Same logic as insertImage
                    flushPendingEdits(RichTextEditorView.this);
                    int w = contentWidthOf(RichTextEditorView.this);
                    if (w <= 0) w = defaultImageWidth(RichTextEditorView.this);
                    Drawable d = buildImageDrawableFor(RichTextEditorView.this, filePath, w);
                    if (d == null) return;

                    Editable e = RichTextEditorView.this.getText();
                    int len = e != null ? e.length() : 0;
                    int start = Math.min(insertPos, len);
                    if (start < 0) start = 0;

                    e.insert(start, "\n");
                    start += 1;
                    e.insert(start, " ");
                    int imgEnd = start + 1;
                    ImageSpanWithSource ims = new ImageSpanWithSource(d, filePath);
                    e.setSpan(ims, start, imgEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    e.insert(imgEnd, "\n");
                    notifyChanged(RichTextEditorView.this);
                    RichTextEditorView.this.setSelection(imgEnd + 1);
                    RichTextEditorView.this.requestLayout();
                    RichTextEditorView.this.invalidate();

                    commitHistoryFor(RichTextEditorView.this);
                } catch (Exception ex) {
                    Log.e(TAG, "insertImageBase64 failed: " + ex.getMessage(), ex);
                }
            }
        });
    }

    private Drawable buildImageDrawable(String path, int w) {
        // Returns null for a missing path, a non-positive width, an image that cannot be decoded,
        // or any exception. Callers treat null as "skip this image".
        if (path == null || path.isEmpty() || w <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = decodeSampledBitmap(path, w);
            if (bitmap == null) return null;
            // The height keeps the aspect ratio at the target width and is at least 1 px. Example:
            // a 4000×3000 file decoded at sample 4 is 1000×750, and at a target width of 900 it
            // becomes 675 tall.
            int h = Math.max(1, (int) ((float) bitmap.getHeight() / bitmap.getWidth() * w));
            // The bitmap is scaled to exactly w in both directions, so an image narrower than the
            // content is enlarged.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
            Drawable d = new BitmapDrawable(getResources(), scaledBmp);
            d.setBounds(0, 0, w, h);
            d.setFilterBitmap(true);
            return d;
        } catch (Exception e) {
            Log.e(TAG, "buildImageDrawable failed: " + e.getMessage());
            return null;
        }
    }

    private void reflowImages(int newContentW) {
        if (newContentW <= 0) return;
        Editable e = getText();
        if (e == null || e.length() == 0) return;
        ImageSpanWithSource[] spans = e.getSpans(0, e.length(), ImageSpanWithSource.class);
        if (spans == null || spans.length == 0) return;

        boolean changed = false;
        for (ImageSpanWithSource ims : spans) {
            Drawable old = ims.getDrawable();
            if (old == null) continue;
            Rect b = old.getBounds();
            int ow = b.width(), oh = b.height();
            if (ow <= 0 || oh <= 0) continue;
            // Images already within 1 px of the new width are left untouched.
            if (Math.abs(ow - newContentW) <= 1) continue;

            String src = ims.getSource();
            int start = e.getSpanStart(ims);
            int end = e.getSpanEnd(ims);
            if (start < 0 || end <= start) continue;

            // A rebuilt drawable goes into a new span at the same offsets. If the rebuild fails,
            // the old drawable's bounds are stretched in proportion instead. Example: an old
            // 900×675 image at a new width of 600 becomes 450 tall.
            Drawable d = buildImageDrawable(src, newContentW);
            if (d == null) {
                // buildImageDrawable 失败 → 按 newContentW 比例重新设置旧 drawable 的 bounds
                int newH = Math.max(1, Math.round((float) oh / ow * newContentW));
                old.setBounds(0, 0, newContentW, newH);
                changed = true;
            } else {
                e.removeSpan(ims);
                e.setSpan(new ImageSpanWithSource(d, src), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                changed = true;
            }
        }
        if (changed) {
            Log.d(TAG, "reflowImages -> contentWidth=" + newContentW);
            requestLayout();
            invalidate();
        }
    }

    private Bitmap decodeSampledBitmap(String path, int reqW) {
        if (path == null || path.isEmpty()) return null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes in two passes: the first reads only the dimensions, the second decodes at a
            // power-of-two reduction, so the full-resolution bitmap is never held.
            opt.inJustDecodeBounds = true;
            decodeBitmapInto(path, opt);
            // Zero dimensions after the bounds pass mean the source could not be read as an image.
            if (opt.outWidth <= 0 || opt.outHeight <= 0) return null;

            opt.inSampleSize = calculateInSampleSize(opt.outWidth, opt.outHeight, reqW);
            opt.inJustDecodeBounds = false;
            return decodeBitmapInto(path, opt);
        } catch (Exception e) {
            Log.e(TAG, "decodeSampledBitmap failed: " + e.getMessage(), e);
            return null;
        }
    }

    private Bitmap decodeBitmapInto(String path, BitmapFactory.Options opt) {
        if (path.startsWith("content://")) {
            InputStream in = null;
            try {
                in = getContext().getContentResolver().openInputStream(Uri.parse(path));
                return BitmapFactory.decodeStream(in, null, opt);
            } catch (Exception e) {
                Log.e(TAG, "decodeBitmapInto content failed: " + e.getMessage(), e);
                return null;
            } finally {
                if (in != null) {
                    try { in.close(); } catch (Exception ignored) {}
                }
            }
        }
        String filePath = path.startsWith("file://") ? path.substring(7) : path;
        return BitmapFactory.decodeFile(filePath, opt);
    }

    private int calculateInSampleSize(int width, int height, int reqW) {
        int sample = 1;
        // Picks the largest power of two that still leaves the decoded width at least reqW, tested
        // against half the width. Example: width 4000 and reqW 900: 2000/1 ≥ 900 gives 2, 2000/2 ≥
        // 900 gives 4, and 2000/4 = 500 stops, so the result is 4 and the decode is 1000 px wide.
        // A width at or below reqW gives 1.
        if (width > reqW) {
            int half = width / 2;
            while ((half / sample) >= reqW) sample *= 2;
        }
        return sample;
    }

    // ============ toHtml 序列化 ============

    /** 将 Editable 转为 HTML（带图片） */
    private String toHtml(Editable e) {
        // Empty text serializes to the empty string, without a paragraph.
        if (e == null || e.length() == 0) return "";

        // Overlapping spans of the same style are merged in place first, so each bold or italic
        // run produces one tag pair.
        mergeOverlappingStyleSpans(e, e.getSpans(0, e.length(), Object.class));

        // Spans are read again after the merge, so spans it removed are not serialized.
        Object[] allSpans = e.getSpans(0, e.length(), Object.class);
        java.util.ArrayList<SpanEvent> events = new java.util.ArrayList<>();

        // Each span that openTagForSpan maps becomes an open event at its start and a close event
        // at its end. Empty or detached spans, and spans with no tag (alignment among them),
        // produce no events.
        for (Object span : allSpans) {
            int start = e.getSpanStart(span);
            int end = e.getSpanEnd(span);
            String openTag = openTagForSpan(span);
            if (span instanceof StyleSpan) {
                ((StyleSpan) span).getStyle();
            }
            if (start < 0 || end <= start) continue;
            if (openTag == null) continue;
            events.add(new SpanEvent(start, EV_OPEN, openTag));
            events.add(new SpanEvent(end, EV_CLOSE, closeTagForSpan(span)));
        }

        java.util.Collections.sort(events, new SpanEventComparator());

        AlignSpan[] aligns = e.getSpans(0, e.length(), AlignSpan.class);
        StringBuilder html = new StringBuilder();
        // The first paragraph takes the alignment that covers offset 0.
        html.append(openParagraphTag(0, aligns, e));

        int len = e.length();
        ImageSpanWithSource[] images = e.getSpans(0, len, ImageSpanWithSource.class);

        int evIdx = 0;
        int i = 0;
        // A single pass over the characters, with an index into the sorted events. At each offset
        // the pending closes are written, then the opens, then the character itself.
        while (i < len) {
            while (evIdx < events.size() && events.get(evIdx).pos == i && events.get(evIdx).type == EV_CLOSE) {
                html.append(events.get(evIdx).tag);
                evIdx++;
            }
            while (evIdx < events.size() && events.get(evIdx).pos == i && events.get(evIdx).type == EV_OPEN) {
                html.append(events.get(evIdx).tag);
                evIdx++;
            }

            char c = e.charAt(i);

            boolean isImg = false;
            // An image span turns its placeholder character into an img tag with the stored
            // source, and the character itself is not written. Every image span is checked for
            // every character.
            for (ImageSpanWithSource img : images) {
                int s = e.getSpanStart(img);
                int en = e.getSpanEnd(img);
                if (i >= s && i < en) {
                    html.append("<img src=\"").append(escapeAttr(img.getSource())).append("\">");
                    isImg = true;
                    break;
                }
            }
            if (!isImg) {
                if (c == '\n') {
                    // Two newlines in a row end the paragraph. The second one is consumed here,
                    // and the next <p> takes the alignment at the character after both. Tags that
                    // close at the second newline go before </p>, and tags that open there after
                    // the next <p>. A single newline becomes <br>. Example: "a\n\nb" gives <p
                    // dir="ltr">a</p><p dir="ltr">b</p>, while "a\nb" gives <p dir="ltr">a<br>b</p>.
                    if (i + 1 < len && e.charAt(i + 1) == '\n') {
                        i++;
                        while (evIdx < events.size() && events.get(evIdx).pos == i && events.get(evIdx).type == EV_CLOSE) {
                            html.append(events.get(evIdx++).tag);
                        }
                        html.append("</p>");
                        html.append(openParagraphTag(i + 1, aligns, e));
                        while (evIdx < events.size() && events.get(evIdx).pos == i && events.get(evIdx).type == EV_OPEN) {
                            html.append(events.get(evIdx++).tag);
                        }
                    } else {
                        html.append("<br>");
                    }
                } else if (c == '\u200B') {
                    // 零宽空格不输出
                } else {
                    escapeChar(html, c);
                }
            }
            i++;
        }

        // Flushes the events left at the text end, such as spans that close at the last offset,
        // before the final paragraph close.
        while (evIdx < events.size()) {
            html.append(events.get(evIdx).tag);
            evIdx++;
        }
        html.append("</p>");
        return html.toString();
    }

    private void escapeChar(StringBuilder html, char c) {
        // Only <, > and & are escaped in text. Quotes pass through unchanged, since text is never
        // placed inside an attribute here.
        switch (c) {
            case '<': html.append("&lt;"); break;
            case '>': html.append("&gt;"); break;
            case '&': html.append("&amp;"); break;
            default: html.append(c); break;
        }
    }

    private String escapeAttr(String s) {
        if (s == null) return "";
        // & is replaced first, so the entities added by the later replacements are not escaped a
        // second time. Example: a&"b becomes a&amp;&quot;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ============ 内容变化监听 ============

    public static class SpanEvent {
        /**
         * pos is a character offset in the Editable, and tag is the literal HTML written at that
         * offset.
         */
        final int pos;
        final int type; // 2=CLOSE, 1=OPEN
        final String tag;

        public SpanEvent(int pos, int type, String tag) {
            this.pos = pos;
            this.type = type;
            this.tag = tag;
        }
    }

    public interface OnContentChangeListener {
        /**
         * text is the Editable's plain string, which still contains the image placeholder spaces
         * and any zero-width spaces that the HTML leaves out.
         */
        void onContentChange(String html, String text);
    }

    public interface OnContentHeightChangeListener {
        /**
         * heightPx is the view's measured height in pixels.
         */
        void onContentHeightChange(int heightPx);
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        this.mListener = listener;
    }

    public void setOnContentHeightChangeListener(OnContentHeightChangeListener listener) {
        this.mContentHeightListener = listener;
    }

    private void scheduleContentChange() {
        // 若已有 pending runnable，不再调度新的——它执行时会取最新的 editable
        if (mContentChangeRunnable != null) return;
        mContentChangeRunnable = new Runnable() {
            @Override public void run() {
                clearContentChangeRunnable(RichTextEditorView.this);
                // Checked again when the task runs: a detached view, or a setHtml in progress,
                // drops this notification.
                if (RichTextEditorView.isSettingHtml(RichTextEditorView.this)) return;
                if (!isAttachedToWindow()) return;
                if (RichTextEditorView.getListener(RichTextEditorView.this) != null) {
                    Editable e = getText();
                    // Serializes the text as it is when the task runs, so all edits from the last
                    // 100 ms are reported in a single call.
                    String html = htmlOf(RichTextEditorView.this, e);
                    String text = e.toString();
                    if (html.length() > 1048576) {
                        Log.w(TAG, "onContentChange: LARGE html=" + html.length() + " chars, text=" + text.length());
                    }
                    RichTextEditorView.getListener(RichTextEditorView.this).onContentChange(html, text);
                }
            }
        };
        postDelayed(mContentChangeRunnable, 100); // 短延迟合并多次 afterTextChanged
    }

    private void notifyContentChange() {
        // The synchronous counterpart, used after formatting, undo/redo and image inserts. It logs
        // the full HTML and text on every call.
        if (mListener != null) {
            Editable e = getText();
            String html = toHtml(e);
            String text = e != null ? e.toString() : "";
            Log.d(TAG, "notifyContentChange: html=" + html + " text=" + text);
            mListener.onContentChange(html, text);
        }
    }

    public static OnContentChangeListener getListener(RichTextEditorView v) { return v.mListener; }

    public static void clearCursorFixPendingFor(RichTextEditorView v) { v.mCursorFixPending = false; }

    public static void commitHistoryFor(RichTextEditorView v) { v.commitHistory(); }

    public static void reflowImagesFor(RichTextEditorView v, int newW) { v.reflowImages(newW); }

    public static boolean isUserScrolling(RichTextEditorView v) { return v.mUserIsScrolling; }
    public static void keepCursorVisible(RichTextEditorView v) { v.keepCursorAboveIme(); }
    public static void scheduleContentChangeFor(RichTextEditorView v) { v.scheduleContentChange(); }
    public static void scheduleKeepCursorFor(RichTextEditorView v) { v.scheduleKeepCursorAboveIme(); }
    public static void scheduleTextCommitFor(RichTextEditorView v) { v.scheduleTextCommit(); }
    public static void flushPendingEdits(RichTextEditorView v) { v.flushTextCommit(); }
    public static int contentWidthOf(RichTextEditorView v) { return v.getContentWidth(); }
    /**
     * 300 dp, the same fallback width that getContentWidth and insertImageSpan use.
     */
    public static int defaultImageWidth(RichTextEditorView v) { return v.dp(300); }

    public static void refreshImeAndScrollFor(RichTextEditorView v) { v.refreshImeAndScroll(); }

    public static String copyImageFor(RichTextEditorView v, String path) { return v.copyImageToAppStorage(path); }

    public static String htmlOf(RichTextEditorView v, Editable e) { return v.toHtml(e); }

    public static Drawable buildImageDrawableFor(RichTextEditorView v, String path, int w) {
        return v.buildImageDrawable(path, w);
    }

    public static void notifyChanged(RichTextEditorView v) { v.notifyContentChange(); }

    public static void clearReflowPending(RichTextEditorView v) { v.mReflowPending = false; }

    public static void clearPendingTextCommit(RichTextEditorView v) { v.mPendingTextCommit = null; }

    /**
     * Reports the current measured height, which in read-only mode is the expanded content height
     * from onMeasure.
     */
    public static void notifyContentHeight(RichTextEditorView v) {
        if (v.mContentHeightListener != null) {
            v.mContentHeightListener.onContentHeightChange(v.getMeasuredHeight());
        }
    }

    public static void postRequestLayout(RichTextEditorView v) {
        Log.d(TAG, "setHtml: post requestLayout");
        v.requestLayout();
    }

    public static int compareSpanEvents(SpanEvent a, SpanEvent b) {
        if (a.pos != b.pos) return Integer.compare(a.pos, b.pos);
        // At the same offset a CLOSE event (type 2) sorts before an OPEN event (type 1). A
        // span ending at 5 therefore closes before a span starting at 5 opens. The two
        // loops in toHtml rely on this: they drain closes first, then opens, and only take
        // events whose offset equals the current index.
        return Integer.compare(b.type, a.type);
    }

    // 按 start 排序
    public static int compareSpanStarts(int[] starts, Integer a, Integer b) {
        // a and b are indices into starts; the result orders them by ascending start offset.
        return Integer.compare(starts[a], starts[b]);
    }

    public static int compareSpanStartsAlt(int[] starts, Integer a, Integer b) {
        // Gives the same ordering as compareSpanStarts under a second name.
        return compareSpanStarts(starts, a, b);
    }

    public void ensureCursorVisible() {
        // Read-only views have no cursor to show, so they return at once.
        if (!isFocusable()) return;
        // 主动拉取一次 insets 并把光标滚入可见区域
        Log.d(TAG, "ensureCursorVisible: called ime=" + mImeHeight + " padBottom=" + getPaddingBottom() + " h=" + getHeight());
        refreshImeAndScrollFor(RichTextEditorView.this);
        // IME 动画期间分几次延迟重试
        long[] delays = {60, 180, 350, 600};
        // Five attempts in all: one immediately and four delayed. Each one leaves the padding
        // alone if the height has not changed, but still posts a scroll to the cursor.
        for (int i = 0; i < delays.length; i++) {
            postDelayed(new Runnable() {
                @Override public void run() { RichTextEditorView.refreshImeAndScrollFor(RichTextEditorView.this); }
            }, delays[i]);
        }
    }

    private void refreshImeAndScroll() {
        // Reads the root insets directly instead of waiting for them to be dispatched. The cursor
        // scroll is posted even when no insets are available.
        if (!isAttachedToWindow()) return;
        View root = getRootView();
        if (root == null) return;
        WindowInsets ins = root.getRootWindowInsets();
        if (ins != null) updateImeFromInsets(ins);
        postBringCursorIntoView();
    }

    private void postBringCursorIntoView() {
        post(new Runnable() {
            @Override public void run() {
                if (!isFocusable()) return;
                if (getLayout() == null) return;
                int pos = getSelectionStart();
                if (pos < 0) pos = 0;
                // bringPointIntoView moves to the selection start; keepCursorAboveIme then makes
                // the selection end's line clear the bottom padding, unless the user is scrolling.
                bringPointIntoView(pos);
                Log.d(TAG, "bringPointIntoView: pos=" + pos + " scrollY=" + getScrollY());
                // 用户正在拖动滚动条时不要抢回光标
                if (isUserScrolling(RichTextEditorView.this)) return;
                keepCursorVisible(RichTextEditorView.this);
            }
        });
    }

    // ============ Helpers ============

    private int dp(int value) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. Example: 12 dp at a
        // density of 2.75 is 33 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private String openTagForSpan(Object span) {
        // Style values other than bold, italic or both, NORMAL included, fall through to null and
        // produce no tag.
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            if (style == Typeface.BOLD) return "<b>";
            if (style == Typeface.ITALIC) return "<i>";
            if (style == (Typeface.BOLD | Typeface.ITALIC)) return "<b><i>";
        } else if (span instanceof UnderlineSpan) {
            return "<u>";
        } else if (span instanceof StrikethroughSpan) {
            return "<strike>";
        } else if (span instanceof ForegroundColorSpan) {
            int c = ((ForegroundColorSpan) span).getForegroundColor();
            // Alpha is dropped and only the RGB part goes into the six-digit hex. Example:
            // 0x80FF0000 gives #FF0000.
            return String.format("<font color=\"#%06X\">", c & 0xFFFFFF);
        } else if (span instanceof AbsoluteSizeSpan) {
            int sizePx = ((AbsoluteSizeSpan) span).getSize();
            boolean dip = ((AbsoluteSizeSpan) span).getDip();
            float ds = getResources().getDisplayMetrics().scaledDensity;
            float density = getResources().getDisplayMetrics().density;
            // Converts back to sp. Non-dip sizes divide the pixels by scaledDensity; dip sizes are
            // first scaled to pixels by density. Example: 54 px at a scaledDensity of 3 gives
            // 18sp.
            int sizeSp = dip ? Math.round(sizePx * density / ds) : Math.round(sizePx / ds);
            return String.format("<span style=\"font-size:%dsp\">", sizeSp);
        } else if (span instanceof AlignSpan) {
            return null;
        }
        return null;
    }

    private String closeTagForSpan(Object span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            if (style == Typeface.BOLD) return "</b>";
            if (style == Typeface.ITALIC) return "</i>";
            // Bold-italic closes in the reverse order of "<b><i>", so the pair nests correctly.
            if (style == (Typeface.BOLD | Typeface.ITALIC)) return "</i></b>";
        } else if (span instanceof UnderlineSpan) {
            return "</u>";
        } else if (span instanceof StrikethroughSpan) {
            return "</strike>";
        } else if (span instanceof ForegroundColorSpan) {
            return "</font>";
        } else if (span instanceof AbsoluteSizeSpan) {
            return "</span>";
        } else if (span instanceof AlignSpan) {
            return null;
        }
        return null;
    }

    // 段落起始标签，带上 offset 处的对齐方式
    private String openParagraphTag(int offset, AlignSpan[] aligns, Editable e) {
        String alignValue = null;
        if (aligns != null && e != null) {
            for (AlignSpan aj : aligns) {
                int aStart = e.getSpanStart(aj);
                int aEnd = e.getSpanEnd(aj);
                // The first alignment span covering offset wins. "left", or no span at all, gives
                // a bare paragraph; any other value is copied into the align attribute. Example: a
                // "center" span over 0..5 gives <p align="center" dir="ltr"> at offset 0.
                if (aStart <= offset && offset < aEnd) {
                    alignValue = aj.getAlign();
                    break;
                }
            }
        }
        if (alignValue == null || "left".equals(alignValue)) {
            return "<p dir=\"ltr\">";
        }
        return "<p align=\"" + alignValue + "\" dir=\"ltr\">";
    }

    public static void applyInsets(RichTextEditorView v, WindowInsets insets) {
        v.updateImeFromInsets(insets);
    }

    private void mergeOverlappingStyleSpans(Editable e, Object[] allSpans) {
        // Groups style spans by their exact style value, so bold and bold-italic spans are never
        // merged with each other. In each group with two or more spans, touching or overlapping
        // ranges are joined. SkewXSpan objects are then handled the same way as a single group.
        java.util.Map<Integer, java.util.ArrayList<StyleSpan>> map = new java.util.HashMap<>();
        for (Object span : allSpans) {
            if (span instanceof StyleSpan) {
                StyleSpan ss = (StyleSpan) span;
                int style = ss.getStyle();
                if (!map.containsKey(style)) map.put(style, new java.util.ArrayList<StyleSpan>());
                map.get(style).add(ss);
            }
        }
        for (java.util.Map.Entry<Integer, java.util.ArrayList<StyleSpan>> entry : map.entrySet()) {
            java.util.List<StyleSpan> spans = entry.getValue();
            if (spans.size() <= 1) continue;
            int[] starts = new int[spans.size()];
            int[] ends = new int[spans.size()];
            for (int i = 0; i < spans.size(); i++) {
                starts[i] = e.getSpanStart(spans.get(i));
                ends[i] = e.getSpanEnd(spans.get(i));
            }
            java.util.List<Integer> indices = new java.util.ArrayList<>();
            for (int i = 0; i < spans.size(); i++) indices.add(i);
            // 按 start 排序
            indices.sort(new IntArrayComparator(starts, 0));
            java.util.List<StyleSpan> merged = new java.util.ArrayList<>();
            java.util.List<int[]> mergedRanges = new java.util.ArrayList<>();
            int curStart = starts[indices.get(0)], curEnd = ends[indices.get(0)];
            for (int i = 1; i < indices.size(); i++) {
                int s = starts[indices.get(i)], en = ends[indices.get(i)];
                // Using s <= curEnd also joins ranges that only touch. Example: bold 0..5, 5..9
                // and 12..15 become 0..9 and 12..15.
                if (s <= curEnd) { curEnd = Math.max(curEnd, en); }
                else { merged.add(new StyleSpan(entry.getKey())); mergedRanges.add(new int[]{curStart, curEnd}); curStart = s; curEnd = en; }
            }
            merged.add(new StyleSpan(entry.getKey()));
            mergedRanges.add(new int[]{curStart, curEnd});
            // Spans are replaced only when merging lowered their count; otherwise the Editable is
            // left as it was.
            if (merged.size() < spans.size()) {
                for (StyleSpan s : spans) e.removeSpan(s);
                for (int i = 0; i < merged.size() && i < mergedRanges.size(); i++) {
                    int s = mergedRanges.get(i)[0], en = mergedRanges.get(i)[1];
                    if (s >= 0 && en >= s && en <= e.length()) e.setSpan(merged.get(i), s, en, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // 同样合并重叠的 SkewXSpan (斜体)
        java.util.ArrayList<SkewXSpan> skewSpans = new java.util.ArrayList<>();
        for (Object span : allSpans) {
            if (span instanceof SkewXSpan) skewSpans.add((SkewXSpan) span);
        }
        if (skewSpans.size() > 1) {
            int[] starts = new int[skewSpans.size()];
            int[] ends = new int[skewSpans.size()];
            for (int i = 0; i < skewSpans.size(); i++) {
                starts[i] = e.getSpanStart(skewSpans.get(i));
                ends[i] = e.getSpanEnd(skewSpans.get(i));
            }
            java.util.List<Integer> indices = new java.util.ArrayList<>();
            for (int i = 0; i < skewSpans.size(); i++) indices.add(i);
            indices.sort(new IntArrayComparator(starts, 1));
            java.util.List<SkewXSpan> merged = new java.util.ArrayList<>();
            java.util.List<int[]> mergedRanges = new java.util.ArrayList<>();
            int curStart = starts[indices.get(0)], curEnd = ends[indices.get(0)];
            for (int i = 1; i < indices.size(); i++) {
                int s = starts[indices.get(i)], en = ends[indices.get(i)];
                if (s <= curEnd) { curEnd = Math.max(curEnd, en); }
                else { merged.add(new SkewXSpan()); mergedRanges.add(new int[]{curStart, curEnd}); curStart = s; curEnd = en; }
            }
            merged.add(new SkewXSpan());
            mergedRanges.add(new int[]{curStart, curEnd});
            if (merged.size() < skewSpans.size()) {
                for (SkewXSpan s : skewSpans) e.removeSpan(s);
                for (int i = 0; i < merged.size() && i < mergedRanges.size(); i++) {
                    int s = mergedRanges.get(i)[0], en = mergedRanges.get(i)[1];
                    if (s >= 0 && en >= s && en <= e.length()) e.setSpan(merged.get(i), s, en, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }


    /**
     * Used for underline and strikethrough. If any span covers the whole selection, every such
     * covering span is removed, and the parts outside the selection are recreated through the
     * class's no-argument constructor. Otherwise newSpan is added over the selection. Partial
     * coverage counts as not set, so the toggle adds a span.
     */
    private <T> void toggleSpan(Class<T> spanClass, T newSpan) {
        Editable e = getText();
        if (e == null) return;
        int[] range = getEffectiveSelection();
        int start = range[0], end = range[1];
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        if (start == end) return;
        int ss = Math.min(start, end), se = Math.max(start, end);
        // 检查是否已有 span 完整覆盖 [ss,se]
        boolean has = false;
        for (Object s : e.getSpans(ss, se, spanClass)) {
            int ssStart = e.getSpanStart(s), sseEnd = e.getSpanEnd(s);
            if (ssStart <= ss && sseEnd >= se) { has = true; break; }
        }
        if (has) {
            // 清掉所有覆盖，保留选区外的部分
            for (Object s : e.getSpans(ss, se, spanClass)) {
                int ssStart = e.getSpanStart(s), sseEnd = e.getSpanEnd(s);
                if (ssStart <= ss && sseEnd >= se) {
                    e.removeSpan(s);
                    if (ssStart < ss) {
                        try {
                            // If reflection fails, that outside piece is dropped without a
                            // message.
                            Object ns = s.getClass().getDeclaredConstructor().newInstance();
                            e.setSpan(ns, ssStart, ss, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception ex) { }
                    }
                    if (sseEnd > se) {
                        try {
                            Object ns = s.getClass().getDeclaredConstructor().newInstance();
                            e.setSpan(ns, se, sseEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception ex) { }
                    }
                }
            }
        } else {
            e.setSpan(newSpan, ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Like toggleSpan, only spans covering the whole selection count as set. In addition, bold and
     * italic combine through the style bits, so toggling one keeps the other.
     */
    private void toggleBoldItalic(int target) {
        Editable e = getText();
        if (e == null) return;
        int[] range = getEffectiveSelection();
        int start = range[0], end = range[1];
        // atCursor is taken from the raw range, before negative offsets are clamped.
        boolean atCursor = start == end;
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        Log.d(TAG, "toggleBoldItalic: target=" + target + " rawSelection=[" + range[0] + "," + range[1] + "] normalized=[" + start + "," + end + "]");
        if (atCursor) { Log.d(TAG, "toggleBoldItalic: start==end, RETURNING without action"); return; }
        int ss = Math.min(start, end), se = Math.max(start, end);

        // 1. 找出所有 StyleSpan，检查完整覆盖（span 必须完全包含选区，否则不算覆盖）
        StyleSpan[] spans = e.getSpans(ss, se, StyleSpan.class);
        int removedStyle = 0;
        for (StyleSpan s : spans) {
            int span_s = e.getSpanStart(s), span_e = e.getSpanEnd(s);
            // The style bits of every covering span are OR-ed together, so two separate covering
            // spans, one bold and one italic, read as bold-italic.
            if (span_s <= ss && span_e >= se) {
                removedStyle |= s.getStyle();
            }
        }

        // 2. 用 target XOR removedStyle 决定最终要 set 的 style
        // - 原 BI, 按钮 B → removed=BI, new=I (remove one)
        // - 原 B, 按钮 I → removed=B, new=BI (add other)
        // - 原 BI, 按钮 BI → removed=BI, new=NORMAL (remove all)
        // - 原 NORMAL, 按钮 B → removed=NORMAL, new=B
        int style = removedStyle ^ target;
        Log.d(TAG, "toggleBoldItalic: removedStyleBits=" + removedStyle + " target=" + target + " newStyle=" + style);

        // 3. 移除覆盖的 span
        for (StyleSpan s : spans) {
            int span_s = e.getSpanStart(s), span_e = e.getSpanEnd(s);
            if (span_s <= ss && span_e >= se) {
                e.removeSpan(s);
                // 保留旧 span 范围外部分
                if (span_s < ss) {
                    e.setSpan(new StyleSpan(s.getStyle()), span_s, ss, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 旧 span 若含 Italic，同时保留 SkewXSpan（否则斜体会丢失）
                    if ((s.getStyle() & Typeface.ITALIC) != 0) {
                        e.setSpan(new SkewXSpan(), span_s, ss, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (span_e > se) {
                    e.setSpan(new StyleSpan(s.getStyle()), se, span_e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if ((s.getStyle() & Typeface.ITALIC) != 0) {
                        e.setSpan(new SkewXSpan(), se, span_e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // 同样处理 SkewXSpan（斜体）和 BoldSpan（粗体）
        for (Class<?> kind : new Class<?>[] {SkewXSpan.class, BoldSpan.class}) {
            // Covering SkewXSpan and BoldSpan objects are removed as well, because one is set
            // alongside every StyleSpan carrying the matching bit. Unlike the StyleSpans, they are
            // not split outside the selection.
            for (Object s : e.getSpans(ss, se, kind)) {
                int span_s = e.getSpanStart(s), span_e = e.getSpanEnd(s);
                if (span_s <= ss && span_e >= se) {
                    e.removeSpan(s);
                }
            }
        }

        // 4. 应用新样式（style != 0 才设置）
        if (style != 0) {
            // The new style goes over exactly the selection, together with a BoldSpan and
            // SkewXSpan to match. This is the same set of spans that parseHtmlInternal produces.
            e.setSpan(new StyleSpan(style), ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.d(TAG, "toggleBoldItalic: applied StyleSpan(style=" + style + ") [" + ss + "," + se + "]");
            // 同时设置 BoldSpan/SkewXSpan
            if ((style & Typeface.BOLD) != 0) {
                e.setSpan(new BoldSpan(), ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.d(TAG, "toggleBoldItalic: applied BoldSpan [" + ss + "," + se + "]");
            }
            if ((style & Typeface.ITALIC) != 0) {
                e.setSpan(new SkewXSpan(), ss, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.d(TAG, "toggleBoldItalic: applied SkewXSpan [" + ss + "," + se + "]");
            }
            // 验证：立刻读 span 确认已成功设置
            StyleSpan[] verify = e.getSpans(ss, se, StyleSpan.class);
            Log.d(TAG, "toggleBoldItalic: verification - found " + verify.length + " StyleSpan(s) in range");
            for (StyleSpan vs : verify) {
                Log.d(TAG, "  verify span: style=" + vs.getStyle() + " [" + e.getSpanStart(vs) + "," + e.getSpanEnd(vs) + "]");
            }
        } else {
            Log.d(TAG, "toggleBoldItalic: removed style (back to NORMAL)");
        }
    }

    public void toggleBold() {
        Log.d(TAG, "toggleBold called");
        // The sequence every formatting command follows: flush typing, change spans, commit one
        // snapshot, then notify immediately.
        flushTextCommit();
        toggleBoldItalic(Typeface.BOLD);
        commitHistory();
        notifyContentChange();
    }

    public void toggleItalic() {
        Log.d(TAG, "toggleItalic called");
        flushTextCommit();
        toggleBoldItalic(Typeface.ITALIC);
        commitHistory();
        notifyContentChange();
    }

    public void toggleUnderline() {
        flushTextCommit();
        toggleSpan(UnderlineSpan.class, new UnderlineSpan());
        commitHistory();
        notifyContentChange();
    }

    public void toggleStrikethrough() {
        flushTextCommit();
        toggleSpan(StrikethroughSpan.class, new StrikethroughSpan());
        commitHistory();
        notifyContentChange();
    }

    // ============ HTML 解析（含图片） ============

    private Spanned parseHtmlInternal(String html, int defaultColor) {
        // Scans left to right in a single pass. Text chunks are decoded and appended with spans
        // for the current state, and tags only change that state. Bold and italic are counters, so
        // nested tags are balanced; underline, strike, color and size hold one value each and are
        // reset by their own closing tag. Tags not listed are skipped.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int i = 0;
        int bold = 0;
        int italic = 0;
        boolean underline = false;
        boolean strike = false;
        Integer color = null;
        Integer fontSize = null;
        int len = html.length();

        while (i < len) {
            if (html.charAt(i) != '<') {
                // A text chunk runs up to the next "<" or the end of the input.
                int end = html.indexOf('<', i);
                if (end == -1) end = len;
                String chunk = decodeEntities(html.substring(i, end));
                if (!chunk.isEmpty()) {
                    int start = ssb.length();
                    ssb.append(chunk);
                    int to = ssb.length();

                    int style = Typeface.NORMAL;
                    boolean isBold = bold > 0;
                    boolean isItalic = italic > 0;
                    // Example: "<b>a<i>b</i></b>" makes "a" bold and "b" bold-italic.
                    if (isBold && isItalic) style = Typeface.BOLD_ITALIC;
                    else if (isBold) style = Typeface.BOLD;
                    else if (isItalic) style = Typeface.ITALIC;
                    if (style != Typeface.NORMAL) {
                        ssb.setSpan(new StyleSpan(style), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if ((style & Typeface.BOLD) != 0) {
                            ssb.setSpan(new BoldSpan(), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if ((style & Typeface.ITALIC) != 0) {
                            ssb.setSpan(new SkewXSpan(), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (underline) ssb.setSpan(new UnderlineSpan(), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (strike) ssb.setSpan(new StrikethroughSpan(), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (color != null) ssb.setSpan(new ForegroundColorSpan(color), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (fontSize != null) {
                        // Converts sp to pixels with scaledDensity, the inverse of what
                        // openTagForSpan does.
                        float density = getResources().getDisplayMetrics().scaledDensity;
                        int pxSize = Math.round(fontSize * density);
                        ssb.setSpan(new AbsoluteSizeSpan(pxSize, false), start, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                i = end;
                continue;
            }
            int end = html.indexOf('>', i);
            // An unterminated "<" turns the rest of the input into plain text with no spans.
            if (end == -1) {
                ssb.append(decodeEntities(html.substring(i)));
                break;
            }
            String tagFull = html.substring(i + 1, end);
            boolean isClose = tagFull.startsWith("/");
            String tagName = isClose ? tagFull.substring(1) : tagFull;
            int space = tagName.indexOf(' ');
            if (space > 0) tagName = tagName.substring(0, space);
            tagName = tagName.toLowerCase().trim();
            String tagAttrs = isClose ? "" : (space > 0 ? tagFull.substring(space + 1).trim() : "");

            switch (tagName) {
                case "b": case "strong":
                    if (isClose) bold = Math.max(0, bold - 1);
                    else { bold++; }
                    break;
                case "i": case "em":
                    if (isClose) italic = Math.max(0, italic - 1);
                    else { italic++; }
                    break;
                case "u": case "ins":
                    // A boolean, not a counter, so nested tags of this kind are not counted.
                    underline = !isClose;
                    break;
                case "strike": case "del": case "s":
                    strike = !isClose;
                    break;
                case "br":
                    if (!isClose) ssb.append('\n');
                    break;
                case "p": case "div":
                    if (!isClose) {
                        // Only an opening <p>/<div> that is not at the start of the input inserts
                        // a break: the two newlines that toHtml writes as a paragraph end. Close
                        // tags add nothing.
                        if (i > 0) {
                            ssb.append("\n\n");
                        }
                    }
                    break;
                case "img":
                    if (!isClose) {
                        // The src is used as given. insertImageSpan decodes it immediately and
                        // drops the image if that fails.
                        String src = parseHtmlAttr(tagAttrs, "src");
                        if (src != null && !src.isEmpty()) {
                            insertImageSpan(ssb, src);
                        }
                    }
                    break;
                case "font":
                    if (!isClose) {
                        String colorVal = parseHtmlAttr(tagAttrs, "color");
                        if (colorVal != null) {
                            // A color that cannot be parsed leaves the following text uncolored
                            // until the next font tag.
                            try { color = Color.parseColor(colorVal); } catch (Exception ignored) { color = null; }
                        }
                    } else { color = null; }
                    break;
                case "span":
                    if (!isClose) {
                        String style = parseHtmlAttr(tagAttrs, "style");
                        if (style != null) {
                            // Only whole-number sp sizes are recognized; other style properties
                            // are ignored.
                            Matcher m = Pattern.compile("font-size:\\s*(\\d+)\\s*sp", Pattern.CASE_INSENSITIVE).matcher(style);
                            if (m.find()) {
                                fontSize = Integer.parseInt(m.group(1));
                            }
                        }
                    } else { fontSize = null; }
                    break;
            }
            i = end + 1;
        }
        // 对所有深灰色（各通道差不超过 8，最大通道不超过 96）的 ForegroundColorSpan
        // 统一替换为默认颜色
        if (defaultColor != 0 && ssb.length() > 0) {
            ForegroundColorSpan[] spans = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan cs : spans) {
                int fc = cs.getForegroundColor();
                int r = (fc >>> 16) & 0xFF, g = (fc >>> 8) & 0xFF, b = fc & 0xFF;
                int maxCh = Math.max(r, Math.max(g, b)), minCh = Math.min(r, Math.min(g, b));
                boolean gray = (maxCh - minCh) <= 8; // 饱和度 <= 8 视为灰色
                boolean dark = maxCh <= 96;          // 亮度 <= 96 视为深色
                if (!gray || !dark) continue;
                int csStart = ssb.getSpanStart(cs), csEnd = ssb.getSpanEnd(cs);
                ssb.removeSpan(cs);
                ssb.setSpan(new ForegroundColorSpan(defaultColor), csStart, csEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    private String parseHtmlAttr(String attrs, String attrName) {
        if (attrs == null || attrs.isEmpty()) return null;
        // Tries a double-quoted value first, then a single-quoted one, then an unquoted one.
        // Example: src="a.png", src='a.png' and src=a.png all give a.png.
        Matcher m = Pattern.compile(attrName + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(attrs);
        if (m.find()) return m.group(1);
        m = Pattern.compile(attrName + "\\s*=\\s*'([^']*)'", Pattern.CASE_INSENSITIVE).matcher(attrs);
        if (m.find()) return m.group(1);
        m = Pattern.compile(attrName + "\\s*=\\s*([^\\s>]+)", Pattern.CASE_INSENSITIVE).matcher(attrs);
        if (m.find()) return m.group(1);
        return null;
    }

    private void insertImageSpan(SpannableStringBuilder e, String source) {
        try {
            // Appends one placeholder space carrying the image span, the shape that toHtml turns
            // back into one img tag. An image that cannot be built adds nothing, not even the
            // space.
            int w = getContentWidth();
            Drawable d = buildImageDrawable(source, w > 0 ? w : dp(300));
            if (d == null) return;
            int pos = e.length();
            e.append(" ");
            // 使用 ImageSpanWithSource，保存 source 供序列化和 undo/redo 使用
            e.setSpan(new ImageSpanWithSource(d, source), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            Log.e(TAG, "insertImageSpan failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * &amp; is decoded last, so "&amp;lt;" becomes the literal text "&lt;" and not "<".
     */
    private String decodeEntities(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only these six entities are decoded. &nbsp; becomes an ordinary space.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

}
