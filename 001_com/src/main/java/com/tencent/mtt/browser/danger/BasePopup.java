package com.tencent.mtt.browser.danger;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * A tip bar that floats over the bottom of the page: a row holding the tip text, to which
 * subclasses add their buttons. It remembers the page address and source it was made for.
 */
public abstract class BasePopup extends PopupWindow {
	protected final Context context;
	/** The activity it was shown over, when made with one. */
	public final Activity activity;
	protected int source;
	protected String url;
	protected final LinearLayout container;
	protected final TextView tipTextView;

	public BasePopup(Context context, int source, String url) {
		super(context);
		this.context = context;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.source = source;
		this.url = url;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		tipTextView = new TextView(context);
		tipTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tipTextView.setPadding(pad, pad, pad, pad);
		setContentView(container);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshSkin();
	}

	/** What the user's action on the tip means: the subclass decides (close, suspend, ...). */
	public abstract void handleTipAction(int reason);

	public String getUrl() {
		return url;
	}

	/** Shows the bar at the bottom of the anchor's window; false when it cannot be shown. */
	public boolean show(View anchor) {
		if (anchor == null || anchor.getWindowToken() == null) {
			return false;
		}
		try {
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void showAt(View anchor) {
		show(anchor);
	}

	/** Brings the content up to date; subclasses fill in their texts. */
	public void refreshContent() {
	}

	public void refresh() {
		refreshContent();
		if (isShowing()) {
			update();
		}
	}

	public void clearText() {
		tipTextView.setText("");
	}

	/** Applies the current skin's tip colours. */
	public void refreshSkin() {
		container.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.safety_tip_bg_color)));
		tipTextView.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_item_text));
	}
}
