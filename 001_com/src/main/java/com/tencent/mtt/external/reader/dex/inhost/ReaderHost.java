package com.tencent.mtt.external.reader.dex.inhost;

import android.content.Intent;
import android.view.View;

/** What the reader part asks of the window it is shown in. */
public interface ReaderHost
{
	void goBack();

	void finishWithResult(int resultCode, Intent data);

	/** Turns the screen to the other orientation. */
	void rotate();

	void setOrientation(int orientation);

	void hideStatusBar();

	void showStatusBar();

	/** The view shown over the reader (showView), else the reader's own. */
	View getCurrentView();

	/** Shows a view (the outline) in place of the reader. */
	void showView(View view);

	/** Back to the reader from a view shown by showView. */
	void restoreView();
}
