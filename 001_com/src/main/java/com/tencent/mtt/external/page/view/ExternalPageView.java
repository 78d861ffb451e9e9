package com.tencent.mtt.external.page.view;

/**
 * A page of a plug-in part shown in a tab window; it is told when the browser comes to the front
 * and leaves it.
 */
public interface ExternalPageView {
	void active();

	void deactivate();
}
