/*
 * Base for search panels: a vertical layout whose top child is a full-width search input bar. When
 * the background-image setting is on and the image loads, it paints a slice of that image behind
 * itself. The slice is chosen as if the image covered the screen from the top, so the panel lines
 * up with the area above it. Otherwise a plain background color is used. Panel data and the action
 * listener come from the host, or null without one.
 */
package com.tencent.mtt.search.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.bar.navbar.input.InputBar;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.search.res.SearchRes;
import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.ui.input.SearchInputView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public abstract class SearchBaseView extends QBLinearLayout implements Handler.Callback, InputBar.ActionListener, InputBar.EditListener, SearchPanel {

    public SearchHost host;
    public Context context;
    public SearchInputView searchInput;
    private Rect viewRect = new Rect();
    private Rect srcRect = new Rect();
    private Paint bitmapPaint = new Paint();
    Paint borderPaint = new Paint();
    private Bitmap background = null;
    private int maskColor = ResourceUtils.getColor(SearchRes.ColorIds.DEFAULT_COLOR);

    public SearchBaseView(Context context, SearchHost host) {
        super(context);
        setOrientation(QBLinearLayout.VERTICAL);

        this.context = context;
        this.host = host;

        setClickable(true);

        // The input is added first so it becomes the top child of the vertical layout.
        initSearchInput();
        initBackground();
    }

    private void initSearchInput() {
        searchInput = new SearchInputView(context);
        searchInput.setEditListener(this);
        searchInput.setActionListener(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(SearchRes.DimenIds.SEARCH_BAR_HEIGHT));
        searchInput.setLayoutParams(param);
        this.addView(searchInput);
    }

    private void initBackground() {
        if (BrowserSettingHelper.getInstance().useBgImage) {
            background = ResourceUtils.getBitmap(SearchRes.DrawableIds.BACKGROUND);
            if (background == null) {
                setBackgroundIds(0, SearchRes.ColorIds.DEFAULT_BACKGROUND);
            } else {
                // Layouts skip onDraw by default; this turns it on so the bitmap is painted.
                setWillNotDraw(false);
            }
        } else {
            setBackgroundIds(0, SearchRes.ColorIds.DEFAULT_BACKGROUND);
        }
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        return true;
    }

    @Override
    public SuggestManager getSearchData() {
        return host == null ? null : host.getSearchData();
    }

    @Override
    public SearchActionListener getActionListener() {
        return host == null ? null : host.getActionListener();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SearchInputView getSearchInput() {
        return searchInput;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            QbActivityBase ct = FunctionWindowManager.getInstance().getCurrentActivity();
            int statusHeight = ct != null && ct.isStatusbarTinted() ? DeviceUtils.getStatusBarHeight() : 0;

            int offset = ScreenUtils.getTopOffset() + statusHeight;
            int originalWidth = DeviceUtils.getScreenWidth();
            int originalHeight = offset + getHeight();
            // Cover scaling: the larger ratio makes the image fill both the screen width and the
            // height from the screen top to the panel bottom. Example: a 1080 wide screen over a
            // 540 wide image gives 2.0, and a height of 1800 over 1200 gives 1.5, so scale is 2.0.
            float scale = Math.max((float) originalWidth / background.getWidth(), (float) originalHeight / background.getHeight());

            canvas.save();
            canvas.clipRect(0, 0, originalWidth, originalHeight);

            // Source rows start at offset divided by scale, so with offset 200 and scale 2.0 the
            // slice begins at bitmap row 100, past the part behind the status bar and top area.
            srcRect.set(0, (int) (offset / scale), (int) (getWidth() / scale), (int) (((float) (offset + getHeight())) / scale));
            viewRect.set(0, 0, getWidth(), 0 + getHeight());
            BitmapMasker.draw(canvas, bitmapPaint, srcRect, viewRect, background, false);

            // A rectangle in the mask color is drawn over the image across the whole view.
            borderPaint.setColor(maskColor);
            try {
                canvas.drawRect(viewRect, borderPaint);
            } catch (Exception exp) {

            }
            canvas.restore();
        }
    }


}
