package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.tencent.common.imagecache.imagepipeline.provider.BitmapProvider;
import com.tencent.mtt.base.download.DownloadTask;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.request.TaskObserverAdapter;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

/**
 * An image view that shows the picture of a URL: from its BitmapProvider when it has one, else
 * fetched in the background (the view keeps showing what it had until the picture arrives).
 */
public class AsyncImageView extends QBImageView {
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	private String url;
	private BitmapProvider bitmapProvider;
	private boolean fadeEnabled = true;
	private boolean imageLoadEnabled = true;
	private boolean roundCorner = false;
	private float cornerRadius = 0;
	private int maskColorId = 0;
	private DownloadTask task;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, boolean useSkin) {
		super(context, useSkin);
	}

	public void setBitmapProvider(BitmapProvider provider) {
		bitmapProvider = provider;
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public String getUrl() {
		return url;
	}

	/** Shows the picture of the URL (null clears the request). */
	public void setUrl(final String url) {
		this.url = url;
		if (task != null) {
			TaskManager.getInstance().removeTask(task);
			task = null;
		}
		if (url == null || !imageLoadEnabled) {
			return;
		}
		if (bitmapProvider != null) {
			Bitmap b = bitmapProvider.getBitmap(url, url);
			if (b != null) {
				setImageBitmap(b);
				return;
			}
		}
		task = new DownloadTask(url, new TaskObserverAdapter() {
			@Override
			public void onTaskCompleted(Task t) {
				byte[] data = ((DownloadTask) t).getData();
				final Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				sMain.post(new Runnable() {
					public void run() {
						if (!url.equals(AsyncImageView.this.url)) {
							return;
						}
						if (b != null) {
							onImageLoaded(url, b);
						} else {
							onImageLoadFailed(url, new java.io.IOException("not an image"));
						}
					}
				});
			}

			@Override
			public void onTaskFailed(Task t) {
				sMain.post(new Runnable() {
					public void run() {
						if (url.equals(AsyncImageView.this.url)) {
							onImageLoadFailed(url, new java.io.IOException("download failed"));
						}
					}
				});
			}
		});
		TaskManager.getInstance().addTask(task);
	}

	/** Whether a tap may load the picture by hand while pictures are off. */
	protected boolean loadEnabled = true;

	/** Builds the view's own parts; subclasses add theirs. */
	protected void initView() {
	}

	/** The drawable shown for a fetched picture (request may be null). */
	public android.graphics.drawable.Drawable loadDrawable(com.tencent.common.imagecache.data.request.ImageRequest request,
			Bitmap src) {
		return src == null ? null : new android.graphics.drawable.BitmapDrawable(getResources(), src);
	}

	public android.graphics.drawable.Drawable createDrawable(Object request, Object bitmap) {
		return loadDrawable((com.tencent.common.imagecache.data.request.ImageRequest) request, (Bitmap) bitmap);
	}

	/** The picture of the request is dropped (the view shows nothing until the next one). */
	public void clearBitmap(com.tencent.common.imagecache.data.request.ImageRequest request) {
		setImageDrawable(null);
	}

	/** The URL's picture arrived: it is shown (faded in). */
	public void onImageLoaded(String uri, Bitmap bitmap) {
		setImageDrawable(createDrawable(null, bitmap));
		if (fadeEnabled) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(200).start();
		}
	}

	/** The URL's picture could not be fetched or read; the placeholder stays. */
	public void onImageLoadFailed(String uri, Throwable error) {
	}

	/** True while pictures are off (no-image mode): they load only when asked for (loadUrl). */
	public boolean needsManualLoad() {
		return !imageLoadEnabled;
	}

	/** Loads the URL's picture now, also while pictures are off. */
	public void loadUrl(String url) {
		boolean enabled = imageLoadEnabled;
		imageLoadEnabled = true;
		try {
			setUrl(url);
		} finally {
			imageLoadEnabled = enabled;
		}
	}

	/** Stops fetching the picture. */
	public void cancelLoad() {
		if (task != null) {
			TaskManager.getInstance().removeTask(task);
			task = null;
		}
	}

	/** The view is reused for another item of a list: its fetch stops. */
	public void onRecycled() {
		cancelLoad();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** While disabled (no-image mode), setUrl fetches nothing and the placeholder stays. */
	public void setImageLoadEnabled(boolean enabled) {
		imageLoadEnabled = enabled;
	}

	/** The picture shown until the URL's picture arrives. */
	public void setPlaceholderId(int drawableId) {
		setImageDrawable(drawableId == 0 ? null : getResources().getDrawable(drawableId, null));
	}

	public void setRoundCornerEnabled(boolean enabled) {
		roundCorner = enabled;
	}

	public void setCornerRadius(float radiusDp) {
		cornerRadius = radiusDp * getResources().getDisplayMetrics().density;
	}

	public void setImageMaskColorId(int colorId) {
		maskColorId = colorId;
	}

	/** The standard look: pictures fill the view, cut to its bounds. */
	public void applyDefaultStyle() {
		setScaleType(ScaleType.CENTER_CROP);
		setClipToOutline(true);
	}

	/** Applies the corner and mask settings made before. */
	public void applyStyle() {
		if (roundCorner && cornerRadius > 0) {
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
				}
			});
			setClipToOutline(true);
		}
		if (maskColorId != 0) {
			setColorFilter(ResourceUtils.getColor(maskColorId), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
	}
}
