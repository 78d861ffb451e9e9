package com.tencent.mtt.external.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.extension.ICaptureActivityImpl;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;
import com.tencent.mtt.external.qrcode.inhost.QrCodeProxy;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.InputStream;

/**
 * The scanner of the QR-code module. The camera is a device that is not driven here: the frame it
 * would give is read from a picture file, the bundle's "frame_path" or else <files>/qrcode/frame.png,
 * each time the scanner resumes. The title bar's right button picks a picture from the gallery
 * instead. A code found is opened (QrCodeProxy) and the scanner closes; otherwise a hint shows.
 */
public class CaptureActivityImpl implements ICaptureActivityImpl {
	static final int REQUEST_PICK_IMAGE = 1;

	private final CaptureActivity activity;
	private final ZxingUtils decoder = new ZxingUtils();
	private Bundle bundle;
	private volatile boolean destroyed;

	public CaptureActivityImpl(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void IOnCreate() {
		activity.mTopRightButton.setText(R.string.qrcode_pick_image);
	}

	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public void IOnStart() {
	}

	@Override
	public void IOnResume() {
		File frame = getFrameFile();
		if (frame.isFile()) {
			decodeAsync(BitmapFactory.decodeFile(frame.getAbsolutePath()));
		} else {
			showResult(null);
		}
	}

	/** The picture file that stands in for the camera's frame. */
	File getFrameFile() {
		String path = bundle == null ? null : bundle.getString("frame_path");
		return path != null ? new File(path) : new File(new File(activity.getFilesDir(), "qrcode"), "frame.png");
	}

	@Override
	public void IOnPause() {
	}

	@Override
	public void IOnDestroy() {
		destroyed = true;
	}

	@Override
	public boolean IOnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.closeZxing();
			return true;
		}
		return false;
	}

	@Override
	public void IOnActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || intent == null
				|| intent.getData() == null) {
			return;
		}
		final Uri uri = intent.getData();
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				Bitmap bitmap = null;
				try {
					InputStream in = activity.getContentResolver().openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
				}
				decodeNow(bitmap);
			}
		});
	}

	@Override
	public void setQrcodeDes(String description) {
		activity.title.setText(description);
	}

	@Override
	public void setPID(String pid) {
	}

	@Override
	public void onTopRightButtonClick() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		activity.startActivityForResult(pick, REQUEST_PICK_IMAGE);
	}

	/** The torch is part of the camera device: only the button's state changes. */
	@Override
	public void onLightControlClick() {
		activity.lightControl.setSelected(!activity.lightControl.isSelected());
	}

	private void decodeAsync(final Bitmap bitmap) {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				decodeNow(bitmap);
			}
		});
	}

	private void decodeNow(Bitmap bitmap) {
		final String text = bitmap == null ? null : QrCodeProxy.decode(decoder, bitmap);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					showResult(text);
				}
			}
		});
	}

	void showResult(String text) {
		if (text == null) {
			activity.lock_scan_error_text.setText(R.string.qrcode_no_frame);
			activity.lock_scan_error_hint.setVisibility(View.VISIBLE);
			return;
		}
		activity.lock_scan_error_hint.setVisibility(View.GONE);
		activity.mHasResult = true;
		QrCodeProxy.openResult(activity, text);
		activity.finish();
	}
}
