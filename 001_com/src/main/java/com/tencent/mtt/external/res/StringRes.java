/*
 * Holds sixty-one string resource ids from R under their R names, for callers that read them
 * through Resources or Context getString. Several pairs look alike but point at different R
 * entries, such as epubAlreadyDownloaded here and novel_epub_already_downloaded in
 * resources.StringRes, so editing one text leaves the other unchanged.
 */
package com.tencent.mtt.external.res;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class StringRes {
	public static final int after_read_close_button = com.tencent.mttkankan.R.string.after_read_close_button;
	public static final int after_read_finished_title = com.tencent.mttkankan.R.string.after_read_finished_title;
	public static final int after_read_store_button = com.tencent.mttkankan.R.string.after_read_store_button;
	public static final int after_read_unfinished_title = com.tencent.mttkankan.R.string.after_read_unfinished_title;
	/**
	 * cancel, dialogCancel and wenxue_sync_prompt_cancel are three separate ids, so each label
	 * changes on its own in res.
	 */
	public static final int cancel = com.tencent.mttkankan.R.string.cancel;
	public static final int default_from_where = com.tencent.mttkankan.R.string.default_from_where;
	public static final int delete_books_done = com.tencent.mttkankan.R.string.delete_books_done;
	public static final int delete_books_sync_warning = com.tencent.mttkankan.R.string.delete_books_sync_warning;
	public static final int dialogCancel = com.tencent.mttkankan.R.string.dialogCancel;
	public static final int dialogConfirm = com.tencent.mttkankan.R.string.dialogConfirm;
	/**
	 * The epub messages here have counterparts with novel_ prefixes in resources.StringRes. Those
	 * are distinct R entries, so a text change must be made in each entry that callers read.
	 */
	public static final int epubAlreadyDownloaded = com.tencent.mttkankan.R.string.epubAlreadyDownloaded;
	public static final int epubFileBroken = com.tencent.mttkankan.R.string.epubFileBroken;
	public static final int epubKeyFailed = com.tencent.mttkankan.R.string.epubKeyFailed;
	public static final int free_writing_title = com.tencent.mttkankan.R.string.free_writing_title;
	public static final int localEpubFileBroken = com.tencent.mttkankan.R.string.localEpubFileBroken;
	public static final int no_network = com.tencent.mttkankan.R.string.no_network;
	/**
	 * The four novel_chpdiv ids are separate string entries. Each must exist in res, or R lacks
	 * the field and this class fails to compile.
	 */
	public static final int novel_chpdiv_cache_missing = com.tencent.mttkankan.R.string.novel_chpdiv_cache_missing;
	public static final int novel_chpdiv_cache_null = com.tencent.mttkankan.R.string.novel_chpdiv_cache_null;
	public static final int novel_chpdiv_empty_chapter = com.tencent.mttkankan.R.string.novel_chpdiv_empty_chapter;
	public static final int novel_chpdiv_reader_failed = com.tencent.mttkankan.R.string.novel_chpdiv_reader_failed;
	public static final int novel_page_title = com.tencent.mttkankan.R.string.novel_page_title;
	public static final int novel_scan_title = com.tencent.mttkankan.R.string.novel_scan_title;
	public static final int novel_shelf = com.tencent.mttkankan.R.string.novel_shelf;
	/**
	 * novel_store_url and post_info_default_url are string resources too. Their values come from
	 * the res string table and can differ per locale or configuration, like any other string.
	 */
	public static final int novel_store_url = com.tencent.mttkankan.R.string.novel_store_url;
	/**
	 * novel_update_count and wenxue_synced_count are R.string ids, not R.plurals. They are
	 * therefore read with getString, not getQuantityString, and have no per-quantity forms.
	 */
	public static final int novel_update_count = com.tencent.mttkankan.R.string.novel_update_count;
	public static final int post_info_default_url = com.tencent.mttkankan.R.string.post_info_default_url;
	/**
	 * purchaseEntryKey is a string id, while IntegerRes.purchaseEntryValue in this package is an
	 * R.integer id, read with getInteger rather than getString.
	 */
	public static final int purchaseEntryKey = com.tencent.mttkankan.R.string.purchaseEntryKey;
	public static final int question_mark = com.tencent.mttkankan.R.string.question_mark;
	/**
	 * saveImage, saveImageFailed, saveImageSuccess and viewImage parallel the novel_ image ids in
	 * resources.StringRes, but they are separate R entries.
	 */
	public static final int saveImage = com.tencent.mttkankan.R.string.saveImage;
	public static final int saveImageFailed = com.tencent.mttkankan.R.string.saveImageFailed;
	public static final int saveImageSuccess = com.tencent.mttkankan.R.string.saveImageSuccess;
	/**
	 * sdcardNotAvailable and resources.StringRes.sdcard_not_available are two different R entries
	 * under two names.
	 */
	public static final int sdcardNotAvailable = com.tencent.mttkankan.R.string.sdcardNotAvailable;
	public static final int shareBusy = com.tencent.mttkankan.R.string.shareBusy;
	/**
	 * shareCompletedFormat is a string id like its neighbours. Whether it takes format arguments
	 * depends on the text in res, which this class does not see.
	 */
	public static final int shareCompletedFormat = com.tencent.mttkankan.R.string.shareCompletedFormat;
	public static final int shareConfirmMessage = com.tencent.mttkankan.R.string.shareConfirmMessage;
	public static final int shareDefaultTip = com.tencent.mttkankan.R.string.shareDefaultTip;
	public static final int shareFailedText = com.tencent.mttkankan.R.string.shareFailedText;
	public static final int shareFinished = com.tencent.mttkankan.R.string.shareFinished;
	public static final int shareFinishedFailed = com.tencent.mttkankan.R.string.shareFinishedFailed;
	public static final int shareInProgress = com.tencent.mttkankan.R.string.shareInProgress;
	public static final int shareNoData = com.tencent.mttkankan.R.string.shareNoData;
	public static final int shareNotSupported = com.tencent.mttkankan.R.string.shareNotSupported;
	public static final int shareSentText = com.tencent.mttkankan.R.string.shareSentText;
	public static final int shareStatusAborted = com.tencent.mttkankan.R.string.shareStatusAborted;
	public static final int shareStatusFailed = com.tencent.mttkankan.R.string.shareStatusFailed;
	public static final int shareTargetDefault = com.tencent.mttkankan.R.string.shareTargetDefault;
	/**
	 * shareTargetType2, shareTargetType4 and shareTargetType5 are independent ids next to
	 * shareTargetDefault. No lookup by number exists here, so callers pick the field directly.
	 */
	public static final int shareTargetType2 = com.tencent.mttkankan.R.string.shareTargetType2;
	public static final int shareTargetType4 = com.tencent.mttkankan.R.string.shareTargetType4;
	public static final int shareTargetType5 = com.tencent.mttkankan.R.string.shareTargetType5;
	public static final int share_local_books_unsupported = com.tencent.mttkankan.R.string.share_local_books_unsupported;
	public static final int share_too_many_books = com.tencent.mttkankan.R.string.share_too_many_books;
	public static final int shelf_menu_confirm = com.tencent.mttkankan.R.string.shelf_menu_confirm;
	public static final int shelf_menu_delete_online = com.tencent.mttkankan.R.string.shelf_menu_delete_online;
	public static final int shelf_menu_reload = com.tencent.mttkankan.R.string.shelf_menu_reload;
	public static final int shelf_share_title = com.tencent.mttkankan.R.string.shelf_share_title;
	public static final int viewImage = com.tencent.mttkankan.R.string.viewImage;
	/**
	 * Each of the four wenxue_sync_prompt ids must exist as a string resource, or R lacks the
	 * field and this class fails to compile.
	 */
	public static final int wenxue_sync_prompt_cancel = com.tencent.mttkankan.R.string.wenxue_sync_prompt_cancel;
	public static final int wenxue_sync_prompt_confirm = com.tencent.mttkankan.R.string.wenxue_sync_prompt_confirm;
	public static final int wenxue_sync_prompt_message = com.tencent.mttkankan.R.string.wenxue_sync_prompt_message;
	public static final int wenxue_sync_prompt_title = com.tencent.mttkankan.R.string.wenxue_sync_prompt_title;
	/**
	 * A new id is added by declaring the string in res first, so that R gains the field, and then
	 * copying it here under the name callers use.
	 */
	public static final int wenxue_synced_count = com.tencent.mttkankan.R.string.wenxue_synced_count;
}
