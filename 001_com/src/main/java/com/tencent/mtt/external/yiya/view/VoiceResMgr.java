package com.tencent.mtt.external.yiya.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.voice.VoiceDialog;
import com.tencent.mtt.browser.voice.ShowConfig;
import com.tencent.mtt.external.yiya.inhost.IYiyaEntry;

/**
 * The voice assistant's texts, loaded once by initRes and read by the module's views.
 */
public class VoiceResMgr implements IYiyaEntry {
	private static VoiceResMgr instance;

	private final SparseArray<String> texts = new SparseArray<String>();

	public static synchronized VoiceResMgr getInstance() {
		if (instance == null) {
			instance = new VoiceResMgr();
		}
		return instance;
	}

	@Override
	public synchronized void initRes(int[] resIds) {
		for (int id : resIds) {
			if (texts.get(id) == null) {
				texts.put(id, ResourceUtils.getString(id));
			}
		}
	}

	/** The text of the id, loaded now if initRes did not. */
	public synchronized String getString(int id) {
		String text = texts.get(id);
		if (text == null) {
			text = ResourceUtils.getString(id);
			texts.put(id, text);
		}
		return text;
	}

	@Override
	public VoiceDialog getVoiceDialog(int feedType) {
		return null;
	}

	@Override
	public Dialog show(Activity activity, int feedType, ShowConfig config, int feedAction) {
		return null;
	}
}
