package com.tencent.mtt.external.novel.base.chapter;

import android.content.Context;

import com.tencent.mtt.external.novel.base.data.NovelSettings;

import java.io.File;

/**
 * The state one novel module (app type 0 novel, 1 zone) shares between its pages: where its books
 * are kept and its settings.
 */
public class NovelContext {
	public final int appType;
	/** Prefix of the module's statistics and traces. */
	public final String statTag;
	public final NovelStorage storage;
	public final NovelSettings settings;

	public NovelContext(Context context, int appType) {
		this.appType = appType;
		this.statTag = appType == 1 ? "novel_zone" : "novel";
		this.storage = new NovelStorage(new File(context.getFilesDir(), appType == 1 ? "novel_zone" : "novel"));
		this.settings = new NovelSettings(context, appType);
	}
}
