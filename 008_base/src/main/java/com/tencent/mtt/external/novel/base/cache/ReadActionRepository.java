package com.tencent.mtt.external.novel.base.cache;

import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.mtt.browser.db.user.ReadActionBean;
import com.tencent.mtt.browser.db.user.ReadActionBeanDao;
import com.tencent.mtt.common.dao.async.AsyncOperation;
import com.tencent.mtt.external.novel.base.model.ReadActionRecord;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stored reading sessions of a novel module. Every operation runs in order on one background
 * thread; queries hand their result to the subscribers of the returned source. Rows come back as
 * ReadActionEntity, which is a ReadActionBean, so both modules' subscribers take them.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReadActionRepository {
	final ReadActionBeanDao dao;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public ReadActionRepository(ReadActionBeanDao dao) {
		this.dao = dao;
	}

	public void insertReadAction(final ReadActionRecord record) {
		run(new Callable<Object>() {
			@Override
			public Object call() {
				ReadActionBean bean = new ReadActionBean();
				bean.bookId = record.bookId;
				bean.date = record.date;
				bean.startTime = record.startTime;
				bean.endTime = record.endTime;
				bean.serialCount = record.serialCount;
				bean.lastSerialId = record.lastSerialId;
				ArrayList<ReadActionBean> one = new ArrayList<ReadActionBean>();
				one.add(bean);
				dao.insertOrReplaceInTx(one);
				return null;
			}
		});
	}

	public void deleteReadAction(final ReadActionBean bean) {
		run(new Callable<Object>() {
			@Override
			public Object call() {
				ArrayList<ReadActionBean> one = new ArrayList<ReadActionBean>();
				one.add(bean);
				dao.deleteInTx(one);
				return null;
			}
		});
	}

	public void clearReadActions() {
		run(new Callable<Object>() {
			@Override
			public Object call() {
				dao.getDatabase().delete(dao.getTablename(), null, null);
				return null;
			}
		});
	}

	/** The number of stored sessions (a Long). */
	public AsyncOperation queryReadActionCount() {
		return run(new Callable<Object>() {
			@Override
			public Object call() {
				return Long.valueOf(dao.queryBuilder().count());
			}
		});
	}

	/** An ArrayList with the session that started first, empty when there is none. */
	public DataSource queryOldestReadActions() {
		return run(new Callable<Object>() {
			@Override
			public Object call() {
				return new ArrayList(dao.queryBuilder().orderAsc(ReadActionBeanDao.Properties.Start_time,
						ReadActionBeanDao.Properties.Id).limit(1).list());
			}
		});
	}

	/** An ArrayList of every stored session, oldest first. */
	public DataSource queryAllReadActions() {
		return run(new Callable<Object>() {
			@Override
			public Object call() {
				return new ArrayList(dao.queryBuilder().orderAsc(ReadActionBeanDao.Properties.Start_time,
						ReadActionBeanDao.Properties.Id).list());
			}
		});
	}

	private AsyncOperation run(final Callable<Object> job) {
		final AsyncOperation source = new AsyncOperation();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					source.setResult(job.call());
				} catch (Throwable t) {
					source.setFailure(t);
				}
			}
		});
		return source;
	}
}
