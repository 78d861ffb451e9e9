package com.tencent.mtt.browser.window;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mttkankan.R;

/**
 * Asks once whether the volume keys should turn pages, on the first volume key press of a page
 * that can turn pages. The answer goes to the page's listener as button 100 (yes) or 101 (no).
 */
public class VolumeKeyTipHelper {
	static final String KEY_ASKED = "key_volume_key_tip_asked";
	private static VolumeKeyTipHelper sInstance;

	public static synchronized VolumeKeyTipHelper getInstance() {
		if (sInstance == null)
			sInstance = new VolumeKeyTipHelper();
		return sInstance;
	}

	/** True when the key was taken to ask; false lets the volume change as usual. */
	public boolean handleKeyEvent(KeyEvent event, boolean canTurnPage, final View.OnClickListener listener) {
		if (!canTurnPage || event.getAction() != KeyEvent.ACTION_DOWN
				|| AppSettings.getInstance().getBoolean(KEY_ASKED, false))
			return false;
		AppSettings.getInstance().setBoolean(KEY_ASKED, true);
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(ResourceUtils.getString(R.string.volume_turn_page_title));
		builder.setMessage(ResourceUtils.getString(R.string.volume_turn_page_hint));
		builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
		builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
		final AlertDialog dialog = builder.create();
		if (dialog == null)
			return false;
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.show();
		return true;
	}
}
