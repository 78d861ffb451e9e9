/*
 * Queues DAO writes and query runs on one daemon thread. Each caller gets back a ResultSource that
 * later receives the job's return value or the Throwable it raised. Jobs run in submission order,
 * so a query queued after an insert sees that insert.
 */
package com.tencent.mtt.common.dao.async;

import com.tencent.common.imagecache.core.source.ResultSource;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.query.DaoQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs DAO operations one after another on its own thread.
 */
public class AsyncSession {
	private final Map<Class<?>, AbstractDao<?>> daos;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "dao-async");
			// Daemon, so the queue thread does not keep the process alive on its own.
			t.setDaemon(true);
			return t;
		}
	});

	public AsyncSession(Map<Class<?>, AbstractDao<?>> daos) {
		this.daos = daos;
	}

	@SuppressWarnings("unchecked")
	public <T> ResultSource<Void> insertOrReplaceInTx(Class<T> entityClass, final Iterable<? extends T> entities) {
		// The DAO is looked up on the caller's thread. A class with no registered DAO gives null,
		// and the job then fails with a NullPointerException that reaches the source through
		// setFailure.
		final AbstractDao<T> dao = (AbstractDao<T>) daos.get(entityClass);
		return run(new Callable<Void>() {
			@Override
			public Void call() {
				dao.insertOrReplaceInTx(entities);
				return null;
			}
		});
	}

	public <T> ResultSource<List<T>> queryList(final DaoQuery<T> query) {
		return run(new Callable<List<T>>() {
			@Override
			public List<T> call() {
				return query.list();
			}
		});
	}

	private <R> ResultSource<R> run(final Callable<R> job) {
		final ResultSource<R> source = new ResultSource<R>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Every Throwable, errors included, is caught and put on the source rather than
				// escaping into the executor.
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
