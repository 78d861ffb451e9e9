/*
 * Keeps an SQLite table in step with the columns a caller declares, creating it when absent and
 * otherwise appending columns, copying shared columns into a fresh table, or dropping and
 * recreating it. createOrUpdateTable works from plain column names, trying migrateTable first and
 * falling back to rebuildTable. syncTableSchema works from ColumnDef arrays, usually built by
 * toColumnDefs from DaoProperty entries whose Java types map to codes in typeCodes. Both entry
 * points write the table name into the shared static currentTable. The copy paths rename the live
 * table to name_tmp, create the new table, copy rows across and drop the temporary one.
 */
package com.tencent.mtt.base.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBUtils;
import com.tencent.mtt.common.dao.DaoProperty;

import java.util.Date;
import java.util.HashMap;

public class DbTableHelper
{
  /**
   * Name of the table last passed to createOrUpdateTable or syncTableSchema; each call overwrites
   * it, so it reflects only the most recent one.
   */
  public static String currentTable = "";

  /**
   * Maps Java types to storage codes. Integer-like types, including boolean, byte, long and Date,
   * get 1; float and double get 2; String gets 3; byte[] gets 4. syncTableSchema turns these codes
   * into INTEGER, REAL, TEXT and BLOB column types.
   */
  public static HashMap<Class<?>, Integer> typeCodes = new HashMap();

  /**
   * Fills typeCodes once when the class loads, before any lookup through getSqlTypeCode.
   */
  static
  {
    initTypeCodes();
  }

  // Number of leading columns that match in both arrays, or -1 if either is null
  private static int countMatchingColumns(ColumnDef[] columnDefArr, ColumnDef[] arrColumn)
  {
    if ((columnDefArr == null) || (arrColumn == null))
    {
      return -1;
    }
    int j = 0;
    int k = columnDefArr.length;
    int m = arrColumn.length;
    // Stops at the first position where names differ or either array ends. Existing [id, name]
    // against declared [id, name, age] gives 2, while [id, title] against [id, name] gives 1.
    while ((j < k) && (j < m) && columnDefArr[j].equals(arrColumn[j]))
    {
      j++;
    }
    return j;
  }

  /**
   * Creates a table that does not yet exist, then its index if a statement is given, then inserts
   * contentValues as an initial row when non-null.
   */
  private static void createTableWithInsert(SQLiteDatabase database, String tableName, String createSqlStr, String createIndexSqlStr, ContentValues contentValues)
  {
    database.execSQL(createSqlStr);
    
    if (!TextUtils.isEmpty(createIndexSqlStr))
    {
      database.execSQL(createIndexSqlStr);
    }
    if (contentValues != null)
    {
      database.insert(tableName, null, contentValues);    	
    }
  }

  /**
   * Creates the table, then runs each extra statement in array order; syncTableSchema passes its
   * index-creation statements here.
   */
  private static void createTableWithStatements(SQLiteDatabase database, String tableName, String createSqlStr, String[] statementsArr)
  {
    database.execSQL(createSqlStr);
    if ((statementsArr != null) && (statementsArr.length > 0))
    {
      int j = statementsArr.length;
      int k = 0;
      while (k < j)
      {
        String str = statementsArr[k];
        database.execSQL(str);
        k++;
      }
    }
  }

  /**
   * Reports only presence, not position: it returns 0 when a column with the same name is anywhere
   * in columnDefArr and -1 otherwise, so callers test against -1 rather than use the result as an
   * index.
   */
  private static int findColumn(ColumnDef[] columnDefArr, ColumnDef arrColumn)
  {
    int i = -1;
    if (arrColumn == null)
    {
    	return i;
    }
    int k = 0;
    int n = columnDefArr.length;
    while (k < n)
    {
      ColumnDef columnDef = columnDefArr[k];
      if (arrColumn.equals(columnDef))
      {
        i = 0;
        return i;
      }
      k++;
    }
    return i;
  }

  @SuppressLint({"InlinedApi"})
  private static void initTypeCodes() {
		typeCodes.put(Integer.TYPE, Integer.valueOf(1));
		typeCodes.put(Integer.class, Integer.valueOf(1));
		typeCodes.put(Boolean.class, Integer.valueOf(1));
		typeCodes.put(Boolean.TYPE, Integer.valueOf(1));
		typeCodes.put(Byte.class, Integer.valueOf(1));
		typeCodes.put(Byte.TYPE, Integer.valueOf(1));
		typeCodes.put(Long.class, Integer.valueOf(1));
		typeCodes.put(Long.TYPE, Integer.valueOf(1));
		typeCodes.put(Date.class, Integer.valueOf(1));
		typeCodes.put(Float.class, Integer.valueOf(2));
		typeCodes.put(Float.TYPE, Integer.valueOf(2));
		typeCodes.put(Double.class, Integer.valueOf(2));
		typeCodes.put(Double.TYPE, Integer.valueOf(2));
		typeCodes.put(String.class, Integer.valueOf(3));
		typeCodes.put(byte[].class, Integer.valueOf(4));
  }

  /**
   * Drops the table if present and recreates it empty, so all existing rows are lost. The seed row
   * is inserted before the index is created, the reverse of the order in createTableWithInsert.
   */
  private static void rebuildTable(SQLiteDatabase database, String tableName, String createSqlStr, String dropTableSqlStr, String createIndexSqlStr, ContentValues contentValues)
  {
    if (DBUtils.existTable(database, tableName)) {
	      database.execSQL(dropTableSqlStr);
	}
    database.execSQL(createSqlStr);
    
    if (contentValues != null) {
	      database.insert(tableName, null, contentValues);
	}

    if (!TextUtils.isEmpty(createIndexSqlStr)) {
	      database.execSQL(createIndexSqlStr);
	}
  }

  private static void recreateTableWithStatements(SQLiteDatabase database, String tableName, String createSqlStr, String dropSqlStr, String[] statementsArr1, String[] statementsArr2)
  {

    // Index-drop statements (statementsArr2) run before the table is dropped, and index-create
    // statements (statementsArr1) run after it is recreated, so the indexes end up on the new
    // table.
    if ((statementsArr2 != null) && (statementsArr2.length > 0))
    {
    	for (String statementTmp: statementsArr2) {
    		database.execSQL(statementTmp);
    	}
    }
    if (DBUtils.existTable(database, tableName)) {
	      database.execSQL(dropSqlStr);
	}
    
    database.execSQL(createSqlStr);
    
    if ((statementsArr1 != null) && (statementsArr1.length > 0))
    {
    	for (String statementTmp: statementsArr1) {
    		database.execSQL(statementTmp);
    	}
    }
  }

  
  
  /**
   * Does nothing for a null database. Falls back to a full rebuild only when migrateTable returns
   * false, which happens when the table has a row but none of the given column names exist in it.
   */
  public static void createOrUpdateTable(SQLiteDatabase database, String tableName, String[] columns, String createSqlStr, String dropSqlStr, String createIndexSqlStr, String dropIndexSqlStr, ContentValues contentValues)
  {
    if (database == null) {
	      return ;
	}
    currentTable = tableName;
    String dropSql = dropSqlStr;
    // A null or empty drop statement is replaced by a generic DROP TABLE IF EXISTS for the table
    // name.
    if (TextUtils.isEmpty(dropSql)) {
	      dropSql = "DROP TABLE IF EXISTS " + tableName + ";";
	}
    
    boolean migrated;

    migrated = migrateTable(database, tableName, columns, createSqlStr, dropSql, createIndexSqlStr, dropIndexSqlStr, contentValues);
    
    if (!migrated) {
	      rebuildTable(database, tableName, createSqlStr, dropSql, createIndexSqlStr, contentValues);
	}

  }

  public static String dropTableSql(String tableName)
  {
    return "DROP TABLE IF EXISTS " + tableName + ";";
  }

  public static int getSqlTypeCode(Class<?> cls)
  {
    // A class absent from typeCodes makes get return null and intValue throw NullPointerException,
    // so only mapped types can be passed.
    return typeCodes.get(cls).intValue();
  }

  /**
   * Returns false only when the table exists, holds at least one row and shares no column with
   * columns; every other path returns true. Column presence is read from a one-row query, so an
   * existing but empty table is rebuilt rather than migrated.
   */
  public static boolean migrateTable(SQLiteDatabase database, String tableName, String[] columns, String createSqlStr, String dropSqlStr, String createIndexSqlStr, String dropIndexSqlStr, ContentValues contentValues)
  {
    if (DBUtils.existTable(database, tableName))
    {
      String selectStr = "SELECT * FROM " + tableName + " LIMIT 1;";

      Cursor cursor = null;
      try
      {
        Cursor queryCursor = database.rawQuery(selectStr, null);
        cursor = queryCursor;

     
        if ((cursor != null) && (cursor.moveToNext()))
        {
          StringBuilder columnName = new StringBuilder();

          for (String column : columns) {
				int n = cursor.getColumnIndex(column);
				if (n > -1) {
					columnName.append(",").append(column);
				}
			}

          if (columnName.length() <= 0)
          {
        	cursor.close();
        	cursor = null;
          	return false;
          }
          // Removes the leading comma. For an existing table with id, name, old and columns id,
          // name, age this leaves "id,name", giving INSERT INTO t (id,name) SELECT id,name FROM
          // t_tmp.
          columnName.delete(0, 1);
          
          if (!TextUtils.isEmpty(dropIndexSqlStr)) {
	    	  database.execSQL(dropIndexSqlStr);
	      }
          
          // A leftover _tmp table is dropped first so the rename cannot fail on an existing name.
          database.execSQL("DROP TABLE IF EXISTS " + tableName + "_tmp;");          
          database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_tmp;");
          database.execSQL(createSqlStr);
          
          // contentValues are not inserted on this path; the new table holds only the copied rows.
          String insetSqlString = "INSERT INTO " + tableName + " (" + columnName.toString() + ") SELECT " + columnName.toString() + " FROM " + tableName + "_tmp;";
          database.execSQL(insetSqlString);
          
          database.execSQL("DROP TABLE IF EXISTS " + tableName + "_tmp;");
          
          if (!TextUtils.isEmpty(createIndexSqlStr)) {
		      database.execSQL(createIndexSqlStr);
          }
        } else {        	
	      rebuildTable(database, tableName, createSqlStr, dropSqlStr, createIndexSqlStr, contentValues);
        }
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
    }
    else {
      createTableWithInsert(database, tableName, createSqlStr, createIndexSqlStr, contentValues);
    }

    return true;
  }

  /**
   * Compares the table's current column names with columnsTmp by name only, ignoring types. It
   * then creates the table when absent, recreates it when empty, appends missing trailing columns,
   * or copies the shared columns into a freshly created table. When names and count already match,
   * nothing changes.
   */
  public static boolean syncTableSchema(SQLiteDatabase database, String tableName, ColumnDef[] columnsTmp, String createSqlStr, String dropSqlStr, String[] createIndexSqlStrArray, String[] dropIndexSqlStrArray)
  {
    currentTable = tableName;

    boolean exist_table = DBUtils.existTable(database, tableName);
    
    String dropSqlStrTmp = dropSqlStr;
    if (TextUtils.isEmpty(dropSqlStrTmp))
      dropSqlStrTmp = "DROP TABLE IF EXISTS " + tableName + ";";

	if (!exist_table) {
		createTableWithStatements(database, tableName, createSqlStr,
				createIndexSqlStrArray);
	} else {
		String sqlStr = "SELECT * FROM " + tableName + " LIMIT 1;";
		Cursor cursor = null;
		try {
		    cursor = database.rawQuery(sqlStr, null);

            // A table with no rows is dropped and recreated with its indexes instead of being
            // compared.
            if ((cursor == null) || (!cursor.moveToNext())) {
                recreateTableWithStatements(database, tableName, createSqlStr, dropSqlStrTmp, createIndexSqlStrArray, dropIndexSqlStrArray);
                return true;
            }
            String[] columnNames = cursor.getColumnNames();
            int i_tmp = 0;
            // Only names are filled in and type stays 0, which does not matter because
            // ColumnDef.equals compares names alone.
            ColumnDef[] columnDefs = new ColumnDef[columnNames.length];
			for (String cname : columnNames) {
				ColumnDef columnDef = new ColumnDef();
				columnDef.name = cname;
				columnDefs[i_tmp] = columnDef;
				i_tmp++;
			}

			int end_ColumnDefs = countMatchingColumns(columnDefs, columnsTmp);
			if ((end_ColumnDefs >= columnDefs.length)
					&& (columnsTmp.length > columnDefs.length)) {
				// the existing columns are a prefix of the new schema: only append the missing ones
				for (; end_ColumnDefs < columnsTmp.length; end_ColumnDefs++) {
					ColumnDef column = columnsTmp[end_ColumnDefs];
					int type = column.type;
					// Code 1 adds INTEGER DEFAULT 0, 2 adds REAL DEFAULT 0, 3 adds TEXT DEFAULT
					// NULL, and any other code, including 4, adds BLOB DEFAULT NULL; existing rows
					// receive these defaults.
					String columnType = type == 1 ? " INTEGER DEFAULT 0"
							: type == 2 ? " REAL DEFAULT 0"
							: type == 3 ? " TEXT DEFAULT NULL" : " BLOB DEFAULT NULL";
					database.execSQL("ALTER TABLE " + tableName + " ADD "
							+ column.name + columnType);
				}
			} else if ((end_ColumnDefs < columnDefs.length)
					|| (columnsTmp.length != columnDefs.length)) {
				StringBuilder columnsBuilder = new StringBuilder();
				for (ColumnDef column : columnsTmp) {
				    // Collects declared columns that also exist, in declared order, so the INSERT
				    // column list and the SELECT list line up.
				    int l = findColumn(columnDefs, column);
					if (l > -1) {
						columnsBuilder.append(",").append(column.name);
					}
				}

				// With no shared column nothing can be copied, so the table is recreated empty.
				if (columnsBuilder.length() <= 0) {
					recreateTableWithStatements(database, tableName,
							createSqlStr, dropSqlStrTmp, createIndexSqlStrArray,
							dropIndexSqlStrArray);
					return true;
				}

				columnsBuilder.delete(0, 1);
				if ((dropIndexSqlStrArray != null)
						&& (dropIndexSqlStrArray.length > 0)) {
					for (String dropIndexSqlStr : dropIndexSqlStrArray) {
						database.execSQL(dropIndexSqlStr);
					}
				}
				sqlStr = "DROP TABLE IF EXISTS " + tableName + "_tmp;";
				database.execSQL(sqlStr);
				sqlStr = "ALTER TABLE " + tableName + " RENAME TO "
						+ tableName + "_tmp;";
				database.execSQL(sqlStr);
				database.execSQL(createSqlStr);

				sqlStr = "INSERT INTO " + tableName + " ("
						+ columnsBuilder.toString() + ") SELECT "
						+ columnsBuilder.toString() + " FROM " + tableName
						+ "_tmp;";
				try {
					database.execSQL(sqlStr);
				} catch (SQLException e) {
					// old rows that cannot be copied are dropped
				}
				sqlStr = "DROP TABLE IF EXISTS " + tableName
						+ "_tmp;";
				// Runs whether or not the copy succeeded, removing the renamed original table.
				database.execSQL(sqlStr);

				if ((createIndexSqlStrArray != null)
						&& (createIndexSqlStrArray.length > 0)) {
					try {

						for (String createIndexSqlStr : createIndexSqlStrArray) {
							database.execSQL(createIndexSqlStr);
						}

					} catch (SQLException e) {
						// index creation failures are ignored
					}
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	return true;
  }
  
  
  /**
   * Column descriptor holding a name and a typeCodes value. Equality depends on the name alone,
   * and a null name never equals anything, not even the same object.
   */
  public static class ColumnDef
  {
    public String name = "";
    public int type;
    
	@Override
	public boolean equals(Object other) {
		boolean bool = false;
		if ((other instanceof ColumnDef)) {
			ColumnDef obj = (ColumnDef) other;
			if ((this.name != null) && (obj.name != null))
				bool = this.name.equals(obj.name);
		}
		return bool;
	}
  }

  
  /**
   * Returns null for null input. Otherwise it returns one ColumnDef per DaoProperty in the same
   * order, with each type code looked up through getSqlTypeCode, so every property type must
   * appear in typeCodes.
   */
  public static ColumnDef[] toColumnDefs(DaoProperty[] daoColumn)
  {
    if (daoColumn == null)
    {
      return null;
    }
    ColumnDef[] array = new ColumnDef[daoColumn.length];

    int k = 0;
    int n = daoColumn.length;

    for (int m = 0; k < n; m++)
    {
      DaoProperty daoColumnItem = daoColumn[k];
      ColumnDef columnDef = new ColumnDef();
      columnDef.name = daoColumnItem.columnName;
      columnDef.type = getSqlTypeCode(daoColumnItem.type);
      array[m] = columnDef;
      k++;
    }
    return array;
  }

  /** "CREATE TABLE IF NOT EXISTS t (c1 type1, c2 type2, ...)" (TableSqlBuilder is this class). */
  public static String buildCreateTable(String tableName, String[] columns, String[] types)
  {
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
    for (int i = 0; i < columns.length; i++)
    {
      if (i > 0)
        sb.append(", ");
      // Missing entries in types default to TEXT, so columns {id, name} with types {INTEGER} give
      // "CREATE TABLE IF NOT EXISTS t (id INTEGER, name TEXT)"; extra types are ignored.
      sb.append(columns[i]).append(' ').append(i < types.length ? types[i] : "TEXT");
    }
    return sb.append(")").toString();
  }
}
