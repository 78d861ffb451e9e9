/*
 * Builds a dialog whose one text shows the engine core in use and its version, with the default
 * user agent on the next line; pressing its button closes it.
 */
package com.tencent.mtt.browser.x5.ui;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mttkankan.R;

/** Tells which web engine draws the pages: its name, version and user agent. */
public class X5InfoDialog extends AlertDialog {
	public X5InfoDialog(Context context) {
		super(context, null, ResourceUtils.getString(R.string.ok), null);
		BrowserEngine3 engine = BrowserEngine3.getInstance();
		addText(engine.getUsingCore() + " " + engine.getCoreVersion() + "\n" + UserAgentUtils2.getDefaultUserAgent());
		// The button press only dismisses the dialog and reports nothing back to a caller.
		setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
