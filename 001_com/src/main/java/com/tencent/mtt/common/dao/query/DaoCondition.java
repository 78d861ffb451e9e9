package com.tencent.mtt.common.dao.query;

/**
 * A SQL condition with its bound values.
 */
public class DaoCondition {
	public final String sql;
	public final Object[] values;

	public DaoCondition(String sql, Object... values) {
		this.sql = sql;
		this.values = values;
	}
}
