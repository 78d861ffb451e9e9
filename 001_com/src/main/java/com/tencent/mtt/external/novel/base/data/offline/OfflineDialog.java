package com.tencent.mtt.external.novel.base.data.offline;

/** The offline reading of a web book: download of its pages for reading without network. */
public class OfflineDialog {
	/** Hears the offline download of books. */
	public interface OfflineListener {
		void onOfflineDialogShow(String url, int offlineScrollY, OfflineDialog dialog);

		void onOfflineLoaingViewState(String url, boolean shown);

		/** The offline state of a book changed. */
		void onOfflineRefresh(String bookId);

		void onOfflineUnsupport(String url, boolean detect);
	}
}
