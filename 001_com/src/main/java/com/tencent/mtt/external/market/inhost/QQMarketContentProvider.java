/*
 * Exposes one SQLite table, softwares, in the browser database through a content provider that is
 * keyed by URI path. Each operation maps its URI to a code through the shared UriMatcher, and an
 * unregistered path leads to IllegalArgumentException. insert, delete and query act on the table
 * directly. update either edits rows or, for the updateusage path, raises usage counts for each
 * package. ensureTable creates the table on first use from the parallel name and type arrays, so
 * no setup call is needed first.
 */
package com.tencent.mtt.external.market.inhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.DbTableHelper;
import com.tencent.mtt.browser.db.BrowserDatabase;

import java.util.List;

public class QQMarketContentProvider extends ContentProvider {
    /**
     * Operations accept only the paths registered in getUriMatcher, and this base path is not
     * among them.
     */
    public static final Uri softwaresUri = Uri.parse("content://mtt_qqmarket_kankan/softwares");
    public static final Uri insertUri = Uri.parse("content://mtt_qqmarket_kankan/softwares/insert");
    public static final Uri updateUri = Uri.parse("content://mtt_qqmarket_kankan/softwares/update");
    public static final Uri deleteUri = Uri.parse("content://mtt_qqmarket_kankan/softwares/delete");
    public static final Uri queryUri = Uri.parse("content://mtt_qqmarket_kankan/softwares/query");
    public static final Uri updateUsageUri = Uri.parse("content://mtt_qqmarket_kankan/softwares/updateusage");
    private static UriMatcher uriMatcher = null;
    /**
     * Set after the first pass through ensureTable that throws nothing, so later calls skip the
     * existence check; an exception leaves it false and the next call retries.
     */
    private boolean tableCreated = false;

    /**
     * Parallel to getColumnTypes: index i of each array describes one column, for example pkgname
     * is TEXT NOT NULL. The updateusage path stores the usage count in extend_int and the last-use
     * time in extend_text_2.
     */
    public static String[] getColumnNames() {
        return new String[]{"pkgname", "ignore", "extend_int", "md5", "version", "extrainfo", "url", "extend_text_1", "extend_text_2"};
    }

    public static String[] getColumnTypes() {
        return new String[]{"TEXT NOT NULL", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "TEXT", "INTEGER DEFAULT 0", "TEXT", "TEXT", "TEXT", "TEXT"};
    }

    private void ensureTable() {
        if (!this.tableCreated) {
            try {
                SQLiteDatabase db = BrowserDatabase.open();
                if (db != null && !DBUtils.existTable(db, "softwares")) {
                    db.execSQL(DbTableHelper.buildCreateTable("softwares", getColumnNames(), getColumnTypes()));
                }
                this.tableCreated = true;
            } catch (Exception e) {
                this.tableCreated = false;
            }
        }
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selections, String[] slectionArgs) {
        // Returns -1 without matching the URI when the selection is empty or its arguments are
        // null, so an unknown URI throws only when a selection is given. Otherwise it returns the
        // number of deleted rows, or -1 if opening or deleting throws.
        int result = -1;
        ensureTable();
        if (!TextUtils.isEmpty(selections) && slectionArgs != null) {
            switch (getUriMatcher().match(uri)) {
                case 4:
                    try {
                        SQLiteDatabase db = BrowserDatabase.open();
                        result = db.delete("softwares", selections, slectionArgs);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return result;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        // On success the caller's own URI is returned rather than a row URI. Null means values was
        // null, the insert returned -1, or it threw.
        Uri itemUri = null;
        ensureTable();
        if (values != null) {
            switch (getUriMatcher().match(uri)) {
                case 0:
                    try {
                        SQLiteDatabase db = BrowserDatabase.open();
                        if (db.insert("softwares", "Null", values) != -1) {
                            itemUri = uri;
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return itemUri;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] columns, String selections, String[] slectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = null;
        try {
            db = BrowserDatabase.open();
        } catch (Exception e) {
        }
        // If the database cannot be opened, the method returns null before the URI is checked, so
        // an unknown URI does not throw in that case.
        if (db != null) {
            switch (getUriMatcher().match(uri)) {
                case 5:
                    ensureTable();
                    qb.setTables("softwares");
                    String limit = null;
                    List<String> sgmentList = uri.getPathSegments();
                    // softwares/query/<count> limits the result to the first <count> rows
                    if (sgmentList != null && sgmentList.size() == 3) {
                        // For softwares/query/20 the segments are softwares, query and 20, which
                        // gives limit 0,20 (offset 0, twenty rows). A segment that is not a
                        // positive number, such as 0 or abc, leaves the result unlimited.
                        int limitCount = StringUtils.parseInt(sgmentList.get(2), -1);
                        if (limitCount > 0) {
                            limit = "0," + limitCount;
                        }
                    }
                    cursor = qb.query(db, columns, selections, slectionArgs, null, null, sortOrder, limit);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return cursor;
    }

    @Override // android.content.ContentProvider
    public int update(Uri  uri, ContentValues values, String selections, String[] slectionArgs) {
        switch (getUriMatcher().match(uri)) {
            case 3:
                // Code 3 needs a selection, its arguments and values. If any is missing, or an
                // exception occurs, the result is -1; otherwise it is the number of updated rows.
                if (!TextUtils.isEmpty(selections) && slectionArgs != null && values != null) {
                    ensureTable();
                    try {
                        SQLiteDatabase db = BrowserDatabase.open();
                        return db.update("softwares", values, selections, slectionArgs);
                    } catch (Exception e) {
                        return -1;
                    }
                }
                return -1;
            case 6:
                if (values == null) {
                    return -1;
                }
                ensureTable();
                // The updateusage path expects key_update_pkgnames to hold package names joined by
                // semicolons.
                String pkgStr = values.getAsString("key_update_pkgnames");
                if (TextUtils.isEmpty(pkgStr)) {
                    return -1;
                }
                // split drops trailing empty pieces, so a value made only of semicolons, such as
                // ;;, gives an empty array and -1. A value like a;;b keeps an empty name, which is
                // counted like any other.
                String[] pkgArray = pkgStr.split(";");
                if (pkgArray == null || pkgArray.length == 0) {
                    return -1;
                }
                SQLiteDatabase db = null;
                try {
                    db = BrowserDatabase.open();
                    // All packages commit together: errors for a single package are caught inside
                    // the loop, and setTransactionSuccessful is reached only if the loop finishes.
                    db.beginTransaction();
                    long currentTime = System.currentTimeMillis();
                    for (String itemStr : pkgArray) {
                        Cursor cursor = null;
                        try {
                            String where = "pkgname = ?";
                            String[] whereArgs = new String[]{itemStr};
                            cursor = db.query(false, "softwares", new String[]{"*"}, where, whereArgs, null, null, null, null);
                            int usageCount = 0;
                            boolean exist = false;
                            if (cursor != null && cursor.moveToFirst()) {
                                exist = true;
                                usageCount = cursor.getInt(cursor.getColumnIndex("extend_int"));
                                // A negative stored count is treated as 0, so -3 becomes 1 after
                                // the increment. A package stored at 4 becomes 5, and a package
                                // with no row is inserted with 1.
                                if (usageCount < 0) {
                                    usageCount = 0;
                                }
                            }
                            int newUsageCount = usageCount + 1;
                            ContentValues valuesDB = new ContentValues();
                            valuesDB.put("pkgname", itemStr);
                            valuesDB.put("extend_int", Integer.valueOf(newUsageCount));
                            valuesDB.put("extend_text_2", Long.valueOf(currentTime));
                            if (exist) {
                                db.update("softwares", valuesDB, where, whereArgs);
                            } else {
                                db.insert("softwares", "Null", valuesDB);
                            }
                        } catch (Exception e) {
                            // a failing package is skipped, the others are still counted
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    return -1;
                } finally {
                    // db stays null when open throws, and inTransaction covers the case where
                    // beginTransaction never ran. Ending without the success mark rolls the batch
                    // back.
                    if (db != null && db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                        }
                    }
                }
                // This path returns -1 whether or not the counts were written, so callers cannot
                // use the result to learn about success.
                return -1;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    UriMatcher getUriMatcher() {
        if (uriMatcher != null) {
            return uriMatcher;
        }
        // -1 is UriMatcher.NO_MATCH, the code returned for unregistered paths, which falls to each
        // operation's default branch.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/insert", 0);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/update", 3);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/delete", 4);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/query", 5);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/query/*", 5);
        uriMatcher.addURI("mtt_qqmarket_kankan", "softwares/updateusage", 6);
        return uriMatcher;
    }
}
