/*
 * Lazily opens the writable feeds database on the first getInstance and wraps it in one
 * FeedsItemBeanDao, also registered under FeedsItemBean in an AsyncSession; reset, called from
 * FeedsDatabase.release, drops the instance so the next call reopens the file.
 */
package com.tencent.mtt.browser.homepage.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.async.AsyncSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the feeds database and hands out its DAO and an async session over it.
 */
public class FeedsDbManager {
	private static FeedsDbManager sInstance = null;

	private final FeedsItemBeanDao feedsItemDao;
	private final AsyncSession asyncSession;

	private FeedsDbManager(SQLiteDatabase db) {
		feedsItemDao = new FeedsItemBeanDao(db);
		// Only FeedsItemBean is mapped, and the session gets the same DAO instance that
		// getFeedsItemDao returns.
		Map<Class<?>, AbstractDao<?>> daos = new HashMap<Class<?>, AbstractDao<?>>();
		daos.put(FeedsItemBean.class, feedsItemDao);
		asyncSession = new AsyncSession(daos);
	}

	public static synchronized FeedsDbManager getInstance() {
		if (sInstance == null)
			sInstance = new FeedsDbManager(FeedsDatabase.getInstance(AppContext.getContext()).getWritableDatabase());
		return sInstance;
	}

	static synchronized void reset() {
		sInstance = null;
	}

	public FeedsItemBeanDao getFeedsItemDao() {
		return feedsItemDao;
	}

	public AsyncSession getAsyncSession() {
		return asyncSession;
	}
}
