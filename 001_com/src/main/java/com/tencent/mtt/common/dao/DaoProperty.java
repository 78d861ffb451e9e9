/*
 * Describes one table column and turns comparisons on it into DaoCondition objects that hold a
 * placeholder and the value to bind separately.
 */
package com.tencent.mtt.common.dao;

import com.tencent.mtt.common.dao.query.DaoCondition;

/**
 * One column of an entity table; builds the conditions of a query on that column.
 */
public class DaoProperty {
	public final int ordinal;
	public final Class<?> type;
	public final String name;
	public final boolean primaryKey;
	public final String columnName;

	public DaoProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
		this.ordinal = ordinal;
		this.type = type;
		this.name = name;
		this.primaryKey = primaryKey;
		this.columnName = columnName;
	}

	public DaoCondition eq(Object value) {
		// For a column "url", eq("a") gives sql "url=?" with values ["a"], so the value itself
		// never enters the SQL text.
		return new DaoCondition(columnName + "=?", value);
	}

	public DaoCondition gt(Object value) {
		return new DaoCondition(columnName + ">?", value);
	}

	public DaoCondition lt(Object value) {
		return new DaoCondition(columnName + "<?", value);
	}
}
