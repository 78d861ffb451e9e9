/*
 * Maps FeedsItemBean to the feeds_item table for the shared AbstractDao: createTable and dropTable
 * manage the schema, Properties lists each field with its column position, and readEntity and
 * bindValues convert between cursor rows, content values and beans by those positions, with getKey
 * exposing _id as the row key.
 */
package com.tencent.mtt.browser.homepage.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.DaoProperty;

/**
 * The feeds table: one row per stored card, keyed by _id.
 */
public class FeedsItemBeanDao extends AbstractDao<FeedsItemBean> {
	public static final String TABLENAME = "feeds_item";

	/**
	 * Each descriptor gives the column index, the Java type, the bean field name, the primary-key
	 * flag and the column name; the index must equal the column's position in createTable and in
	 * readEntity.
	 */
	public static class Properties {
		public static final DaoProperty _id = new DaoProperty(0, Long.class, "_id", true, "_id");
		public static final DaoProperty Id = new DaoProperty(1, String.class, "id", false, "ID");
		public static final DaoProperty Tab_id = new DaoProperty(2, Integer.class, "tabId", false, "TAB_ID");
		public static final DaoProperty Card_type = new DaoProperty(3, Integer.class, "cardType", false, "CARD_TYPE");
		public static final DaoProperty Title = new DaoProperty(4, String.class, "title", false, "TITLE");
		public static final DaoProperty Url = new DaoProperty(5, String.class, "url", false, "URL");
		public static final DaoProperty Content = new DaoProperty(6, byte[].class, "content", false, "CONTENT");
		public static final DaoProperty Publish_time = new DaoProperty(7, Long.class, "publishTime", false, "PUBLISH_TIME");
		public static final DaoProperty Update_time = new DaoProperty(8, Long.class, "updateTime", false, "UPDATE_TIME");
		public static final DaoProperty Top_flag = new DaoProperty(9, Integer.class, "topFlag", false, "TOP_FLAG");
		public static final DaoProperty Sort_order = new DaoProperty(10, Integer.class, "sortOrder", false, "SORT_ORDER");
		public static final DaoProperty Group_id = new DaoProperty(11, Integer.class, "groupId", false, "GROUP_ID");
		public static final DaoProperty Stick_type = new DaoProperty(12, Integer.class, "stickType", false, "STICK_TYPE");
		public static final DaoProperty Dedup = new DaoProperty(13, Integer.class, "dedup", false, "DEDUP");
		public static final DaoProperty Image_urls = new DaoProperty(14, String.class, "imageUrls", false, "IMAGE_URLS");
		public static final DaoProperty Extra = new DaoProperty(15, String.class, "extra", false, "EXTRA");
	}

	/**
	 * Kept in index order 0 to 15, the same order as the columns created below.
	 */
	private static final DaoProperty[] PROPERTIES = {Properties._id, Properties.Id, Properties.Tab_id,
			Properties.Card_type, Properties.Title, Properties.Url, Properties.Content, Properties.Publish_time,
			Properties.Update_time, Properties.Top_flag, Properties.Sort_order, Properties.Group_id,
			Properties.Stick_type, Properties.Dedup, Properties.Image_urls, Properties.Extra};

	public FeedsItemBeanDao(SQLiteDatabase db) {
		super(db);
	}

	public static void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated call harmless, and AUTOINCREMENT lets SQLite assign _id
		// when an insert leaves it out; the column order here matches the Properties indexes.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT,"
				+ " TAB_ID INTEGER, CARD_TYPE INTEGER, TITLE TEXT, URL TEXT, CONTENT BLOB, PUBLISH_TIME INTEGER,"
				+ " UPDATE_TIME INTEGER, TOP_FLAG INTEGER, SORT_ORDER INTEGER, GROUP_ID INTEGER, STICK_TYPE INTEGER,"
				+ " DEDUP INTEGER, IMAGE_URLS TEXT, EXTRA TEXT)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

	@Override
	public DaoProperty[] getProperties() {
		return PROPERTIES;
	}

	/**
	 * Cursor.getLong and getInt would not give null for a SQL NULL, so checking isNull first keeps
	 * a missing value as null rather than 0.
	 */
	private static Long getLong(Cursor c, int i) {
		return c.isNull(i) ? null : c.getLong(i);
	}

	private static Integer getInt(Cursor c, int i) {
		return c.isNull(i) ? null : c.getInt(i);
	}

	@Override
	protected FeedsItemBean readEntity(Cursor c) {
		FeedsItemBean bean = new FeedsItemBean();
		bean._id = getLong(c, 0);
		bean.id = c.getString(1);
		bean.tabId = getInt(c, 2);
		bean.cardType = getInt(c, 3);
		bean.title = c.getString(4);
		bean.url = c.getString(5);
		bean.content = c.isNull(6) ? null : c.getBlob(6);
		bean.publishTime = getLong(c, 7);
		bean.updateTime = getLong(c, 8);
		// A NULL TOP_FLAG, STICK_TYPE or DEDUP replaces the bean's default 0 with null, so readers
		// of these fields must handle null.
		bean.topFlag = getInt(c, 9);
		bean.sortOrder = getInt(c, 10);
		bean.groupId = getInt(c, 11);
		bean.stickType = getInt(c, 12);
		bean.dedup = getInt(c, 13);
		bean.imageUrls = c.getString(14);
		bean.extra = c.getString(15);
		return bean;
	}

	@Override
	protected void bindValues(ContentValues v, FeedsItemBean bean) {
		// A null _id is left out, so an insert gets its key from AUTOINCREMENT; every other column
		// is always put, nulls included, so an update can clear it.
		if (bean._id != null)
			v.put("_id", bean._id);
		v.put("ID", bean.id);
		v.put("TAB_ID", bean.tabId);
		v.put("CARD_TYPE", bean.cardType);
		v.put("TITLE", bean.title);
		v.put("URL", bean.url);
		v.put("CONTENT", bean.content);
		v.put("PUBLISH_TIME", bean.publishTime);
		v.put("UPDATE_TIME", bean.updateTime);
		v.put("TOP_FLAG", bean.topFlag);
		v.put("SORT_ORDER", bean.sortOrder);
		v.put("GROUP_ID", bean.groupId);
		v.put("STICK_TYPE", bean.stickType);
		v.put("DEDUP", bean.dedup);
		v.put("IMAGE_URLS", bean.imageUrls);
		v.put("EXTRA", bean.extra);
	}

	/**
	 * Null for a bean not yet stored.
	 */
	@Override
	protected Long getKey(FeedsItemBean bean) {
		return bean._id;
	}
}
