/*
 * Loads the novel module through ModuleLoader, hands it out as INovelInterface, and turns
 * bookshelf rows into NovelInfo objects. The constructor names the jar and the implementation
 * class. accessInterface and getNovelInterface both call the superclass accessInterface first and
 * then cast the inherited mModuleInstance field, so callers get the same typed object either way.
 * isUpToDate compares the version ModuleConfig records for the jar with a fixed string.
 * readBookFromCursor is static and does not touch the loader: it copies the cursor's current row
 * column by column, reads optional columns only when present, and decodes reading positions from a
 * packed string or, failing that, a single Pos column.
 */
package com.tencent.mtt.external.novel.inhost.module;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.db.user.NovelInfoBeanDao;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

/**
 * Raw ModuleLoader, so the inherited accessInterface returns Object, and the typed view comes from
 * getNovelInterface below.
 */
public class NovelInterfaceModule extends ModuleLoader
{
    public NovelInterfaceModule()
    {
        // Jar name and implementation class name. The same jar name is looked up again in
        // isUpToDate, so the two strings must change together.
        super("com.tencent.mtt.novel.jar", "com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl");
        setRetryCount(1);
        setCheckVersionEnable(true);
    }

    /**
     * Overridden so that generic callers of accessInterface get the same cast instance as callers
     * of getNovelInterface.
     */
    @Override
    public Object accessInterface()
    {
        return getNovelInterface();
    }

    public INovelInterface getNovelInterface()
    {
        // Calls super rather than this.accessInterface, because the override would call back into
        // getNovelInterface without end. The super result is discarded, and the inherited field is
        // read only after this call.
        super.accessInterface();
        // A null field yields null. A non-null object that does not implement INovelInterface
        // throws ClassCastException here.
        return (INovelInterface) mModuleInstance;
    }

    public boolean isUpToDate() {
        // True only for an exact match. A null or different recorded version gives false.
        return "20160721_155829".equals(ModuleConfig.getModuleVersion("com.tencent.mtt.novel.jar"));
    }

    /*
     * bookshelf
     * */
    public static com.tencent.mtt.external.novel.inhost.base.NovelInfo readBookFromCursor(Cursor cursor) {
        // Returns null only for a null cursor. Otherwise it reads the row the cursor is currently
        // on, so the caller must have moved it onto a valid row first. Each column read below
        // without a -1 check must be in the cursor's projection.
        com.tencent.mtt.external.novel.inhost.base.NovelInfo novelBook = null;
        if (null != cursor) {
            novelBook = new com.tencent.mtt.external.novel.inhost.base.NovelInfo();
            novelBook.bookId = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Bookid.columnName));
            novelBook.bookName = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Bookname.columnName));

            novelBook.copyrightType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Copyrighttype.columnName));
            novelBook.site = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Site.columnName));
            novelBook.owner = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Owner.columnName));
            novelBook.subject = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Subject.columnName));
            novelBook.publishNumber = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Publishnumber.columnName));
            novelBook.publishHouse = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Publishhouse.columnName));
            novelBook.contentSize = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Contentsize.columnName));
            novelBook.score = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Score.columnName));
            novelBook.price = cursor.getFloat(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Price.columnName));
            novelBook.isFinish = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Isfinish.columnName));
            novelBook.lastUpdateTime = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Lastupdatetime.columnName));

            // The lastSerialId and lastSerialName set here are replaced further down by the
            // Last_serial_id and Last_serial_name columns.
            novelBook.lastSerialId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Lastserialid.columnName));
            novelBook.lastSerialName = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Lastserialname.columnName));
            novelBook.lastSerialUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Lastserialurl.columnName));
            novelBook.serialNum = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Serialnum.columnName));
            novelBook.originPicUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Orignpicurl.columnName));
            novelBook.cutPicUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Cutpicurl.columnName));
            novelBook.iconPicUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Iconpicurl.columnName));
            novelBook.summary = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Summary.columnName));

            novelBook.readSerialId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Readserialid.columnName));
            novelBook.readSerialName = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Readserialname.columnName));
            novelBook.readSerialUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Readserialurl.columnName));
            novelBook.updateCount = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Updatecount.columnName));
            novelBook.wordsNum = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Wordsnum.columnName));

            novelBook.reportSucc = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Reportsucc.columnName));
            novelBook.readTime = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Read_time.columnName));
            novelBook.novelType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_type.columnName));
            novelBook.localLastModifyTime = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Local_last_modify_time.columnName));
            novelBook.serverLastModifyTime = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Server_last_modify_time.columnName));
            novelBook.inPrivateBrowsing = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Inprivate_browsing.columnName));
            novelBook.lastChapterId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Last_chapter_id.columnName));

            // Overwrites the values read from Lastserialname and Lastserialid above, so these
            // later columns decide the final fields. Moving these lines above those reads would
            // reverse which column wins.
            novelBook.lastSerialName = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Last_serial_name.columnName));
            novelBook.lastSerialId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Last_serial_id.columnName));

            novelBook.readChapterId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Read_chapter_id.columnName));

            novelBook.importSrcCpId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_import_src_cp_id.columnName));
            novelBook.fromCpId = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_from_cp_id.columnName));
            novelBook.fromCpName = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_from_cp_name.columnName));
            novelBook.payType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_pay_type.columnName));
            novelBook.bookPrice = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_book_price.columnName));
            novelBook.letterPrice = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_letter_price.columnName));
            novelBook.isCharge = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_is_charge.columnName));
            novelBook.maxFreeSerNum = cursor.getLong(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_max_free_ser_num.columnName));

            novelBook.sexType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_sex_type.columnName));
            novelBook.payAuto = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Novel_pay_auto.columnName));
            novelBook.localFilePath = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Local_file_path.columnName));
            // From here on, columns are read only if getColumnIndex finds them (it returns -1
            // otherwise). Rows from a projection without them leave these fields as a new
            // NovelInfo has them.
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Support_type.columnName)!=-1)
            {
                novelBook.supportType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Support_type.columnName));
            }
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.File_size.columnName)!=-1)
            {
                novelBook.fileSize = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.File_size.columnName));
            }
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Open_type.columnName)!=-1)
            {
                novelBook.openType = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Open_type.columnName));
            }
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_free_num.columnName)!=-1)
            {
                novelBook.epubFreeNum = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_free_num.columnName));
            }
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_payed.columnName)!=-1)
            {
                novelBook.epubPayed = cursor.getInt(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_payed.columnName));
            }
            if(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_down_url.columnName)!=-1)
            {
                novelBook.epubDownUrl = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Epub_down_url.columnName));
            }

            // Pos_array packs positions as key=value pairs joined by ';'. For example,
            // "0=120;3=45" leads to setPos(0, 120) and then setPos(3, 45).
            String strPos = cursor.getString(cursor.getColumnIndex(NovelInfoBeanDao.Properties.Pos_array.columnName));
            // TextUtils.isEmpty is true for both null and "", so a null or blank packed value
            // falls through to the single Pos column.
            if (!TextUtils.isEmpty(strPos)) {
                String[] posArray = strPos.split(";");
                for (String pos : posArray) {
                    // Only pairs with exactly one '=' pass. "bad" gives one part, and "5=" also
                    // gives one because split drops trailing empty strings. "a=b=c" gives three
                    // parts. A repeated key calls setPos again with the later value.
                    String[] keyValue = pos.split("=");
                    if (keyValue.length == 2) {
                        // Both sides go through StringUtils.parseInt with 0 as the second
                        // argument. The pair "=7" splits into "" and "7", so it still reaches
                        // setPos.
                        novelBook.setPos(StringUtils.parseInt(keyValue[0], 0), StringUtils.parseInt(keyValue[1], 0));
                    }
                }
                // Only rows with novelType 0 are logged, together with the raw packed string.
                if (novelBook.novelType == 0) {
                    LogUtils.t("NovelModule", "shelfBook: " + novelBook.bookName + ", " + novelBook.bookId + ", srcCp_" + novelBook.importSrcCpId + ", pos[" + strPos + "]");
                }
            } else {
                // Fallback when Pos_array is empty: a single Pos value, if that column exists, is
                // stored under key 0. For example, Pos 250 becomes setPos(0, 250). Without the
                // column, no position is set.
                int posColumnIndex = cursor.getColumnIndex(NovelInfoBeanDao.Properties.Pos.columnName);
                if (posColumnIndex != -1) {
                    int iPos = cursor.getInt(posColumnIndex);
                    novelBook.setPos(0, iPos);
                    if (novelBook.novelType == 0) {
                        LogUtils.t("NovelModule", "shelfBook: " + novelBook.bookName + ", " + novelBook.bookId + ", srcCp_" + novelBook.importSrcCpId + ", pos_" + iPos);
                    }
                }
            }
        }

        // Null only when the cursor passed in was null.
        return novelBook;
    }
}
