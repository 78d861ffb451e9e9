package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.mtt.base.ui.dialog.voice.VoiceDialog;
import com.tencent.mtt.browser.voice.ShowConfig;
import com.tencent.mttkankan.R;

/**
 * An entry object of the voice-assistant module (com.tencent.mtt.yiya.jar): its resource manager
 * (VoiceResMgr, which takes initRes) and its dialog manager (VoiceDialogManager, which shows the
 * small voice dialogs, one per feed type).
 */
public interface IYiyaEntry {
	/** The module's native library folder: none, the app's own folder serves. */
	String strYiyaSoPath = null;

	/** The texts the module shows, loaded by initRes. */
	int[] voiceResIDs = { R.string.yiya_no_net_tips_print, R.string.yiya_assistant_no_net_tips_print,
			R.string.yiya_listening, R.string.yiya_not_heard, R.string.yiya_unavailable };

	void initRes(int[] resIds);

	/** The dialog of the feed type, or null when none was made. */
	VoiceDialog getVoiceDialog(int feedType);

	Dialog show(Activity activity, int feedType, ShowConfig config, int feedAction);
}
