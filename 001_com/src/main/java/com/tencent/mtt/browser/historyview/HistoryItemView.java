/*
 * Builds one row of a history or bookmark list: an icon, a TitleUrlView stacking title over URL,
 * and, when showAction is set at construction, a button on the right. bind() stores the item and
 * fills the row from it: loadIcon() picks a bitmap for the URL, the title view gets the title and
 * a shortened URL, and updateActionButton() sets the button for the item's inFastLink flag. The
 * button's click handler reads the stored item when clicked. If the item is already a fast link it
 * opens its URL; otherwise it tries to add it and, on success, switches the button to its open
 * state.
 */
package com.tencent.mtt.browser.historyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.FastLinkManager;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.engine.BitmapManager;
import com.tencent.mtt.browser.homepage.icon.HomeIconManager;
import com.tencent.mtt.browser.homepage.icon.IconRequest;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.navbar.ThumbnailCache;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.read.inhost.ReadUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class HistoryItemView extends QBLinearLayout {
	/**
	 * Last item passed to bind(), possibly null; the click listener reads it at click time, so a
	 * reused row acts on whatever was bound last.
	 */
	BookmarkItem item;
	Context context;
	QBImageView iconView;
	TitleUrlView titleView;
	/**
	 * Fixed at construction; when false actionButton is never created and stays null, so every use
	 * of the button is guarded by this flag.
	 */
	boolean showAction;
	ClickableView actionButton;
	public HistoryItemView(Context context, boolean showAction) {
		super(context);
		this.context = context;
		this.showAction = showAction;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(
			R.dimen.list_item_view_two_line_height)));
		setOrientation(HORIZONTAL);
		setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_view_left_padding), 0,
				ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding), 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(false);
		setLongClickable(false);
		initViews();
	}
	void initViews()
	{
		this.iconView = new QBImageView(this.context);
		// Night mode is read only here, when the views are built, and halves the icon's opacity.
		if(BrowserSettingHelper.getInstance().isNightMode())
			ViewAlphaUtils.setAlpha(this.iconView,0.5f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(
			R.dimen.bm_his_list_item_view_icon_length),ResourceUtils.getDimensionPixelSize(
			R.dimen.bm_his_list_item_view_icon_length));
		layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_icon_right_margin);
		this.iconView.setLayoutParams(layoutParams);
		// The icon's layout box and the drawn image size come from two different dimensions, so
		// the image can be smaller than the space it sits in.
		this.iconView.setImageSize(ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_icon_length),
				ResourceUtils.getDimensionPixelSize(R.dimen.bm_his_list_item_icon_length));
		addView(this.iconView);
		this.titleView = new TitleUrlView(this.context);
		if (this.showAction) {
			// TitleUrlView's constructor already set a weighted LinearLayout.LayoutParams on
			// itself, so this cast holds and the margin is changed on that same object before
			// addView.
			layoutParams=(LinearLayout.LayoutParams)this.titleView.getLayoutParams();
			layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding);
		}
		addView(this.titleView);
		if(this.showAction) {
			this.actionButton = new ClickableView(this.context);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(
				R.dimen.bookmark_addto_fastlink_item_width), ResourceUtils.getDimensionPixelSize(
				R.dimen.bookmark_addto_fastlink_item_height));
			this.actionButton.setLayoutParams(buttonLayoutParams);
			this.actionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (HistoryItemView.this.item != null) {
						if (HistoryItemView.this.item.inFastLink){
							// An empty URL opens nothing.
							if (!TextUtils.isEmpty(HistoryItemView.this.item.url))
								new OpenRequest(HistoryItemView.this.item.url).setFrom(33).setOpenType((byte)2).setExtras((Bundle) 
									null).dispatch();
						}
						else if (FastLinkManager.getInstance().addFastLink(HistoryItemView.this.item.url,
								HistoryItemView.this.item.title, false, true, true)) {
							// The local flag and button label change only when addFastLink reports
							// success; on failure the button stays in its add state.
							HistoryItemView.this.item.inFastLink = true;
							HistoryItemView.this.updateActionButton(HistoryItemView.this.item.inFastLink);
						}
					}
				}
			});
			addView(this.actionButton);
		}
	}
	/**
	 * Reader page URLs and reader channel URLs each get a fixed icon from HomeIconManager. Any
	 * other URL tries ThumbnailCache first, then BitmapManager. If nothing is found, the default
	 * resource bitmap is used, tinted with a mask colour when maskIcons is on.
	 */
	void loadIcon(String url){
		Bitmap bitmap=null;
		if (ReadUtils.isReadUrl(url)){
			IconRequest iconRequest=new IconRequest();
			iconRequest.iconId=87051;
			bitmap = HomeIconManager.getInstance().getIcon(iconRequest);}
		else if (ReadUtils.isReadChannelUrl(url)){
			IconRequest iconRequest = new IconRequest();
			iconRequest.iconId=13872;
			bitmap = HomeIconManager.getInstance().getIcon(iconRequest);}
		else{
			bitmap = ThumbnailCache.getInstance().getBitmap(url);
			if (bitmap == null){
				bitmap = BitmapManager.getInstance().getBitmap(url);
				// A BitmapManager bitmap that BitmapUtils.isTransparent judges transparent
				// (argument 25) is dropped, so the default icon is shown instead.
				if ((bitmap != null) && (BitmapUtils.isTransparent(bitmap, 25)))
					bitmap = null;
			}
		}
		if (bitmap != null)
			this.iconView.setImageBitmap(bitmap);
		else{
			// fall back to the default icon
			if (BrowserSettingHelper.getInstance().maskIcons){
				bitmap = null;
				try{
					// If masking runs out of memory the error is reported and bitmap stays null,
					// so the icon view keeps whatever image it already had.
					bitmap = BitmapMasker.mask(ResourceUtils.getBitmap(37037562),ResourceUtils.getColor(R.color.bm_his_item_icon_mask_color));}
				catch (OutOfMemoryError error){
					CrashReporter.getInstance().report(error);
				}
			}
			else
				bitmap = ResourceUtils.getBitmap(37037562);
			if (bitmap != null){
				iconView.setImageBitmap(bitmap);
			}
		}
	}
	/**
	 * Callers pass the item's inFastLink flag: true shows the open label, false the
	 * add-to-fast-link label; without an action button this does nothing.
	 */
	void updateActionButton(boolean downloaded){
		if (this.showAction){
			if (downloaded){
				this.actionButton.setStyle(8);
				this.actionButton.setText(ResourceUtils.getString(R.string.bookmark_open));
			}
			else{
				this.actionButton.setStyle(10);
				this.actionButton.setText(ResourceUtils.getString(R.string.bookmark_addto_fastlink));
			}
		}
	}
	/**
	 * Returns the result of UrlUtils.deletePrefix unless that is empty, in which case the URL
	 * passed in is returned unchanged.
	 */
	String getDisplayUrl(String url){
		String deletePrefix = UrlUtils.deletePrefix(url);
		if (!TextUtils.isEmpty(deletePrefix))
			url = deletePrefix;
        return url;
	}
	/**
	 * A null item is stored but the views keep their previous content, and the button's click then
	 * does nothing. A null or empty title or URL is shown as an empty string.
	 */
	public void bind(BookmarkItem item){
		this.item = item;
		if (this.item != null) {
			loadIcon(this.item.url);
			this.titleView.setTitle(TextUtils.isEmpty(item.title) ? "" : this.item.title);
			this.titleView.setUrl(TextUtils.isEmpty(item.url) ? "" : getDisplayUrl(this.item.url));
			updateActionButton(this.item.inFastLink);
		}
	}
}
