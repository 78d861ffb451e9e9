package com.tencent.mtt.external.novel.base.chapter;

import java.util.concurrent.ConcurrentHashMap;

/** The browser windows that show a book of the module: window id to book id and title. */
public class NovelWindowRecord {
	public final ConcurrentHashMap<Integer, String> windowBooks = new ConcurrentHashMap<Integer, String>();
	public final ConcurrentHashMap<Integer, String> windowTitles = new ConcurrentHashMap<Integer, String>();
}
