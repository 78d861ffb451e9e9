/*
 * Maps NovelInfo objects to rows of the novel_shelf table for AbstractDao. Properties lists the
 * columns by ordinal, and its ALL array is the single list the other members work from:
 * createTable turns it into a row of the shape BrowserDatabase.syncTable expects, and
 * getProperties hands it to the base class. Reading lets NovelInterfaceModule decode the book
 * columns and then sets the row id. Writing puts entity fields into ContentValues by column name
 * in bindValues. syncAll does not touch novel_shelf, because it is not among
 * BrowserDatabase.TABLES; createTable is what creates or updates it.
 */
package com.tencent.mtt.browser.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.DaoProperty;
import com.tencent.mtt.external.novel.inhost.base.NovelInfo;
import com.tencent.mtt.external.novel.inhost.module.NovelInterfaceModule;

/**
 * The free novel module's shelf table: one row a book, read by NovelInterfaceModule.readBookFromCursor.
 */
public class NovelInfoBeanDao extends AbstractDao<NovelInfo> {
	/**
	 * Also the name written into slot 0 of the row that createTable builds.
	 */
	public static final String TABLENAME = "novel_shelf";


	/** The columns; Id is the row id. */
	public static class Properties {
		/**
		 * The only property flagged true. This matches the id column, which syncTable declares as
		 * INTEGER PRIMARY KEY AUTOINCREMENT; createTable skips this property because syncTable
		 * adds that column itself.
		 */
		public static final DaoProperty Id = new DaoProperty(0, Long.class, "id", true, "id");
		public static final DaoProperty Bookid = new DaoProperty(1, String.class, "bookid", false, "bookid");
		public static final DaoProperty Bookname = new DaoProperty(2, String.class, "bookname", false, "bookname");
		public static final DaoProperty Copyrighttype = new DaoProperty(3, Integer.class, "copyrighttype", false, "copyrighttype");
		public static final DaoProperty Site = new DaoProperty(4, String.class, "site", false, "site");
		public static final DaoProperty Owner = new DaoProperty(5, String.class, "owner", false, "owner");
		public static final DaoProperty Subject = new DaoProperty(6, String.class, "subject", false, "subject");
		public static final DaoProperty Publishnumber = new DaoProperty(7, String.class, "publishnumber", false, "publishnumber");
		public static final DaoProperty Publishhouse = new DaoProperty(8, String.class, "publishhouse", false, "publishhouse");
		public static final DaoProperty Contentsize = new DaoProperty(9, Integer.class, "contentsize", false, "contentsize");
		public static final DaoProperty Score = new DaoProperty(10, Integer.class, "score", false, "score");
		/**
		 * The only Float property. createTable registers its column as Double, so the table's type
		 * for price comes from Double.
		 */
		public static final DaoProperty Price = new DaoProperty(11, Float.class, "price", false, "price");
		public static final DaoProperty Isfinish = new DaoProperty(12, Integer.class, "isfinish", false, "isfinish");
		public static final DaoProperty Lastupdatetime = new DaoProperty(13, Long.class, "lastupdatetime", false, "lastupdatetime");
		public static final DaoProperty Lastserialid = new DaoProperty(14, Integer.class, "lastserialid", false, "lastserialid");
		public static final DaoProperty Lastserialname = new DaoProperty(15, String.class, "lastserialname", false, "lastserialname");
		public static final DaoProperty Lastserialurl = new DaoProperty(16, String.class, "lastserialurl", false, "lastserialurl");
		public static final DaoProperty Serialnum = new DaoProperty(17, Integer.class, "serialnum", false, "serialnum");
		public static final DaoProperty Orignpicurl = new DaoProperty(18, String.class, "orignpicurl", false, "orignpicurl");
		public static final DaoProperty Cutpicurl = new DaoProperty(19, String.class, "cutpicurl", false, "cutpicurl");
		public static final DaoProperty Iconpicurl = new DaoProperty(20, String.class, "iconpicurl", false, "iconpicurl");
		public static final DaoProperty Summary = new DaoProperty(21, String.class, "summary", false, "summary");
		public static final DaoProperty Readserialid = new DaoProperty(22, Integer.class, "readserialid", false, "readserialid");
		public static final DaoProperty Readserialname = new DaoProperty(23, String.class, "readserialname", false, "readserialname");
		public static final DaoProperty Readserialurl = new DaoProperty(24, String.class, "readserialurl", false, "readserialurl");
		public static final DaoProperty Updatecount = new DaoProperty(25, Integer.class, "updatecount", false, "updatecount");
		public static final DaoProperty Wordsnum = new DaoProperty(26, Integer.class, "wordsnum", false, "wordsnum");
		public static final DaoProperty Reportsucc = new DaoProperty(27, Integer.class, "reportsucc", false, "reportsucc");
		public static final DaoProperty Read_time = new DaoProperty(28, Long.class, "read_time", false, "read_time");
		public static final DaoProperty Novel_type = new DaoProperty(29, Integer.class, "novel_type", false, "novel_type");
		public static final DaoProperty Local_last_modify_time = new DaoProperty(30, Long.class, "local_last_modify_time", false, "local_last_modify_time");
		public static final DaoProperty Server_last_modify_time = new DaoProperty(31, Long.class, "server_last_modify_time", false, "server_last_modify_time");
		public static final DaoProperty Inprivate_browsing = new DaoProperty(32, Integer.class, "inprivate_browsing", false, "inprivate_browsing");
		public static final DaoProperty Last_chapter_id = new DaoProperty(33, Integer.class, "last_chapter_id", false, "last_chapter_id");
		public static final DaoProperty Last_serial_name = new DaoProperty(34, String.class, "last_serial_name", false, "last_serial_name");
		public static final DaoProperty Last_serial_id = new DaoProperty(35, Integer.class, "last_serial_id", false, "last_serial_id");
		public static final DaoProperty Read_chapter_id = new DaoProperty(36, Integer.class, "read_chapter_id", false, "read_chapter_id");
		public static final DaoProperty Novel_import_src_cp_id = new DaoProperty(37, Integer.class, "novel_import_src_cp_id", false, "novel_import_src_cp_id");
		public static final DaoProperty Novel_from_cp_id = new DaoProperty(38, Integer.class, "novel_from_cp_id", false, "novel_from_cp_id");
		public static final DaoProperty Novel_from_cp_name = new DaoProperty(39, String.class, "novel_from_cp_name", false, "novel_from_cp_name");
		public static final DaoProperty Novel_pay_type = new DaoProperty(40, Integer.class, "novel_pay_type", false, "novel_pay_type");
		public static final DaoProperty Novel_book_price = new DaoProperty(41, Long.class, "novel_book_price", false, "novel_book_price");
		public static final DaoProperty Novel_letter_price = new DaoProperty(42, Long.class, "novel_letter_price", false, "novel_letter_price");
		public static final DaoProperty Novel_is_charge = new DaoProperty(43, Long.class, "novel_is_charge", false, "novel_is_charge");
		public static final DaoProperty Novel_max_free_ser_num = new DaoProperty(44, Long.class, "novel_max_free_ser_num", false, "novel_max_free_ser_num");
		public static final DaoProperty Novel_sex_type = new DaoProperty(45, Integer.class, "novel_sex_type", false, "novel_sex_type");
		public static final DaoProperty Novel_pay_auto = new DaoProperty(46, Integer.class, "novel_pay_auto", false, "novel_pay_auto");
		public static final DaoProperty Local_file_path = new DaoProperty(47, String.class, "local_file_path", false, "local_file_path");
		public static final DaoProperty Support_type = new DaoProperty(48, Integer.class, "support_type", false, "support_type");
		public static final DaoProperty File_size = new DaoProperty(49, Integer.class, "file_size", false, "file_size");
		public static final DaoProperty Open_type = new DaoProperty(50, Integer.class, "open_type", false, "open_type");
		public static final DaoProperty Epub_free_num = new DaoProperty(51, Integer.class, "epub_free_num", false, "epub_free_num");
		public static final DaoProperty Epub_payed = new DaoProperty(52, Integer.class, "epub_payed", false, "epub_payed");
		public static final DaoProperty Epub_down_url = new DaoProperty(53, String.class, "epub_down_url", false, "epub_down_url");
		public static final DaoProperty Pos_array = new DaoProperty(54, String.class, "pos_array", false, "pos_array");
		/**
		 * The last ordinal is 55, so ALL holds 56 properties.
		 */
		public static final DaoProperty Pos = new DaoProperty(55, Integer.class, "pos", false, "pos");

		/**
		 * Order matters: createTable takes entry 0 to be the id and places each later entry by its
		 * index.
		 */
		static final DaoProperty[] ALL = { Id, Bookid, Bookname, Copyrighttype, Site, Owner, Subject, Publishnumber, Publishhouse, Contentsize, Score, Price, Isfinish, Lastupdatetime, Lastserialid, Lastserialname, Lastserialurl, Serialnum, Orignpicurl, Cutpicurl, Iconpicurl, Summary, Readserialid, Readserialname, Readserialurl, Updatecount, Wordsnum, Reportsucc, Read_time, Novel_type, Local_last_modify_time, Server_last_modify_time, Inprivate_browsing, Last_chapter_id, Last_serial_name, Last_serial_id, Read_chapter_id, Novel_import_src_cp_id, Novel_from_cp_id, Novel_from_cp_name, Novel_pay_type, Novel_book_price, Novel_letter_price, Novel_is_charge, Novel_max_free_ser_num, Novel_sex_type, Novel_pay_auto, Local_file_path, Support_type, File_size, Open_type, Epub_free_num, Epub_payed, Epub_down_url, Pos_array, Pos };
	}

	/**
	 * Takes the database as given. bindValues writes every column it names, so novel_shelf there
	 * should already have been through createTable.
	 */
	public NovelInfoBeanDao(SQLiteDatabase db) {
		super(db);
	}

	/** Creates the table, or brings an existing one to these columns. */
	public static void createTable(SQLiteDatabase db) {
		// One slot for the table name and two per non-id column: 56 * 2 - 1 = 111. syncTable turns
		// that back into (111 - 1) / 2 + 1 = 56 properties, the id plus the 55 listed here.
		Object[] table = new Object[Properties.ALL.length * 2 - 1];
		table[0] = TABLENAME;
		// Column i lands at slot 2i - 1 with its type at 2i, so Bookid (i = 1) fills slots 1 and
		// 2, and Pos (i = 55) fills 109 and 110, the last two.
		for (int i = 1; i < Properties.ALL.length; i++) {
			table[2 * i - 1] = Properties.ALL[i].columnName;
			// Float is swapped for Double only in this row; the Price property in ALL keeps Float.
			table[2 * i] = Properties.ALL[i].type == Float.class ? Double.class : Properties.ALL[i].type;
		}
		// Goes through the same syncTable path as the rows in TABLES, so novel_shelf gets the same
		// id column and type mapping as they do.
		BrowserDatabase.syncTable(db, table);
	}

	@Override
	public String getTablename() {
		return TABLENAME;
	}

	@Override
	public DaoProperty[] getProperties() {
		// Returns the shared static array, not a copy, so writing into it would change the columns
		// for every instance.
		return Properties.ALL;
	}

	@Override
	protected NovelInfo readEntity(Cursor cursor) {
		// NovelInterfaceModule fills the book fields from the current cursor row. The id is set
		// afterwards, so it replaces whatever readBookFromCursor left in it.
		NovelInfo info = NovelInterfaceModule.readBookFromCursor(cursor);
		// The id column is found by name, so the query may list its columns in any order.
		info.id = cursor.getLong(cursor.getColumnIndex(Properties.Id.columnName));
		return info;
	}

	@Override
	protected Long getKey(NovelInfo entity) {
		// Null while the entity's id is unset, since id is a boxed Long.
		return entity.id;
	}

	@Override
	protected void bindValues(ContentValues values, NovelInfo info) {
		// Leaving id out when it is null lets SQLite assign the row id on insert. A set id is
		// written as it is, so the row takes that id.
		if (info.id != null)
			values.put(Properties.Id.columnName, info.id);
		// Each value goes in by column name, so the order of these puts does not matter. A column
		// missing from the values takes its declared default when a row is inserted.
		values.put(Properties.Bookid.columnName, info.bookId);
		values.put(Properties.Bookname.columnName, info.bookName);
		values.put(Properties.Copyrighttype.columnName, info.copyrightType);
		values.put(Properties.Site.columnName, info.site);
		values.put(Properties.Owner.columnName, info.owner);
		values.put(Properties.Subject.columnName, info.subject);
		values.put(Properties.Publishnumber.columnName, info.publishNumber);
		values.put(Properties.Publishhouse.columnName, info.publishHouse);
		values.put(Properties.Contentsize.columnName, info.contentSize);
		values.put(Properties.Score.columnName, info.score);
		values.put(Properties.Price.columnName, info.price);
		values.put(Properties.Isfinish.columnName, info.isFinish);
		values.put(Properties.Lastupdatetime.columnName, info.lastUpdateTime);
		values.put(Properties.Lastserialurl.columnName, info.lastSerialUrl);
		values.put(Properties.Serialnum.columnName, info.serialNum);
		values.put(Properties.Orignpicurl.columnName, info.originPicUrl);
		values.put(Properties.Cutpicurl.columnName, info.cutPicUrl);
		values.put(Properties.Iconpicurl.columnName, info.iconPicUrl);
		values.put(Properties.Summary.columnName, info.summary);
		values.put(Properties.Readserialid.columnName, info.readSerialId);
		values.put(Properties.Readserialname.columnName, info.readSerialName);
		values.put(Properties.Readserialurl.columnName, info.readSerialUrl);
		values.put(Properties.Updatecount.columnName, info.updateCount);
		values.put(Properties.Wordsnum.columnName, info.wordsNum);
		values.put(Properties.Reportsucc.columnName, info.reportSucc);
		values.put(Properties.Read_time.columnName, info.readTime);
		values.put(Properties.Novel_type.columnName, info.novelType);
		values.put(Properties.Local_last_modify_time.columnName, info.localLastModifyTime);
		values.put(Properties.Server_last_modify_time.columnName, info.serverLastModifyTime);
		values.put(Properties.Inprivate_browsing.columnName, info.inPrivateBrowsing);
		values.put(Properties.Last_chapter_id.columnName, info.lastChapterId);
		values.put(Properties.Last_serial_name.columnName, info.lastSerialName);
		values.put(Properties.Last_serial_id.columnName, info.lastSerialId);
		values.put(Properties.Read_chapter_id.columnName, info.readChapterId);
		values.put(Properties.Novel_import_src_cp_id.columnName, info.importSrcCpId);
		values.put(Properties.Novel_from_cp_id.columnName, info.fromCpId);
		values.put(Properties.Novel_from_cp_name.columnName, info.fromCpName);
		values.put(Properties.Novel_pay_type.columnName, info.payType);
		values.put(Properties.Novel_book_price.columnName, info.bookPrice);
		values.put(Properties.Novel_letter_price.columnName, info.letterPrice);
		values.put(Properties.Novel_is_charge.columnName, info.isCharge);
		values.put(Properties.Novel_max_free_ser_num.columnName, info.maxFreeSerNum);
		values.put(Properties.Novel_sex_type.columnName, info.sexType);
		values.put(Properties.Novel_pay_auto.columnName, info.payAuto);
		values.put(Properties.Local_file_path.columnName, info.localFilePath);
		values.put(Properties.Support_type.columnName, info.supportType);
		values.put(Properties.File_size.columnName, info.fileSize);
		values.put(Properties.Open_type.columnName, info.openType);
		values.put(Properties.Epub_free_num.columnName, info.epubFreeNum);
		values.put(Properties.Epub_payed.columnName, info.epubPayed);
		values.put(Properties.Epub_down_url.columnName, info.epubDownUrl);
		// pos_array is the one value taken from a method, getPosArray(), rather than from a field.
		values.put(Properties.Pos_array.columnName, info.getPosArray());
	}
}
