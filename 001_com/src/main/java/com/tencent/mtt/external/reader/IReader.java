package com.tencent.mtt.external.reader;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * A reader engine driven by action ids (for example 36: split the text file of the Bundle's
 * "FilePath" into chapters, each handed to the listener as event 28). doAction returns 0 when the
 * engine took the action, else a negative code.
 */
public interface IReader {
	int doAction(int actionId, Object args, Object result);

	void setListener(IReaderCallbackListener listener);

	void setLibsPath(String libsPath, String dataPath);

	void setActivity(Activity activity);

	void setRootView(FrameLayout rootView);

	/** Ends the engine's work and frees what it holds. */
	void toFinish();
}
