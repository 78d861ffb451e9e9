package com.tencent.mtt.external.qrcode.inhost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mttkankan.R;

/**
 * Reads the QR code of an image (a long-pressed web image, or a scanned frame) and opens what it
 * holds: a web address in the browser, a Wi-Fi network or other text in NormalResultActivity.
 */
public class QrCodeProxy {
	static final String JAR_NAME = "com.tencent.mtt.qrcode.jar";
	static final String DECODER_CLASS = "com.tencent.mtt.external.qrcode.ZxingUtils";

	private static final ModuleLoader<IQRCodeExtension> decoderLoader = new ModuleLoader<IQRCodeExtension>(JAR_NAME,
			DECODER_CLASS, null, null);

	/** The decoder of the QR-code module, or null when it cannot be loaded. */
	public static IQRCodeExtension getDecoder() {
		synchronized (decoderLoader) {
			return decoderLoader.createInstance();
		}
	}

	/** The text of the bitmap's QR code, or null. */
	public static String decode(IQRCodeExtension decoder, Bitmap bitmap) {
		Bitmap b = decoder == null ? null : decoder.igetAvaiableDimenBitmap(bitmap);
		if (b == null) {
			return null;
		}
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return decoder.idecode(pixels, b.getWidth(), b.getHeight());
	}

	/** Decodes on a background thread, then opens the result (or tells that there is none). */
	public static void decodeImage(final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				final String text = decode(getDecoder(), bitmap);
				BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						openResult(AppContext.getContext(), text);
					}
				});
			}
		});
	}

	/** Opens the decoded text; a null text shows a notice that no code was found. */
	public static void openResult(Context context, String text) {
		if (text == null) {
			Toast.makeText(context, R.string.qrcode_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(resultIntent(context, text));
	}

	/** The intent that shows the text: the browser for a web address, else the result page. */
	static Intent resultIntent(Context context, String text) {
		Intent intent;
		if (UrlUtils2.isWebUrl(text)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
			intent.setClass(context, MainActivity.class);
		} else {
			intent = new Intent(context, NormalResultActivity.class);
			Bundle bundle = new Bundle();
			QrWifiInfo wifi = UrlUtils2.parseWifiInfo(text);
			bundle.putSerializable("qrtype", wifi != null ? QrcodeType.WIFI : QrcodeType.TEXT);
			bundle.putCharSequence("qrcontent", text);
			if (wifi != null) {
				bundle.putCharSequence("ssid", wifi.ssid);
				bundle.putCharSequence("password", wifi.password);
				bundle.putCharSequence("encryption", wifi.encryption);
				bundle.putBoolean("hidden", wifi.hidden);
			}
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
