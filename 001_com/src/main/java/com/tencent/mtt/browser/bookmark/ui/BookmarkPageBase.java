/*
 * Base for the bookmark and folder edit pages. It builds their content container, text input rows
 * and location row, and reports edit results back to the hosting page. Each input row's text
 * listener calls syncCheckState. That method asks the subclass's computeChecked whether the entry
 * can be confirmed, and pushes the answer to the title bar's confirm button only while the page is
 * active and only when the answer changes. applyResult hides the keyboard and clears focus. It
 * then calls onEditFinished on the parent page when that page is an EditBookmarkPage or
 * EditFolderPage, either at once or after a 200 ms delay.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.InputBoxListener;
import com.tencent.mtt.base.ui.base.InputBoxView;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBPageContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

/**
 * Subclasses supply computeChecked and may extend initView. contentView must exist before getView,
 * hideInputMethod or applyResult is used.
 */
public abstract class BookmarkPageBase {
    Context context;
    BookmarkManager bookmarkManager;
    FunctionPage parentWindow;
    FunctionWindowController windowController;
    QBPageContainer contentView;

    /**
     * Set through setActive. While false, text changes leave the title bar untouched.
     */
    boolean active;

    /**
     * The item being edited. It is never null after construction, because a null argument is
     * replaced by an empty BookmarkItem.
     */
    BookmarkItem bookmark;
    /**
     * Folder context read by getTitle. It may be null.
     */
    BookmarkItem currentBookmark;
    boolean changed;
    /**
     * The confirm state last pushed to the title bar. It starts false, so the first push happens
     * only when computeChecked first returns true.
     */
    boolean lastCheckedState;

    public BookmarkPageBase(Context context, FunctionPage parentPage, FunctionWindowController windowController, BookmarkItem bookmark, BookmarkItem currentFolder) {
        this.context = context;
        this.bookmarkManager = BookmarkManager.getInstance();
        this.parentWindow = parentPage;
        this.windowController = windowController;
        this.bookmark = bookmark == null ? new BookmarkItem() : bookmark;
        this.currentBookmark = currentFolder;

        // initView runs inside this constructor. An override therefore runs before the subclass's
        // own field initializers and constructor body.
        initView();
    }

    /**
     * Builds one editable row of fixed edit-box height whose text changes trigger syncCheckState.
     * With withDivider, the row also draws a bottom divider line after its children.
     */
    protected InputBoxView createItemView(final boolean withDivider) {
        InputBoxView itemView;
        if (withDivider) {
            final Paint dividerPaint = new Paint();
            dividerPaint.setColor(ResourceUtils.getColor(R.color.theme_common_color_d4));
            // The divider is one pixel tall. It is inset on the left by the list padding and runs
            // to the right edge.
            final int dividerHeight = 1;
            final int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding);

            itemView = new InputBoxView(context) {
                @Override
                public void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);

                    // bottom divider, indented by the horizontal padding
                    if (withDivider) {
                        int width = getWidth();
                        // Nothing is drawn until the view has been laid out with a positive size.
                        // For example, width 720, height 96 and horPadding 32 fill the rect from
                        // left 32, top 95 to right 720, bottom 96.
                        if (width > 0) {
                            int height = getHeight();
                            if (height > 0) {
                                canvas.drawRect(horPadding, height - dividerHeight, width, height, dividerPaint);
                            }
                        }
                    }
                }
            };
        }
        else {
            itemView = new InputBoxView(context);
        }

        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.func_page_edit_box_height)));

        // This horPadding is the text inset of the box. It is separate from the divider inset
        // captured by the anonymous class above.
        int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_input_text_hor_padding);
        itemView.setPadding(horPadding, 0, horPadding, 0);

        itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        itemView.setBackgroundStyle(QBStyleConstants.ITEM_BACKGROUND, R.color.theme_common_color_item_bg);
        itemView.setHintTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_15));
        itemView.setInputTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));

        itemView.setHintColor(ResourceUtils.getColor(R.color.theme_bookmark_item_text_disable));
        itemView.setInputTextColor(ResourceUtils.getColor(R.color.theme_bookmark_item_text_normal));
        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setEditEnabled(true);
        itemView.setClearButtonEnabled(false);

        // Every text change re-evaluates the confirm state, so the title bar tracks validity as
        // the user types.
        itemView.setInputBoxListener(new InputBoxListener() {
            @Override
            public void onTextChanged(InputBoxView box, String text) {
                syncCheckState();
            }
        });

        return itemView;
    }

    /**
     * The keyboard and focus are dropped first, in both the delayed and the immediate path, before
     * the result reaches the parent page.
     */
    protected void applyResult(final boolean result, final boolean closeWindow, boolean delay) {
        hideInputMethod();
        contentView.clearFocus();
        if (delay) {
            // new Handler() binds to the calling thread's looper, so the delayed path must be
            // called from a thread that has one, such as the UI thread. The callback runs 200 ms
            // later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only these two parent types receive the result. Any other parentWindow gets
                    // no callback.
                    if (parentWindow instanceof EditBookmarkPage) {
                        EditBookmarkPage editPage = (EditBookmarkPage) parentWindow;
                        editPage.onEditFinished(result, closeWindow);

                    }
                    else if (parentWindow instanceof EditFolderPage) {
                        EditFolderPage editPage = (EditFolderPage) parentWindow;
                        editPage.onEditFinished(result, closeWindow);
                    }
                }
            }, 200);
        }
        else {
            // The same dispatch as the delayed path, run at once.
            if (parentWindow instanceof EditBookmarkPage) {
                EditBookmarkPage editPage = (EditBookmarkPage) parentWindow;
                editPage.onEditFinished(result, closeWindow);

            }
            else if (parentWindow instanceof EditFolderPage) {
                EditFolderPage editPage = (EditFolderPage) parentWindow;
                editPage.onEditFinished(result, closeWindow);
            }
        }

    }

    protected void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns whether the current input allows confirming. It is called on each text change while
     * the page is active.
     */
    protected abstract boolean computeChecked();

    /**
     * Creates the container that getView returns. An override that skips this call leaves
     * contentView null.
     */
    protected void initView() {
        contentView = new QBPageContainer(context);
        contentView.setBackgroundIds(0, R.color.theme_common_color_bg, 0, 0);
    }

    public View getView() {
        return contentView;
    }

    /**
     * Inside a non-root folder titled Work this returns Work. For a null or root folder it returns
     * the generic bookmark title string.
     */
    protected String getTitle() {
        if (null != currentBookmark && !currentBookmark.isRootFolder()) {
            return currentBookmark.title;
        }

        return ResourceUtils.getString(R.string.bookmark_title_no_space);
    }

    protected void hideInputMethod() {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is serving a view, such as one of
            // this page's input rows.
            if (imm != null && imm.isActive()) {
                // The window token comes from contentView, so this relies on initView having run.
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
        }
    }

    // pushes the checked state to the title bar only when it changes
    protected void syncCheckState() {
        // An inactive page skips the check and leaves lastCheckedState alone. setActive does not
        // re-check, so a change made while inactive is applied on the next text change after
        // activation.
        if (active == false) {
            return;
        }

        boolean checked = computeChecked();
        if (checked != lastCheckedState) {
            // The controller's state is read, edited and written back, so its other fields are
            // carried over as read.
            FunctionWindowConfig.TitleBarState state = windowController.getTitleBarState();
            state.confirmEnabled = checked;
            windowController.setTitleBarState(state);
            lastCheckedState = checked;
        }
    }

    /**
     * Row showing a fixed location label, a value text and a trailing arrow. Only the value
     * changes, through setValue.
     */
    class LocationItemView extends QBLinearLayout {
        Context context;
        HeadTextView titleView;
        HeadTextView valueView;
        QBImageView arrowView;

        public LocationItemView(Context context) {
            super(context);
            this.context = context;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelSize(R.dimen.func_page_edit_box_height));
            // The top margin leaves a gap between this row and the rows above it.
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.bm_edit_page_gap_height);
            setLayoutParams(params);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            setBackgroundNormalPressIds(0, R.color.theme_list_item_bg_normal, 0, R.color.theme_list_item_pressed_color);

            setClickable(false);
            initViews();
        }

        void initViews() {
            int margin = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_loca_chioce_item_title_margin_left);
            titleView = new HeadTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColorNormalIds(R.color.theme_common_color_a1);
            titleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
            titleView.setText(ResourceUtils.getString(R.string.bookmark_location_name));
            titleView.setClickable(false);
            addView(titleView);

            valueView = new HeadTextView(context);
            LinearLayout.LayoutParams valueLineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            valueLineParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.bookmark_loca_chioce_item_check_title_margin_right);
            // Weight 1 lets the value fill the space between the label and the arrow. The value is
            // right-aligned and cut to one line with an end ellipsis.
            valueLineParams.weight = 1;
            valueView.setLayoutParams(valueLineParams);
            valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            valueView.setTextColorNormalIds(R.color.theme_common_color_a3);
            valueView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
            valueView.setLines(1);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            valueView.setClickable(false);
            addView(valueView);

            arrowView = new QBImageView(context);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowParams.rightMargin = margin;
            arrowView.setLayoutParams(arrowParams);
            arrowView.setImageNormalIntIds(R.drawable.theme_item_arrow_normal,
                    R.color.theme_item_arrow_normal);
            // The arrow image is masked in night mode.
            arrowView.setUseMaskForNightMode(true);
            addView(arrowView);
        }

        public void setValue(String value) {
            valueView.setText(value);
        }
    }
}
