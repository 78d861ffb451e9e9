package com.tencent.mtt.external.yiya.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.ui.dialog.voice.VoiceDialog;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.voice.ShowConfig;
import com.tencent.mtt.external.yiya.inhost.IYiyaEntry;
import com.tencent.mttkankan.R;

/**
 * The small voice dialogs, one per feed type: the dialog listens for one request and opens it in
 * the browser, a web address as it is and other words as a search.
 */
public class VoiceDialogManager implements IYiyaEntry {
	private final SparseArray<VoiceDialog> dialogs = new SparseArray<VoiceDialog>();

	@Override
	public void initRes(int[] resIds) {
		VoiceResMgr.getInstance().initRes(resIds);
	}

	@Override
	public VoiceDialog getVoiceDialog(int feedType) {
		return dialogs.get(feedType);
	}

	/** Shows the dialog of the feed type over the activity; null without an activity. */
	@Override
	public Dialog show(Activity activity, int feedType, ShowConfig config, int feedAction) {
		if (activity == null) {
			return null;
		}
		VoiceDialog old = dialogs.get(feedType);
		if (old != null && old.isShowing()) {
			old.dismiss();
		}
		final VoiceDialog dialog = new VoiceDialog(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		final TextView prompt = new TextView(activity);
		prompt.setGravity(Gravity.CENTER);
		content.addView(prompt);
		Button speak = new Button(activity);
		speak.setText(VoiceResMgr.getInstance().getString(R.string.yiya_speak));
		content.addView(speak);
		dialog.setContentView(content);
		final Context context = activity;
		final VoiceInput input = new VoiceInput(new VoiceInput.Listener() {
			@Override
			public void onHeard(String words) {
				if (words == null) {
					prompt.setText(VoiceResMgr.getInstance().getString(R.string.yiya_not_heard));
				} else {
					dialog.dismiss();
					openRequest(context, words);
				}
			}
		});
		View.OnClickListener listen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt.setText(VoiceResMgr.getInstance().getString(
						input.listen(context) ? R.string.yiya_listening : R.string.yiya_unavailable));
			}
		};
		speak.setOnClickListener(listen);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface d) {
				input.stop();
			}
		});
		dialogs.put(feedType, dialog);
		dialog.show();
		listen.onClick(speak);
		return dialog;
	}

	/** The address the words open: a web address as it is, other words as a search. */
	static String toUrl(String words) {
		String text = words.trim();
		if (UrlUtils2.isWebUrl(text)) {
			return text;
		}
		SearchEngineManager engines = SearchEngineManager.getInstance();
		return engines.getSearchUrl(engines.getCurrentEngine()) + SearchEngineManager.encodeKeyword(text);
	}

	/** Opens the words in the browser's main window. */
	static void openRequest(Context context, String words) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toUrl(words)));
		intent.setClass(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
