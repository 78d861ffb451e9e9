/*
 * Builds its whole view in code from the launching intent's extras: one selectable text and one
 * button in a padded vertical layout. The qrtype extra picks the Wi-Fi form, which formats ssid,
 * encryption and password into a string resource, or the plain form, which shows qrcontent. The
 * button's action follows the same choice through the final locals its listener captures.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * Shows what a QR code holds when it is no web address: the text, with a button that copies it;
 * or a Wi-Fi network (name, security, password), with a button that copies the password and opens
 * the system's Wi-Fi settings.
 */
public class NormalResultActivity extends Activity {
	TextView contentView;
	Button actionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes before building any
		// view.
		if (extras == null) {
			finish();
			return;
		}
		final boolean wifi = extras.getSerializable("qrtype") == QrcodeType.WIFI;
		final String content = String.valueOf(extras.getCharSequence("qrcontent"));
		// String.valueOf turns an absent extra into the text "null", e.g. a Wi-Fi code with no
		// password shows and copies "null".
		final String password = String.valueOf(extras.getCharSequence("password"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = ResourceUtils.dp2px(16);
		layout.setPadding(pad, pad, pad, pad);
		contentView = new TextView(this);
		contentView.setTextIsSelectable(true);
		contentView.setText(wifi ? getString(R.string.qrcode_wifi_info, extras.getCharSequence("ssid"),
				extras.getCharSequence("encryption"), password) : content);
		layout.addView(contentView);
		actionButton = new Button(this);
		actionButton.setText(wifi ? R.string.qrcode_wifi_connect : R.string.qrcode_copy);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Wi-Fi copies only the password and then opens the system settings; text copies
				// the whole content and confirms with a toast.
				clipboard.setPrimaryClip(ClipData.newPlainText("qrcode", wifi ? password : content));
				if (wifi) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				} else {
					Toast.makeText(NormalResultActivity.this, R.string.qrcode_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout.addView(actionButton);
		setContentView(layout);
	}
}
