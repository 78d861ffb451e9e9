package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.common.imagecache.data.request.ImageRequest;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

/**
 * The feeds image: FeedsImageView with its image kept or dropped as the list shows the card,
 * rounded corners, a press mask, and text labels drawn over the image (a top-right tag, a corner
 * label, or a whole-view label).
 */
public class FeedsImageView2 extends FeedsImageView {
	/** Label at the top right corner. */
	public static final byte LABEL_TOP_RIGHT = 1;
	/** Label at the bottom left corner (corner label styles 32 and 33, 33 shown). */
	public static final byte LABEL_CORNER = 2;

	private static int nightAlpha = 255;

	/**
	 * The top-right tag's settings.
	 */
	public static class TopRightIcon {
		public int iconMargin = 0;

		public void setIconMargin(int margin) {
			iconMargin = margin;
		}
	}

	public static class ResourceManager {
		public final TopRightIcon topRightIcon = new TopRightIcon();
	}

	public final ResourceManager mQBImageViewResourceManager = new ResourceManager();

	private final boolean round;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint maskPaint = new Paint();
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	private String imageUrl = null;
	private String statKey = null;
	private int statIndex = 0;
	private boolean active = true;
	private boolean paused = false;
	private boolean attached = true;
	private boolean fadeEnabled = true;
	private boolean borderEnabled = false;
	private boolean pressMaskEnabled = false;
	private String pressMaskName = null;
	private float cornerRadius = 0;
	private byte cornerType = 0;
	private byte scaleMode = 0;
	private byte imageType = 0;
	private byte state = 0;
	private float aspectRatio = 0;
	private boolean needTopRightIcon = false;
	private String topRightText = null;
	private int topRightPadding = 0;
	private int topRightMargin = 0;
	private String cornerLabel = null;
	private String labelText = null;
	private int labelPosition = 0;
	private long timerStart = 0;
	private boolean animating = false;
	protected boolean mImageLoaded = false;

	public FeedsImageView2(Context context) {
		this(context, false);
	}

	/**
	 * round draws the image as a circle, as for icons and avatars.
	 */
	public FeedsImageView2(Context context, boolean round) {
		super(context);
		this.round = round;
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(context.getResources().getDisplayMetrics().density * 10);
		labelBgPaint.setColor(0x99000000);
		maskPaint.setColor(0x33000000);
	}

	/**
	 * Night mode dims the images of every feeds image view.
	 */
	public static void onSkinChanged() {
		nightAlpha = BrowserSettingHelper.getInstance().isNightMode() ? 102 : 255;
		updateAlpha();
	}

	@Override
	public void onImageLoaded(String uri, Bitmap bitmap) {
		super.onImageLoaded(uri, bitmap);
		setImageDrawable(createDrawable(null, bitmap));
		mImageLoaded = true;
	}

	/**
	 * The drawable shown for a loaded picture; subclasses draw on it.
	 */
	public Drawable loadDrawable(ImageRequest request, Bitmap src) {
		return new BitmapDrawable(getResources(), src);
	}

	public Drawable createDrawable(Object request, Object src) {
		return loadDrawable((ImageRequest) request, (Bitmap) src);
	}

	/**
	 * The picture is dropped.
	 */
	public void clearBitmap(ImageRequest request) {
		mImageLoaded = false;
	}

	@Override
	public void onImageLoadFailed(String uri, Throwable error) {
		super.onImageLoadFailed(uri, error);
		mImageLoaded = false;
	}

	public void load(String url, String key, int index) {
		imageUrl = url;
		statKey = key;
		statIndex = index;
		if (active && attached && !paused)
			super.load(url, key, index);
	}

	public void loadImage(String url, Object key, Object index) {
		load(url, key == null ? null : String.valueOf(key), index instanceof Integer ? (Integer) index : 0);
	}

	public void setImageUrl(String url, Object key, Object index) {
		loadImage(url, key, index);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** Loads the kept url again. */
	public void refresh() {
		super.load(imageUrl, statKey, statIndex);
	}

	public void reloadImage() {
		refresh();
	}

	public void activate() {
		active = true;
		if (imageUrl != null)
			refresh();
	}

	public void deactivate() {
		active = false;
		stopAnim();
	}

	public void attachImage() {
		attached = true;
		if (imageUrl != null)
			refresh();
	}

	public void detachImage() {
		attached = false;
		super.load(null, statKey, statIndex);
	}

	public void pauseLoad() {
		paused = true;
	}

	public void resumeLoad() {
		paused = false;
		if (active && attached && imageUrl != null)
			refresh();
	}

	public void stopLoading() {
		paused = true;
		stopAnim();
	}

	/** Drops the image but keeps the url, so it can be loaded again. */
	public void releaseImage() {
		stopAnim();
		clearBitmap(null);
		super.load(null, statKey, statIndex);
	}

	public void recycleImage() {
		releaseImage();
	}

	/** Forgets the url and the labels. */
	public void recycle() {
		releaseImage();
		imageUrl = null;
		labelText = null;
		cornerLabel = null;
		topRightText = null;
		state = 0;
	}

	public void release() {
		recycle();
	}

	public void resetState() {
		animating = false;
		state = 0;
		invalidate();
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Shows the animated form of the image (a GIF at url) in place of the still one.
	 */
	public void playAnimation(String url) {
		if (TextUtils.isEmpty(url))
			return;
		animating = true;
		super.load(url, statKey, statIndex);
	}

	/**
	 * Marks when the image was shown, for the exposure time.
	 */
	public void startTimer() {
		timerStart = System.currentTimeMillis();
	}

	public long getShownTime() {
		return timerStart == 0 ? 0 : System.currentTimeMillis() - timerStart;
	}

	/**
	 * State 1 normal, 2 playing, 4 finished.
	 */
	public void setState(byte state) {
		this.state = state;
		invalidate();
	}

	public byte getState() {
		return state;
	}

	public void dispatchCommand(byte command, Object arg) {
		setAttribute(command, arg);
	}

	/**
	 * Attribute 16 is the cover text, 17 the cover info, 18 clears them.
	 */
	public void setAttribute(byte attribute, Object value) {
		if (attribute == 18)
			labelText = null;
		else
			labelText = value == null ? null : String.valueOf(value);
		invalidate();
	}

	public void setOverlay(byte type, Object value) {
		setAttribute(type, value);
	}

	public void setAspectRatio(float ratio) {
		aspectRatio = ratio;
		requestLayout();
	}

	public void setBorderEnabled(boolean enabled) {
		borderEnabled = enabled;
		invalidate();
	}

	/**
	 * The view's content: an image url (http...) is loaded, with color as its stat key; other text
	 * is drawn as a label over the whole view, on the given colour (#rrggbb), at position 0 center,
	 * else bottom.
	 */
	public void setContent(String content, String color, int position) {
		if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
			labelText = null;
			load(content, color, position);
			return;
		}
		labelText = content;
		labelPosition = position;
		if (!TextUtils.isEmpty(color)) {
			try {
				labelBgPaint.setColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
			}
		}
		invalidate();
	}

	/**
	 * Style 33 shows the label at the bottom left, 32 hides it.
	 */
	public void setCornerLabel(byte style, String text) {
		cornerLabel = style == 33 ? text : null;
		invalidate();
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setRadius(float radius) {
		setCornerRadius(radius);
	}

	public void setCornerType(byte type) {
		cornerType = type;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		super.setFadeEnabled(enabled);
	}

	public void setImageType(byte type) {
		imageType = type;
	}

	public void setScaleMode(byte mode) {
		scaleMode = mode;
	}

	public void setNeedTopRightIcon(boolean need) {
		needTopRightIcon = need;
		invalidate();
	}

	public void setNeedtopRightIcon(boolean need, String text, int padding, int topMargin) {
		needTopRightIcon = need;
		topRightText = text;
		topRightPadding = padding;
		topRightMargin = topMargin;
		invalidate();
	}

	public void setPressMaskEnabled(boolean enabled) {
		pressMaskEnabled = enabled;
	}

	public void setPressedMaskEnabled(boolean enabled) {
		setPressMaskEnabled(enabled);
	}

	/**
	 * The skin colour name of the press mask; naming one turns the mask on.
	 */
	public void setPressMaskName(String name) {
		pressMaskName = name;
		pressMaskEnabled = true;
	}

	public void setPressedMaskName(String name) {
		setPressMaskName(name);
	}

	public void setMaskColor(String name) {
		setPressMaskName(name);
	}

	public void setMaskColorName(String name) {
		setPressMaskName(name);
	}

	public void setPressedMaskColor(String name) {
		setPressMaskName(name);
	}

	public void setPressedMaskColorName(String name) {
		setPressMaskName(name);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (aspectRatio > 0 && getMeasuredWidth() > 0)
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (pressMaskEnabled)
			invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = round ? Math.min(getWidth(), getHeight()) / 2f : cornerRadius;
		int save = canvas.save();
		if (radius > 0) {
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
		if (nightAlpha < 255)
			canvas.drawColor(Color.argb(255 - nightAlpha, 0, 0, 0));
		if (pressMaskEnabled && isPressed())
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
		canvas.restoreToCount(save);

		float pad = labelPaint.getTextSize() / 3;
		if (!TextUtils.isEmpty(labelText)) {
			float w = labelPaint.measureText(labelText) + pad * 2;
			float h = labelPaint.getTextSize() + pad * 2;
			float left = labelPosition == 0 ? (getWidth() - w) / 2 : 0;
			float top = labelPosition == 0 ? (getHeight() - h) / 2 : getHeight() - h;
			canvas.drawRect(left, top, left + w, top + h, labelBgPaint);
			canvas.drawText(labelText, left + pad, top + pad + labelPaint.getTextSize() * 0.85f, labelPaint);
		}
		if (!TextUtils.isEmpty(cornerLabel)) {
			float w = labelPaint.measureText(cornerLabel) + pad * 2;
			float h = labelPaint.getTextSize() + pad * 2;
			canvas.drawRect(0, getHeight() - h, w, getHeight(), labelBgPaint);
			canvas.drawText(cornerLabel, pad, getHeight() - pad - labelPaint.getTextSize() * 0.15f, labelPaint);
		}
		if (needTopRightIcon && !TextUtils.isEmpty(topRightText)) {
			float p = topRightPadding > 0 ? topRightPadding : pad;
			float w = labelPaint.measureText(topRightText) + p * 2;
			float h = labelPaint.getTextSize() + pad * 2;
			float right = getWidth() - mQBImageViewResourceManager.topRightIcon.iconMargin;
			float top = topRightMargin;
			canvas.drawRect(right - w, top, right, top + h, labelBgPaint);
			canvas.drawText(topRightText, right - w + p, top + pad + labelPaint.getTextSize() * 0.85f, labelPaint);
		}
		if (borderEnabled) {
			labelBgPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, labelBgPaint);
			labelBgPaint.setStyle(Paint.Style.FILL);
		}
	}
}
