package com.tencent.mtt.base.ui.dialog.voice;

import android.content.Context;

import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mttkankan.R;

/** The dialog voice input shows in (the VoiceDialog theme). */
public class VoiceDialog extends BaseDialog {
	public VoiceDialog(Context context) {
		super(context, R.style.VoiceDialog);
	}
}
