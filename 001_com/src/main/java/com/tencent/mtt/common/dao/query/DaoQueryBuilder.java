/*
 * Collects conditions, sort columns and a row limit, then renders them into a parameterized SELECT
 * (build, list) or a SELECT COUNT(*) (count) on the DAO's table. The argument strings are gathered
 * in the same pass as the placeholders, so their order matches.
 */
package com.tencent.mtt.common.dao.query;

import android.database.Cursor;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.DaoProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT on one table: conditions are joined with AND, orders apply in the order given.
 */
public class DaoQueryBuilder<T> {
	private final AbstractDao<T> dao;
	private final ArrayList<DaoCondition> conditions = new ArrayList<DaoCondition>();
	private final ArrayList<String> orders = new ArrayList<String>();
	/**
	 * -1 means no LIMIT clause; limit(0) does emit LIMIT 0.
	 */
	private int limit = -1;

	public DaoQueryBuilder(AbstractDao<T> dao) {
		this.dao = dao;
	}

	public DaoQueryBuilder<T> where(DaoCondition condition, DaoCondition... more) {
		conditions.add(condition);
		for (DaoCondition c : more)
			conditions.add(c);
		return this;
	}

	public DaoQueryBuilder<T> orderAsc(DaoProperty... properties) {
		for (DaoProperty p : properties)
			orders.add(p.columnName + " ASC");
		return this;
	}

	public DaoQueryBuilder<T> orderDesc(DaoProperty... properties) {
		for (DaoProperty p : properties)
			orders.add(p.columnName + " DESC");
		return this;
	}

	public DaoQueryBuilder<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	private String whereSql(List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (DaoCondition c : conditions) {
			// Example: eq(true) on "done" then gt(5) on "time" gives " WHERE done=? AND time>?"
			// with args ["1", "5"]. Booleans become 1 or 0 because every value is bound as a
			// string.
			sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(c.sql);
			for (Object v : c.values)
				args.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v));
		}
		return sb.toString();
	}

	public DaoQuery<T> build() {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(dao.getTablename()).append(whereSql(args));
		for (int i = 0; i < orders.size(); i++)
			sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
		if (limit >= 0)
			sql.append(" LIMIT ").append(limit);
		return new DaoQuery<T>(dao, sql.toString(), args.toArray(new String[0]));
	}

	public List<T> list() {
		return build().list();
	}

	/**
	 * Uses the same conditions but ignores orders and limit; when no row comes back the count is
	 * 0.
	 */
	public long count() {
		ArrayList<String> args = new ArrayList<String>();
		String sql = "SELECT COUNT(*) FROM " + dao.getTablename() + whereSql(args);
		Cursor cursor = dao.getDatabase().rawQuery(sql, args.toArray(new String[0]));
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
