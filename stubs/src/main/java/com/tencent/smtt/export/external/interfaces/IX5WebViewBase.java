package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Stand-in for the web engine SDK's base web view interface: only its hit-test result, which the
 * stand-in fills from android.webkit.WebView.HitTestResult.
 */
public interface IX5WebViewBase {

	class HitTestResult {
		public static final int UNKNOWN_TYPE = 0;
		public static final int ANCHOR_TYPE = 1;
		public static final int PHONE_TYPE = 2;
		public static final int GEO_TYPE = 3;
		public static final int EMAIL_TYPE = 4;
		public static final int IMAGE_TYPE = 5;
		public static final int IMAGE_ANCHOR_TYPE = 6;
		public static final int SRC_ANCHOR_TYPE = 7;
		public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
		public static final int EDIT_TEXT_TYPE = 9;

		public static class AnchorData {
			public String mAnchorTitle;
			public String mAnchorUrl;
		}

		public static class ImageData {
			public String mPicUrl;
			public Bitmap mBmp;

			public Bitmap getBitmap() {
				return mBmp;
			}
		}

		public static class ImageAnchorData {
			public String mAHref;
			public String mPicUrl;
			public Bitmap mBmp;

			public Bitmap getBitmap() {
				return mBmp;
			}
		}

		private final int type;
		private final String extra;
		private final Object data;
		private final Point point;
		private final boolean singlePress;

		public HitTestResult(int type, String extra, Object data, Point point, boolean singlePress) {
			this.type = type;
			this.extra = extra;
			this.data = data;
			this.point = point;
			this.singlePress = singlePress;
		}

		/** From a platform hit test (its types have the same numbers). */
		public static HitTestResult from(android.webkit.WebView.HitTestResult r, Point point) {
			if (r == null) {
				return new HitTestResult(UNKNOWN_TYPE, null, null, point, false);
			}
			int type = r.getType();
			String extra = r.getExtra();
			Object data = null;
			if (type == SRC_ANCHOR_TYPE || type == ANCHOR_TYPE) {
				AnchorData a = new AnchorData();
				a.mAnchorUrl = extra;
				a.mAnchorTitle = extra;
				data = a;
			} else if (type == IMAGE_TYPE) {
				ImageData d = new ImageData();
				d.mPicUrl = extra;
				d.mBmp = pageImage(extra);
				data = d;
			} else if (type == SRC_IMAGE_ANCHOR_TYPE || type == IMAGE_ANCHOR_TYPE) {
				ImageAnchorData d = new ImageAnchorData();
				d.mPicUrl = extra;
				d.mAHref = extra;
				d.mBmp = pageImage(extra);
				data = d;
			}
			return new HitTestResult(type, extra, data, point, false);
		}

		/**
		 * The decoded picture the engine holds for an image of the page; the platform view keeps
		 * none, so it is fetched again from its address (at most a few seconds); null if it fails.
		 */
		static Bitmap pageImage(final String url) {
			if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
				return null;
			}
			synchronized (HitTestResult.class) {
				if (url.equals(lastImageUrl) && lastImage != null && !lastImage.isRecycled()) {
					return lastImage;
				}
			}
			final Bitmap[] image = new Bitmap[1];
			Thread fetch = new Thread("page-image") {
				@Override
				public void run() {
					try {
						java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
						c.setConnectTimeout(3000);
						c.setReadTimeout(3000);
						try (java.io.InputStream in = c.getInputStream()) {
							image[0] = android.graphics.BitmapFactory.decodeStream(in);
						} finally {
							c.disconnect();
						}
					} catch (Exception e) {
						// the page shows no picture there
					}
				}
			};
			fetch.start();
			try {
				fetch.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (HitTestResult.class) {
				lastImageUrl = url;
				lastImage = image[0];
			}
			return image[0];
		}

		/** The last picture fetched (one long press asks for it more than once). */
		private static String lastImageUrl;
		private static Bitmap lastImage;

		public int getType() {
			return type;
		}

		public String getExtra() {
			return extra;
		}

		public Object getData() {
			return data;
		}

		public Point getHitTestPoint() {
			return point;
		}

		public boolean isFromSinglePress() {
			return singlePress;
		}
	}
}
