/*
 * Holds a rendered SELECT with its string arguments. list runs it on the DAO's database, and
 * loadList turns the rows into entities and closes the cursor.
 */
package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.AbstractDao;

import java.util.List;

/**
 * A built query; list runs it.
 */
public class DaoQuery<T> {
	private final AbstractDao<T> dao;
	private final String sql;
	private final String[] args;

	DaoQuery(AbstractDao<T> dao, String sql, String[] args) {
		this.dao = dao;
		this.sql = sql;
		this.args = args;
	}

	public List<T> list() {
		return dao.loadList(dao.getDatabase().rawQuery(sql, args));
	}
}
