/*
 * Builds and runs a modal dialog: a vertical container holding an optional title, a scrolling
 * content column and an optional row of up to three style buttons, all inside a frame set as the
 * window's content. Both constructors call initialize once to set up the window and views; callers
 * then add text, rows, inputs or progress bars to contentLayout before show(). show() sizes the
 * frame and window from the screen and the scale fields, pads the content, turns a lone title into
 * the message, and displays. Button clicks and the back key both go through onClick, which
 * forwards to the one stored listener and then dismisses unless told not to.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.InputBoxView;
import com.tencent.mtt.base.ui.base.TwoLineTextView;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBDividerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBProgressBar;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.UIConstants;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mttkankan.R;

/**
 * Serves as the click listener for its own style buttons and tells them apart by the ids set in
 * initialize and addButtons. Most setters only store a field that show(), onKeyDown, onKeyUp or
 * Container.onLayout read later, so the order of setter calls before show() rarely matters.
 */
public class AlertDialog extends BaseDialog implements View.OnClickListener {
    public static enum ButtonStyle {
        WHITE_WITHOUT_HEADER, WHITE_WITH_HEADER, DEFAULT;
    }

    /**
     * Used by onKeyUp in back-key mode 2 only when dismissOnBack is off; that path does not
     * dismiss, so the listener has to close the dialog if it should close.
     */
    public static interface BackListener {
        void onBack();
    }

    /**
     * Root column of the dialog inside contentFrame. Building it also sets the owning dialog's
     * widthScale, so a value assigned to widthScale before initialize runs is replaced here.
     */
    public class Container extends QBLinearLayout {
        protected AlertDialog dialog;
        private boolean touchEnabled = true;

        public Container(Context context, AlertDialog alertDialog) {
            super(context);
            initLayout();
            dialog = alertDialog;

            // Example: a phone with a 1080-pixel short side gets a window 907 pixels wide in
            // show() (1080 × 0.84 = 907.2, truncated); a tablet with a 1600-pixel short side gets
            // 800.
            if (DeviceUtils.isTablet()) {
                dialog.widthScale = 0.5f;
            } else {
                dialog.widthScale = 0.840000f;
            }
        }

        private void initLayout() {
            setOrientation(VERTICAL);
        }

        public void applyBackground(Drawable drawable) {
            super.setBackgroundDrawable(drawable);
        };

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true claims the touch without running the default layout handling.
            if (!touchEnabled) {
                return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * The casts hold because initialize gives contentLayout FrameLayout params, and its parent
         * ScrollView is a FrameLayout. The gravity is set before super.onLayout so this same
         * layout pass places contentLayout with it, using the heights measured just before.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Without a title, short content is centered vertically in the scroll area
            if (AlertDialog.this.hasTitle == false
                && AlertDialog.this.contentLayout.getMeasuredHeight() <= AlertDialog.this.scrollView.getMeasuredHeight()) {
                ((FrameLayout.LayoutParams) (AlertDialog.this.contentLayout.getLayoutParams())).gravity = Gravity.CENTER;
            } else {
                ((FrameLayout.LayoutParams) (AlertDialog.this.contentLayout.getLayoutParams())).gravity = Gravity.TOP;
            }
            super.onLayout(changed, l, t, r, b);
        }

    }

    /**
     * Not read by the methods of this class.
     */
    boolean pendingFlag;

    public QBTextView titleView;
    /**
     * Filled in initialize as the long screen side × heightScale; updateContentHeight gives this
     * to contentFrame in portrait. setHeights replaces both values.
     */
    public int dialogMaxHeight = 0;
    /**
     * The short screen side × heightScale; updateContentHeight uses it in landscape. Example: on a
     * 1080 × 2340 screen with scale 0.85 this is 918 and dialogMaxHeight is 1989.
     */
    public int dialogMinHeight = 0;
    /**
     * Read only while initialize computes the two heights, so changing it afterwards leaves
     * dialogMinHeight and dialogMaxHeight as they were.
     */
    public float heightScale = 0.85f;
    public float widthScale = 0.84f;
    public View headerView;
    /**
     * Left and right margin of labels made by addMessageText and addStyledText, loaded from
     * resources in initialize.
     */
    public int contentMargin = 0;
    public int reserved = 0;
    public ScrollView scrollView;
    public QBLinearLayout contentLayout;
    public QBDividerView divider;
    public QBLinearLayout buttonLayout;
    public QBStyleButton firstButton;
    public QBStyleButton secondButton;
    public QBStyleButton thirdButton;
    /**
     * Read when a label is created, so it affects only labels added after it changes;
     * addTextAligned sets it for all later labels as well as its own.
     */
    boolean centerAligned = true;
    public boolean showTitleDivider = false;
    /**
     * -1 means unset; any other value becomes the scroll area's minimum height in show().
     */
    public int scrollMinHeight = -1;
    /**
     * onClick resets this to true after every click, so a click listener that sets it false keeps
     * the dialog open for that one click only.
     */
    public boolean dismissOnClick = true;
    boolean reservedFlag1 = false;
    boolean keyDismissEnabled = true;
    // 1: the back key triggers a button on key down, 2: on key up
    int backKeyMode = 2;
    /**
     * When true, back in mode 2 dismisses at once, ahead of backListener, cancelView and the
     * buttons.
     */
    boolean dismissOnBack = false;
    /**
     * Receives every button click after setButtonListener; may be null, in which case clicks only
     * dismiss.
     */
    protected View.OnClickListener clickListener;
    int reservedIndex = -1;
    /**
     * When false, applyContentPadding leaves contentLayout's padding untouched.
     */
    boolean autoPadding = true;
    /**
     * Both this and inputBox point to the field most recently made by addEditText.
     */
    InputBoxView editText;
    public InputBoxView inputBox;
    /**
     * Passed to onClick by back in mode 2 when neither dismissOnBack nor backListener applies,
     * ahead of the buttons.
     */
    View cancelView;
    boolean reservedFlag2 = false;
    /**
     * Container.onLayout reads this to choose vertical centring; initialize sets it from whether a
     * title view was made, and refreshTitle clears it.
     */
    boolean hasTitle = true;
    /**
     * Chooses between equal top and bottom padding and top-only padding in applyContentPadding
     * when there is no title and largePadding is off.
     */
    boolean titlelessPadding = true;
    public boolean largePadding = false;
    /**
     * Set by any back key down that onKeyDown does not handle itself; onKeyUp clears it and
     * dismisses when back comes up outside mode 2.
     */
    private boolean backPending = false;
    /**
     * When true, show() keeps the window unfocusable while it is added and applies immersive
     * system UI flags.
     */
    private boolean fullScreen = false;
    /**
     * 0 means no custom size: the window width then comes from widthScale, and height is left as
     * the window has it.
     */
    private int customWidth;
    private int customHeight;
    BackListener backListener;
    protected Container container;
    private QBFrameLayout contentFrame;
    /**
     * Set only by the four-argument constructor; otherwise it starts at 0, so the first
     * onConfigChange of a dialog built by the long constructor always counts as an orientation
     * change.
     */
    private int lastOrientation;

    /**
     * hasImPanel reaches initialize as isFull and decides whether the window may interact with the
     * soft keyboard; style picks the title layout and titleMinHeight becomes the title's minimum
     * height.
     */
    public AlertDialog(Context context, String text, String button1, int button1Type,
        String button2, int button2Type, String button3, int button3Type, ButtonStyle buttonStyle,
        boolean hasImPanel, byte style, int titleMinHeight) {
        super(context, R.style.MttFuncWindowTheme);
        initialize(text, button1, button1Type, button2, button2Type, button3, button3Type,
            buttonStyle, hasImPanel, style, titleMinHeight);
    }


    /**
     * Two-button dialog: text1 becomes firstButton and text2 secondButton, both of type 3, with no
     * third button. lastOrientation is read first so onConfigChange compares against the
     * orientation at creation.
     */
    public AlertDialog(Context context, String title, String text1, String text2) {
        super(context, R.style.MttFuncWindowTheme);
        lastOrientation = getContext().getResources().getConfiguration().orientation;
        initialize(title, text1, 3, text2, 3, null, 0, ButtonStyle.WHITE_WITHOUT_HEADER, true,
            (byte) 101, -1);
    }

    /**
     * Builds the complete view tree once per dialog: window setup, container, optional title,
     * scroll area with contentLayout, and the button row when any button text is given.
     * requestWindowFeature has to run before setContentView, which Android rejects otherwise.
     */
    protected void initialize(String text, String button1, int button1Type, String button2,
        int button2Type, String button3, int button3Type, ButtonStyle buttonStyle, boolean isFull,
        byte dialogType, int titleMinHeight) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // setAnimated(true) further down replaces this with the alert animation; the later call is
        // the one that counts.
        window.setWindowAnimations(0);

        // With FLAG_ALT_FOCUSABLE_IM cleared the focusable window works with the input method;
        // addEditText clears it too, so a dialog built with isFull false still gets a keyboard for
        // its input field.
        if (isFull) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // ADJUST_PAN moves the window to keep a focused field visible instead of resizing it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        applyWindowStyle();
        // Not cancelable, so Android's default back and outside-touch handling do nothing; the
        // back key is handled by onKeyDown and onKeyUp, and setBackKeyCancelable or setBlocking
        // change these settings.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setAnimated(true);
        this.container = new Container(getContext(), this);
        this.container.setFocusable(false);

        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        para.gravity = Gravity.CENTER_VERTICAL;
        this.container.setLayoutParams(para);
        this.container.applyBackground(ResourceUtils.getDrawable(R.drawable.common_dialog_background));
        contentFrame = new QBFrameLayout(getContext());
        contentFrame.addView(this.container);
        // Short and long screen sides, independent of the current orientation, so the heights
        // below stay the same when the device rotates.
        int mWidth = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        int mHeight = Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        dialogMinHeight = (int) (mWidth * heightScale);
        dialogMaxHeight = (int) (mHeight * heightScale);
        contentMargin = ResourceUtils.getDimensionPixelSize(R.dimen.qb_alert_dialog_content_margin);

        // If setContentView throws, setup still continues; contentFrame then has no layout params,
        // and updateContentHeight skips it.
        try {
            setContentView(contentFrame);
        } catch (Exception e) {

        }

        // A title exists only for non-empty text. Its subclass draws a one-pixel line along the
        // bottom edge whenever showTitleDivider is true at draw time, so setting that flag later
        // shows on the next redraw.
        if (!TextUtils.isEmpty(text)) {
            titleView = new QBTextView(getContext()) {
                private Paint paint = new Paint();
                private int lineColor = ResourceUtils.getColor(R.color.theme_dialog_space_line);

                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);

                    if (showTitleDivider) {
                        paint.setColor(lineColor);
                        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), paint);
                    }
                }
            };
            titleView.setFocusable(false);

            titleView.setMinimumHeight(titleMinHeight);

            titleView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_title_margin),
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_title_content_margin_top),
                ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_title_margin),
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_title_content_margin_bottom));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            titleView.setText(text);
            titleView.setTextColorNormalIds(R.color.theme_dialog_title_text);
            titleView.setTextSize(ResourceUtils
                .getDimensionPixelSize(R.dimen.textsize_T4));

            // Dialog type 102 wraps the title in its own ScrollView of fixed height so a long
            // title scrolls. Of the padding calls in this branch, the last one (dp_20 sides, dp_15
            // top, no bottom) is what stays. refreshTitle handles this wrapper when it removes the
            // title.
            if (dialogType == 102) {
                ScrollView scrollView = new ScrollView(getContext());
                titleView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_content_margin),
                    ResourceUtils.getDimensionPixelSize(R.dimen.qb_alert_dialog_vertical_style_title_margin),
                    ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_content_margin),
                    ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_vertical_style_title_margin));
                titleView.setGravity(Gravity.CENTER);
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.qb_alert_dialog_title_with_verscroller_max_height)));
                int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.dp_20);
                titleView.setPadding(padding, ResourceUtils.getDimensionPixelOffset(R.dimen.dp_15), padding, 0);
                scrollView.addView(titleView);
                this.container.addView(scrollView);
            } else {
                this.container.addView(titleView);
            }
        }
        // Recomputed from the title view, so hasTitle is false exactly when text was empty.
        if (titleView != null) {
            hasTitle = true;
        } else {
            hasTitle = false;
        }

        // FrameLayout params because the parent is a ScrollView; Container.onLayout casts them and
        // changes their gravity.
        contentLayout = new QBLinearLayout(getContext());
        contentLayout.setFocusable(false);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The scroll view comes from the day or night layout chosen by the skin. On any Exception
        // or Error a plain ScrollView is built instead, whose setOverScrollMode swallows whatever
        // the platform throws.
        try {
            if (SkinManager.getInstance().isNightMode()) {
                scrollView = (ScrollView) inflater.inflate(R.layout.dialog_content_scrollview_night, null);
            } else {
                scrollView = (ScrollView) inflater.inflate(R.layout.dialog_content_scrollview_day, null);

            }

        } catch (Exception e) {
            scrollView = new ScrollView(getContext()) {
                @Override
                public void setOverScrollMode(int mode) {
                    try {
                        super.setOverScrollMode(mode);
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            };
        } catch (Error e) {
            scrollView = new ScrollView(getContext()) {
                @Override
                public void setOverScrollMode(int mode) {
                    try {
                        super.setOverScrollMode(mode);
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            };
        }
        scrollView.setFocusable(false);
        // Weight 1 makes the scroll area the only child of the column that takes up spare or
        // missing height, so the title and button row keep their sizes.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        scrollView.addView(contentLayout);
        this.container.addView(scrollView);

        // The button row is made only if at least one text is non-empty. The first button follows
        // a divider, the second is inserted at index 0, the third follows another divider; with
        // all three the row reads second, divider, first, divider, third.
        if (!TextUtils.isEmpty(button1) || !TextUtils.isEmpty(button2)
            || !TextUtils.isEmpty(button3)) {
            buttonLayout = new QBLinearLayout(getContext());
            buttonLayout.setFocusable(false);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paraBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_height));
            paraBtn.gravity = Gravity.BOTTOM;
            buttonLayout.setLayoutParams(paraBtn);
            this.container.addView(buttonLayout);
            buttonLayout.setFocusable(false);

            if (!TextUtils.isEmpty(button1)) {
                firstButton = createButton(button1, button1Type,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
                // The ids let a shared click listener tell the buttons apart through v.getId().
                firstButton.setId(100);
                buttonLayout.addView(createVerticalDivider());
                buttonLayout.addView(firstButton);
            }

            if (!TextUtils.isEmpty(button2)) {
                secondButton = createButton(button2, button2Type,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
                secondButton.setId(101);
                buttonLayout.addView(secondButton, 0);
            }

            if (!TextUtils.isEmpty(button3)) {
                thirdButton = createButton(button3, button3Type,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
                thirdButton.setId(102);
                buttonLayout.addView(createVerticalDivider());
                buttonLayout.addView(thirdButton);
            }
            // Wires each existing button to this dialog with no outside listener yet; clicks then
            // just dismiss.
            setButtonListener(null);
        }
    }

    /**
     * Returns null and adds nothing when contentLayout is null. Without a title the textSize
     * argument is ignored and T4 is used; with one, textSize applies. Alignment follows
     * centerAligned at the time of the call.
     */
    public QBTextView addMessageText(String text, int textColor, int textSize) {
        QBTextView mLabel = null;
        if (contentLayout != null) {
            mLabel = new QBTextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = contentMargin;
            params.rightMargin = contentMargin;
            mLabel.setLayoutParams(params);
            mLabel.setTextColor(textColor);
            if (titleView == null) {
                mLabel.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_T4));
            } else {
                mLabel.setTextSize(textSize);
            }
            if (centerAligned) {
                mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                mLabel.setGravity(Gravity.LEFT);
            }
            mLabel.setText(text);
            appendContentView(mLabel);
        }
        return mLabel;
    }

    /**
     * Centres this label and also leaves centerAligned true for later labels.
     */
    public QBTextView addText(String text) {
        return addTextAligned(text, true);
    }

    /**
     * Stores the alignment for this and all later labels, then adds the text in colour c1 at size
     * T3.
     */
    public QBTextView addTextAligned(String text, boolean centered) {
        centerAligned = centered;
        return addMessageText(text, ResourceUtils.getColor(R.color.theme_common_color_c1),
            ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
    }

    /**
     * Same as addMessageText except that the given size applies whether or not there is a title.
     */
    public QBTextView addStyledText(String text, int textColor, int textSize) {
        QBTextView mLabel = null;
        if (contentLayout != null) {
            mLabel = new QBTextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = contentMargin;
            params.rightMargin = contentMargin;
            mLabel.setLayoutParams(params);
            mLabel.setTextColor(textColor);
            mLabel.setTextSize(textSize);
            if (centerAligned) {
                mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                mLabel.setGravity(Gravity.LEFT);
            }
            mLabel.setText(text);
            appendContentView(mLabel);
        }
        return mLabel;
    }

    /**
     * A label of fixed line height with only left and top margins, unlike the symmetric margins of
     * addMessageText.
     */
    public QBTextView addContentLabel(String text) {
        QBTextView mLabel = new QBTextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height));
        params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_title_left_margin);
        params.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_top_bottom_margin);
        mLabel.setLayoutParams(params);
        mLabel.setText(text);
        mLabel.setTextColorNormalIds(R.color.theme_dialog_content_text);
        mLabel.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_25));
        appendContentView(mLabel);
        return mLabel;
    }

    /**
     * Adds a clickable row of fixed line height holding a centred title and optional subtitle, and
     * returns the row frame, which carries the click listener.
     */
    public View addTwoLineItem(String title, String tip, View.OnClickListener listener) {
        QBFrameLayout contain = new QBFrameLayout(getContext());
        contain.setFocusable(true);
        // This local only holds the row's layout params; the field of the same name is reached
        // through appendContentView.
        LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height));
        contain.setLayoutParams(contentLayout);
        contain.setBackgroundNormalPressIds(UIConstants.NONE, UIConstants.NONE, UIConstants.NONE,
            R.color.theme_dialog_btn_pressed);

        TwoLineTextView item = new TwoLineTextView(getContext());
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        para.gravity = Gravity.CENTER;
        item.setLayoutParams(para);
        contain.addView(item);

        // An empty tip hides the subtitle (GONE), so the title sits alone in the centre.
        if (StringUtils.isEmpty(tip)) {
            item.subTitleView.setVisibility(View.GONE);
        }
        item.titleView.setText(title);
        item.subTitleView.setText(tip);

        item.titleView.setGravity(Gravity.CENTER);
        item.subTitleView.setGravity(Gravity.CENTER);

        item.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        item.setBackgroundNormalPressIds(UIConstants.NONE, R.color.transparent,
            UIConstants.NONE, R.color.theme_dialog_btn_pressed);

        item.titleView.setTextColorNormalIds(R.color.theme_common_color_c1);
        item.subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        item.subTitleView.setTextColorNormalIds(R.color.theme_common_color_c3);

        item.titleView.setIncludeFontPadding(false);
        item.subTitleView.setIncludeFontPadding(false);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        tipParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Gap between title and subtitle.
        tipParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_dialog_twoline_gap);

        item.subTitleView.setLayoutParams(tipParams);
        item.titleView.setLayoutParams(titleParams);
        contain.setOnClickListener(listener);
        appendContentView(contain);
        return contain;
    }

    /**
     * Adds nothing while contentLayout is null; initialize creates it, so that holds only before
     * initialize has run.
     */
    public void appendContentView(View view) {
        if (contentLayout != null) {
            contentLayout.addView(view);
        }
    }

    public QBTextButton addButton(String title, View.OnClickListener listener) {
        return addButtonAt(title, listener, -1);
    }

    /**
     * An index of -1 appends; any other index goes to ViewGroup.addView and has to be within 0 to
     * the current child count.
     */
    public QBTextButton addButtonAt(String title, View.OnClickListener listener, int index) {
        QBTextButton mButton = new QBTextButton(getContext());
        mButton.setOnClickListener(listener);
        mButton.setOnClickListener(listener);
        mButton.setBackgroundNormalPressIds(
            UIConstants.NONE, R.color.transparent,
            UIConstants.NONE, R.color.theme_dialog_btn_pressed);

        mButton.setButtonText(title);
        mButton.setButtonTextColor(R.color.theme_common_color_c1);
        mButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height)));
        mButton.setFocusable(true);
        if (index == -1) {
            appendContentView(mButton);
        } else {
            insertContentView(mButton, index);
        }
        return mButton;

    }

    public QBTextButton addIconButton(String title, final View.OnClickListener listener, Bitmap bitmap) {
        return addIconButtonAt(title, listener, bitmap, -1);
    }

    /**
     * With no bitmap this falls back to a plain addButtonAt row. Otherwise the image's bottom
     * padding is the T4 text height minus the bitmap height, lifting the image to line up with the
     * text: text height 40 and bitmap 32 give 8; a bitmap taller than the text gives a negative
     * value.
     */
    public QBTextButton addIconButtonAt(String title, final View.OnClickListener listener,
                                        Bitmap bitmap, int index) {
        QBTextButton button = null;
        if (null != bitmap) {
            button = new QBTextButton(getContext());
            button.setOnClickListener(listener);
            button.setBackgroundNormalPressIds(
                UIConstants.NONE, UIConstants.NONE,
                UIConstants.NONE, R.color.theme_dialog_btn_pressed);

            button.setButtonText(title);
            button.setButtonTextColor(R.color.theme_common_color_c1);
            button.setLayoutParams(new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height)));

            MaskImageView imgView = new MaskImageView(getContext());
            imgView.setImageBitmap(bitmap);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            imgView.setPadding(0, 0, 0,
                BitmapMasker.getTextHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_T4)) - bitmap.getHeight());
            button.addView(imgView);

            if (index == -1) {
                appendContentView(button);
            } else {
                insertContentView(button, index);
            }
        } else {
            button = addButtonAt(title, listener, index);
        }
        return button;
    }

    /**
     * Inserts at index 0 of the container, above any title; null is ignored. A second call stacks
     * another view on top, and headerView then points to the newest one.
     */
    public void setHeaderView(View view) {
        if (view != null) {
            headerView = view;
            this.container.addView(headerView, 0);
        }
    }

    public void insertContentView(View view, int index) {
        if (null != contentLayout)
            contentLayout.addView(view, index);
    }

    /**
     * Does nothing for a null button, so it is harmless when a button was never made.
     */
    public void styleButton(QBStyleButton button, int type) {
        if (button != null) {
            button.setStyle(type);
            button.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
        }
    }

    public void updateTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stores the listener; the buttons themselves call this dialog's onClick, which forwards to
     * it. Buttons made later by addButtons are not wired until this runs again, so call it after
     * addButtons.
     */
    public void setButtonListener(View.OnClickListener listener) {
        clickListener = listener;
        if (firstButton != null) {
            firstButton.setOnClickListener(this);
        }
        if (secondButton != null) {
            secondButton.setOnClickListener(this);
        }
        if (thirdButton != null) {
            thirdButton.setOnClickListener(this);
        }
    }

    /**
     * Weight 1 with zero-share width params gives the buttons equal parts of the row after the
     * one-pixel dividers.
     */
    public QBStyleButton createButton(String buttonName, int style, int textSize) {
        QBStyleButton mButton = new QBStyleButton(getContext(), style);
        mButton.setTextSize(textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mButton.setLayoutParams(params);
        mButton.setText(buttonName);
        mButton.setFocusable(true);
        return mButton;
    }

    /**
     * A one-pixel line across the full width, used above button rows and between list rows.
     */
    public QBDividerView createDivider() {
        QBDividerView divider = new QBDividerView(getContext());
        divider.setFocusable(false);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundNormalIds(UIConstants.NONE, R.color.theme_dialog_space_line);
        return divider;
    }

    public QBDividerView createVerticalDivider() {
        QBDividerView divider = new QBDividerView(getContext());
        divider.setFocusable(false);
        divider.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        divider.setBackgroundNormalIds(UIConstants.NONE, R.color.theme_dialog_space_line);

        return divider;
    }

    /**
     * Adds a divider and a new button row to the bottom of the container and replaces the
     * buttonLayout, firstButton and secondButton references. With both texts the row reads second,
     * divider, first, because the second button is inserted at index 0. Both use style 3.
     */
    public void addButtons(String leftButton, String rightButton) {
        if (!TextUtils.isEmpty(leftButton) || !TextUtils.isEmpty(rightButton)) {
            divider = createDivider();
            this.container.addView(divider);
            buttonLayout = new QBLinearLayout(getContext());
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_height)));
            this.container.addView(buttonLayout);

            if (!TextUtils.isEmpty(leftButton)) {
                if (!TextUtils.isEmpty(rightButton)) {
                    buttonLayout.addView(createVerticalDivider());
                }
                firstButton = createButton(leftButton, 3,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
                firstButton.setId(100);
                buttonLayout.addView(firstButton);
            }
            if (!TextUtils.isEmpty(rightButton)) {
                secondButton = createButton(rightButton, 3,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
                secondButton.setId(101);
                buttonLayout.addView(secondButton, 0);
            }
        }
    }

    public QBStyleButton getFirstButton() {
        return firstButton;
    }

    public QBStyleButton getSecondButton() {
        return secondButton;
    }

    public void setCancelView(View v) {
        cancelView = v;
    }

    /**
     * The listener runs before dismissal, so it can set dismissOnClick false to keep the dialog
     * open; autoDismiss false keeps it open for every click. Back-key handling also ends here with
     * a button or cancelView, so it dismisses under the same rules.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        if (dismissOnClick && autoDismiss) {
            dismiss();
        }
        dismissOnClick = true;
    }

    /**
     * Mode 1 acts on key down: back triggers the third button if there is one, else the second if
     * it exists, else the first. With no buttons the key falls through, and backPending is set so
     * onKeyUp can dismiss.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backKeyMode == 1 && keyDismissEnabled) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (null != thirdButton) {
                    onClick(thirdButton);
                    return true;
                } else if (null != firstButton && null != secondButton) {
                    onClick(secondButton);
                    return true;
                } else if (null != firstButton && null == secondButton) {
                    onClick(firstButton);
                    return true;
                } else if (null == firstButton && null != secondButton) {
                    onClick(secondButton);
                    return true;
                }
            }
        }

        // Back and menu downs are consumed here; only other keys reach the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backPending = true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            // menu key is consumed
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Mode 2 tries, in order: dismissOnBack, backListener, cancelView, the second button, then the
     * first. If none applies, the key goes to the base class, not to the backPending branch. That
     * branch serves other modes, e.g. mode 1 with no buttons: down sets backPending, up dismisses.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (backKeyMode == 2 && keyDismissEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
            if (dismissOnBack) {
                dismiss();
                return true;
            } else if (backListener != null) {
                backListener.onBack();
                return true;
            } else if (cancelView != null) {
                onClick(cancelView);
                return true;
            } else if (null != firstButton && null != secondButton) {
                onClick(secondButton);
                return true;
            } else if (null != firstButton && null == secondButton) {
                onClick(firstButton);
                return true;
            } else if (null == firstButton && null != secondButton) {
                onClick(secondButton);
                return true;
            }
        } else if (KeyEvent.KEYCODE_BACK == keyCode && backPending && keyDismissEnabled) {
            backPending = false;
            dismiss();
            return true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            // Menu up is consumed like menu down.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setBackKeyMode(int mode) {
        backKeyMode = mode;
    }

    public void setAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
    }

    /**
     * Adds one input field with the given text and makes it the target of editText and inputBox.
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the keyboard open for it whatever isFull was.
     */
    public InputBoxView addEditText(String text) {
        editText = new InputBoxView(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelOffset(R.dimen.addressbar_button_height));
        p.gravity = Gravity.TOP;
        p.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_title_left_margin),
            ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_edittext_top_margin),
            ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_title_left_margin),
            ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_edittext_bottom_margin));
        editText.setLayoutParams(p);
        editText.setInputTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_15));
        editText.setHintColor(ResourceUtils.getColor(R.color.input_hint_text));
        editText.setHintTextSize((float) ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_T3));
        editText.setBackgroundIds(R.drawable.theme_adrbar_inputbox_bkg_normal, 0);
        editText.setInputText(text);
        appendContentView(editText);
        inputBox = editText;
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return editText;
    }

    public void setButtonColors(int first, int second) {
        styleButton(firstButton, first);
        styleButton(secondButton, second);
    }

    /**
     * Takes effect at the next updateContentHeight, i.e. on show() or an orientation change;
     * landscape uses minHeight, portrait maxHeight.
     */
    public void setHeights(int maxHeight, int minHeight) {
        dialogMaxHeight = maxHeight;
        dialogMinHeight = minHeight;
    }

    /**
     * A non-zero width replaces the scaled width in show(); a non-zero height sets the window
     * height there and makes contentFrame fill it.
     */
    public void setCustomSize(int width, int height) {
        customWidth = width;
        customHeight = height;
    }

    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    // Without any content, the title text is shown as the message instead
    private void refreshTitle() {
        if (container == null)
            return;

        if (contentLayout != null && contentLayout.getChildCount() == 0) {
            if (titleView != null) {
                String message = titleView.getText().toString();
                // With dialog type 102 the title's parent is its own ScrollView, so that wrapper,
                // which is the container's child, is what gets removed.
                View titleHolder = titleView.getParent() == container ? titleView : (View) titleView.getParent();
                container.removeView(titleHolder);
                titleView = null;
                hasTitle = false;
                // titleView has just been set to null, so the dialog_min_height size is the one
                // chosen here.
                scrollView.setMinimumHeight(titleView != null ? ResourceUtils
                    .getDimensionPixelSize(R.dimen.dialog_title_min_height) : ResourceUtils
                    .getDimensionPixelSize(R.dimen.dialog_min_height));
                // With titleView now null, addMessageText ignores textsize_16 and uses T4, so the
                // former title text shows as a T4 message in colour a1.
                addMessageText(message, ResourceUtils
                        .getColor(R.color.theme_common_color_a1),
                    ResourceUtils
                        .getDimensionPixelSize(R.dimen.textsize_16));
            }
        }
    }

    public void setTitlelessPadding(boolean padding) {
        titlelessPadding = padding;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    /**
     * Changes the existing params in place; the new height shows at the next layout pass, such as
     * the one show() causes.
     */
    public void setTitleHeight(int height) {
        if (titleView != null) {
            titleView.getLayoutParams().height = height;
        }
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        if (titleView != null)
            titleView.setPadding(left, top, right, bottom);
    }

    /**
     * Only changes Container.onLayout's centring choice; refreshTitle can clear it again.
     */
    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public QBLinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Changes the attribute object in place without setAttributes, so it counts when called before
     * show(), whose window is added with these attributes.
     */
    public void setWindowGravity(int gravity) {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = gravity;
    }

    public void setShowTitleDivider(boolean showTitleDivider) {
        this.showTitleDivider = showTitleDivider;
    }

    public void clearTitlePadding() {
        if (titleView != null) {
            titleView.setPadding(0, 0, 0, 0);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Ignored when no button row exists; addButtons replaces buttonLayout, so call this after it.
     */
    public void setButtonHeight(int height) {
        if (buttonLayout != null) {
            buttonLayout.getLayoutParams().height = height;
        }
    }

    public void setTitleBold(boolean flag) {
        if (titleView != null) {
            TextPaint tp = titleView.getPaint();
            tp.setFakeBoldText(flag);
        }
    }

    /**
     * Dims what is behind the window to half brightness.
     */
    public void applyWindowStyle() {
        Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.dimAmount = 0.5f;
        window.setAttributes(wmlp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setCenterAligned(boolean centered) {
        centerAligned = centered;
    }

    public void setScrollMinHeight(int height) {
        scrollMinHeight = height;
    }

    /**
     * A size of 0 is ignored.
     */
    public void setTitleTextSize(int size) {
        if (titleView != null && size != 0) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Any Throwable from the window is swallowed and the animation stays as it was.
     */
    protected void setAnimated(boolean animated) {
        try {
            if (animated) {
                this.getWindow().setWindowAnimations(R.style.alertdialogAnimation);
            } else {
                this.getWindow().setWindowAnimations(0);
            }
        } catch (Throwable e) {
            // ignore exception
        }
    }

    public void setKeyDismissEnabled(boolean enabled) {
        keyDismissEnabled = enabled;
    }

    public void setDismissOnBack(boolean dismiss) {
        dismissOnBack = dismiss;
    }

    /**
     * Clears the container's padding as well as replacing the dialog background drawable with a
     * flat colour.
     */
    protected void setContainerBackground(int color) {
        container.setPadding(0, 0, 0, 0);
        container.setBackgroundColor(color);
    }

    public QBFrameLayout getContentFrame() {
        return contentFrame;
    }

    /**
     * Each call adds another bar at value 0, as tall as the background drawable's intrinsic
     * height, with equal top and bottom margins; getProgressView reuses a single one.
     */
    public QBProgressBar addProgressBar() {
        QBProgressBar progressBar = new QBProgressBar(getContext());
        Drawable fg = ResourceUtils.getDrawable(R.drawable.theme_progress_fg_normal);
        Drawable bg = ResourceUtils.getDrawable(R.drawable.theme_progress_bkg_normal);
        if (null != bg) {
            bg.setAlpha(ResourceUtils.getAlpha(R.color.theme_common_128_alpha));
        }
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            bg.getIntrinsicHeight());
        p.bottomMargin = p.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_content_checkbox_padding);
        progressBar.setLayoutParams(p);
        progressBar.setProgressDrawables(fg, bg);
        progressBar.setProgressValue(0);
        appendContentView(progressBar);
        return progressBar;
    }

    /**
     * Runs from show(), only when autoPadding is on and the content has at least one child. With a
     * title, fixed top and bottom spaces apply; without one, largePadding (dp_24 each side) wins
     * over titlelessPadding (equal spaces), and otherwise only the top space is set.
     */
    public void applyContentPadding() {
        if (autoPadding && contentLayout != null && contentLayout.getChildCount() > 0) {
            if (titleView != null) {
                contentLayout.setPadding(0, ResourceUtils
                    .getDimensionPixelSize(R.dimen.dialog_content_top_space_height), 0, ResourceUtils
                    .getDimensionPixelSize(R.dimen.dialog_content_bottom_space_height));
            } else {
                if (largePadding) {
                    contentLayout.setPadding(0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_24), 0,
                        ResourceUtils.getDimensionPixelSize(R.dimen.dp_24));
                } else if (titlelessPadding) {
                    contentLayout.setPadding(0, ResourceUtils
                        .getDimensionPixelSize(R.dimen.dialog_content_space_title_null_height), 0, ResourceUtils
                        .getDimensionPixelSize(R.dimen.dialog_content_space_title_null_height));
                } else {
                    contentLayout.setPadding(0, ResourceUtils
                        .getDimensionPixelSize(R.dimen.dialog_content_space_title_null_height), 0, 0);
                }
            }
        }
    }

    /**
     * Hook run after each orientation change; empty here.
     */
    protected void onLayoutRefresh() {
    }

    /**
     * Example: with heights 918 and 1989 the frame is 918 tall in landscape and 1989 in portrait;
     * any non-zero customHeight makes it fill the window instead. Skipped when the frame has no
     * layout params.
     */
    private void updateContentHeight() {
        if (contentFrame != null && contentFrame.getLayoutParams() != null) {
            if (DeviceUtils.isLandscape()) {
                contentFrame.getLayoutParams().height = dialogMinHeight;
            } else {
                contentFrame.getLayoutParams().height = dialogMaxHeight;
            }
            if (customHeight != 0) {
                contentFrame.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onConfigChange() {
        super.onConfigChange();

        // Only an orientation change recomputes the height; other configuration changes stop after
        // the base class.
        if (getContext().getResources().getConfiguration().orientation != lastOrientation) {
            lastOrientation = getContext().getResources().getConfiguration().orientation;
            updateContentHeight();
            onLayoutRefresh();
        }
    }

    @Override
    public void show() {
        // The window stays unfocusable while it is added and regains focus right after
        // super.show(). The immersive flags need API level 19 or higher.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (DeviceUtils.getSdkVersion() >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        // Order matters: padding is applied before refreshTitle, so a dialog with a title and no
        // content gets no automatic padding for the message refreshTitle creates.
        updateContentHeight();
        applyContentPadding();
        refreshTitle();
        if (scrollMinHeight != -1) {
            scrollView.setMinimumHeight(scrollMinHeight);
        }
        // Width and height are written into the attribute object before super.show(), which adds
        // the window with them. Example: short side 1080 and scale 0.84 give 907 pixels.
        int w = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        if (customWidth == 0) {
            getWindow().getAttributes().width = (int) (w * widthScale);
        } else {
            getWindow().getAttributes().width = customWidth;
        }
        if (customHeight != 0) {
            getWindow().getAttributes().height = customHeight;
        }
        super.show();
        if (fullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    // The common dialog's parts: message, list rows and the button listener (ids 100/101/102).

    public boolean useCustomContent = false;
    /**
     * Checked with dismissOnClick in onClick; false keeps the dialog open after every click.
     */
    private boolean autoDismiss = true;
    /**
     * When true, addItem puts a divider before each new row if contentLayout already has children.
     */
    private boolean autoAddDivider = true;
    /**
     * Used only by updateContentLayout, together with contentHeight, where -1 means unset.
     */
    private boolean contentHeightFixed = false;
    private int contentHeight = -1;
    /**
     * Created by the first setMessage; setStyledMessage points it at a new label.
     */
    private QBTextView messageView;
    /**
     * The row marked by setSelectedItem, cleared when another is chosen.
     */
    private View selectedItem;
    /**
     * Created lazily by getProgressView.
     */
    private QBProgressBar progressView;






    /**
     * This and the next two methods are aliases; each replaces the single stored listener.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }

    public void setClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }

    /** False keeps the dialog open after a button click. */
    public void setAutoDismiss(boolean auto) {
        autoDismiss = auto;
    }

    /** False: neither the back key nor a cancel closes the dialog. */
    public void setBackKeyCancelable(boolean cancelable) {
        setKeyDismissEnabled(cancelable);
        setCancelable(cancelable);
    }

    /** A blocking dialog can be closed only by its buttons. */
    public void setBlocking(boolean blocking) {
        // Example: setBlocking(true) clears keyDismissEnabled, so back down only sets backPending
        // and back up passes to the base class, which does nothing since the dialog is not
        // cancelable.
        setBackKeyCancelable(!blocking);
        setCanceledOnTouchOutside(!blocking);
    }

    /**
     * The first call adds a centred label, with null shown as empty text; later calls only change
     * that label's text.
     */
    public void setMessage(CharSequence message) {
        if (messageView == null) {
            messageView = addText(message == null ? "" : message.toString());
        } else {
            messageView.setText(message);
        }
    }

    public void setMessage(String message) {
        setMessage((CharSequence) message);
    }

    /** The body text, centred when centered is set. */
    public void setMessage(String message, boolean centered) {
        setMessage((CharSequence) message);
        if (centered && messageView != null) {
            // CENTER also centres the text vertically within the label.
            messageView.setGravity(android.view.Gravity.CENTER);
        }
    }

    /** The dialog's body text. */
    public void setContent(String message) {
        setMessage(message);
    }

    /**
     * The message must be set before show(), since show() applies padding based on the content
     * then present.
     */
    public void showMessage(String message) {
        setMessage(message);
        show();
    }

    /** The message in its own colour and size. */
    public void setStyledMessage(String text, int color, float size) {
        // Each call adds a new label; an earlier message label stays in the content.
        messageView = addStyledText(text, color, (int) size);
    }

    /** A line in the warning colour and size under the message. */
    public void setWarningText(String text, int color, float size) {
        // messageView is left as it was, so setMessage and setContentStyle still act on the main
        // message.
        addStyledText(text, color, (int) size);
    }

    public void setTitleTextColor(int color) {
        setTitleColor(color);
    }

    public QBTextView addTextView(String text) {
        return addText(text);
    }

    /**
     * The positive button is firstButton, which appears to the right of the second in the row
     * because the second is inserted at index 0.
     */
    public QBStyleButton getPositiveButton() {
        return firstButton;
    }

    public QBStyleButton getNegativeButton() {
        return secondButton;
    }

    /**
     * A null text or missing button leaves that button as it is.
     */
    public void setButtonTexts(String positive, String negative) {
        if (firstButton != null && positive != null) {
            firstButton.setText(positive);
        }
        if (secondButton != null && negative != null) {
            secondButton.setText(negative);
        }
    }

    /** Marks the button (0 positive, 1 negative) as the default: it takes the focus. */
    public void setDefaultButton(int index) {
        // Any index other than 0 or 1 selects the third button; a missing button is ignored.
        View b = index == 0 ? firstButton : index == 1 ? secondButton : thirdButton;
        if (b != null) {
            b.setFocusable(true);
            b.requestFocus();
        }
    }

    public QBLinearLayout getContentContainer() {
        return contentLayout;
    }

    /**
     * The column inside contentFrame, not the frame itself.
     */
    public View getRootLayout() {
        return container;
    }

    /**
     * Puts the view in the header slot above the title, not into contentLayout; this one-argument
     * form is a separate overload of the Dialog method taking layout params.
     */
    public void addContentView(View view) {
        setHeaderView(view);
    }

    public void addHeaderView(View view) {
        setHeaderView(view);
    }

    /**
     * Appends after any existing content instead of replacing it, and sets useCustomContent.
     */
    public void setCustomView(View view) {
        useCustomContent = true;
        appendContentView(view);
    }

    public void addContent(View view) {
        appendContentView(view);
    }

    /**
     * Acts only on the label made by setMessage or setStyledMessage.
     */
    public void setContentStyle(int textColor, int textSize) {
        if (messageView != null) {
            messageView.setTextColor(textColor);
            messageView.setTextSize(textSize);
        }
    }

    public QBProgressBar getProgressView() {
        if (progressView == null) {
            progressView = addProgressBar();
        }
        return progressView;
    }

    /**
     * Affects only the third button; it changes nothing when the dialog has fewer buttons.
     */
    public void setShowCloseButton(boolean show) {
        if (thirdButton != null) {
            thirdButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setAutoAddDivider(boolean add) {
        autoAddDivider = add;
    }

    public void setContentHeightFixed(boolean fixed) {
        contentHeightFixed = fixed;
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        if (contentLayout != null) {
            contentLayout.setPadding(left, top, right, bottom);
        }
    }

    public void setContentGravity(int gravity) {
        if (contentLayout != null) {
            contentLayout.setGravity(gravity);
        }
    }

    /** Gives the scrolling area the fixed content height as its least height; a list's rows make it taller. */
    public void updateContentLayout() {
        // show() does not call this, so callers run it after setting both values; a
        // scrollMinHeight set for show() then replaces this minimum.
        if (contentHeightFixed && contentHeight > 0 && scrollView != null) {
            scrollView.setMinimumHeight(contentHeight);
        }
    }

    public QBIconTextButton addItem(String text, View.OnClickListener listener) {
        return addItem(text, listener, null);
    }

    /** A list row with an optional image before its text; rows are divided when autoAddDivider. */
    public QBIconTextButton addItem(String text, View.OnClickListener listener, Bitmap image) {
        // Any existing child counts, so the first row after a message gets a divider while the
        // first row of an empty list does not.
        if (autoAddDivider && contentLayout != null && contentLayout.getChildCount() > 0) {
            appendContentView(createDivider());
        }
        QBIconTextButton item = new QBIconTextButton(getContext());
        item.textView.setText(text);
        item.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
        if (image != null) {
            item.imageView.setImageBitmap(image);
        } else {
            item.imageView.setVisibility(View.GONE);
        }
        // Text starts at the left edge and is centred vertically in the fixed-height row.
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height)));
        item.setOnClickListener(listener);
        appendContentView(item);
        return item;
    }

    public View addItemWithSubText(String text, String subText, View.OnClickListener listener) {
        return addTwoLineItem(text, subText, listener);
    }

    /** Shows the row as the selected one (and clears the one before). */
    public void setSelectedItem(View item) {
        // Example: selecting row A then row B unselects A first; passing null just clears the
        // current one.
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        if (item != null) {
            item.setSelected(true);
        }
    }
}
