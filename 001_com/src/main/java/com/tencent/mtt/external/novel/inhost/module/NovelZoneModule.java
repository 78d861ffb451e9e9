/*
 * Loads the novel zone module through ModuleLoader as INovelInterface and turns rows of the
 * PubInfoBeanDao table into NovelInfo objects. Loading follows the same pattern as
 * NovelInterfaceModule with a different jar and implementation class: accessInterface and
 * getNovelInterface call the superclass accessInterface before casting the inherited
 * mModuleInstance. isUpToDate compares the jar's recorded version with a fixed string.
 * readBookFromCursor copies the current row field by field, reads optional columns only when
 * present, and decodes reading positions only from the packed Pos_array string.
 */
package com.tencent.mtt.external.novel.inhost.module;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.db.user.PubInfoBeanDao;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

/**
 * Raw ModuleLoader, so the typed INovelInterface view comes only from getNovelInterface.
 */
public class NovelZoneModule extends ModuleLoader
{
    public NovelZoneModule()
    {
        // The jar name is repeated in isUpToDate, so both strings must change together.
        super("com.tencent.mtt.novel_zone.jar", "com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl");
        setRetryCount(1);
        setCheckVersionEnable(true);
    }

    /**
     * Routes generic callers to the typed getter, so both paths return the same instance.
     */
    @Override
    public Object accessInterface()
    {
        return getNovelInterface();
    }

    public INovelInterface getNovelInterface()
    {
        // Calls super, not this.accessInterface, because the override would call back into
        // getNovelInterface without end. The super result is discarded, and the inherited field is
        // cast afterwards.
        super.accessInterface();
        // Null stays null. An instance that does not implement INovelInterface throws
        // ClassCastException.
        return (INovelInterface) mModuleInstance;
    }

    public boolean isUpToDate() {
        // False for a null or differing recorded version.
        return "20160721_155829".equals(ModuleConfig.getModuleVersion("com.tencent.mtt.novel_zone.jar"));
    }

    /*
 * bookshelf
 * */
    public static com.tencent.mtt.external.novel.inhost.base.NovelInfo readBookFromCursor(Cursor cursor) {
        // Null only for a null cursor. Otherwise the cursor must already be on a row, and each
        // column read without a -1 check must be in its projection.
        com.tencent.mtt.external.novel.inhost.base.NovelInfo novelBook = null;
        if (null != cursor) {
            novelBook = new com.tencent.mtt.external.novel.inhost.base.NovelInfo();
            novelBook.bookId = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Bookid.columnName));
            novelBook.bookName = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Bookname.columnName));

            novelBook.copyrightType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Copyrighttype.columnName));
            novelBook.site = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Site.columnName));
            novelBook.owner = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Owner.columnName));
            novelBook.subject = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Subject.columnName));
            novelBook.publishNumber = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Publishnumber.columnName));
            novelBook.publishHouse = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Publishhouse.columnName));
            novelBook.contentSize = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Contentsize.columnName));
            novelBook.score = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Score.columnName));
            novelBook.price = cursor.getFloat(cursor.getColumnIndex(PubInfoBeanDao.Properties.Price.columnName));
            novelBook.isFinish = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Isfinish.columnName));
            novelBook.lastUpdateTime = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Lastupdatetime.columnName));

            novelBook.lastSerialId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Lastserialid.columnName));
            novelBook.lastSerialName = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Lastserialname.columnName));
            novelBook.lastSerialUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Lastserialurl.columnName));
            novelBook.serialNum = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Serialnum.columnName));
            novelBook.originPicUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Orignpicurl.columnName));
            novelBook.cutPicUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Cutpicurl.columnName));
            novelBook.iconPicUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Iconpicurl.columnName));
            novelBook.summary = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Summary.columnName));

            novelBook.readSerialId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Readserialid.columnName));
            novelBook.readSerialName = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Readserialname.columnName));
            novelBook.readSerialUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Readserialurl.columnName));
            novelBook.updateCount = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Updatecount.columnName));
            novelBook.wordsNum = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Wordsnum.columnName));

            novelBook.reportSucc = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Reportsucc.columnName));
            novelBook.readTime = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Read_time.columnName));
            // novelType comes from the Book_type column in this table. The value-0 check near the
            // end uses it to decide whether to log.
            novelBook.novelType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Book_type.columnName));
            novelBook.localLastModifyTime = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Local_last_modify_time.columnName));
            novelBook.serverLastModifyTime = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Server_last_modify_time.columnName));
            novelBook.inPrivateBrowsing = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Inprivate_browsing.columnName));
            novelBook.lastChapterId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Last_chapter_id.columnName));

            // Replaces the lastSerialName and lastSerialId read above from Lastserialname and
            // Lastserialid, so these later reads win.
            novelBook.lastSerialName = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Last_serial_name.columnName));
            novelBook.lastSerialId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Last_serial_id.columnName));

            novelBook.readChapterId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Read_chapter_id.columnName));

            novelBook.importSrcCpId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Import_src_cp_id.columnName));
            novelBook.fromCpId = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.From_cp_id.columnName));
            novelBook.fromCpName = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.From_cp_name.columnName));
            novelBook.payType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Pay_type.columnName));
            novelBook.bookPrice = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Book_price.columnName));
            novelBook.letterPrice = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Letter_price.columnName));
            novelBook.isCharge = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Is_charge.columnName));
            novelBook.maxFreeSerNum = cursor.getLong(cursor.getColumnIndex(PubInfoBeanDao.Properties.Max_free_ser_num.columnName));

            novelBook.sexType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Sex_type.columnName));
            novelBook.payAuto = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Pay_auto.columnName));

            novelBook.localFilePath = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Local_file_path.columnName));
            // Optional columns are read only when getColumnIndex finds them. Otherwise the fields
            // keep the values of a new NovelInfo.
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.Support_type.columnName)!=-1)
            {
                novelBook.supportType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Support_type.columnName));
            }
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.File_size.columnName)!=-1)
            {
                novelBook.fileSize = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.File_size.columnName));
            }
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.Open_type.columnName)!=-1)
            {
                novelBook.openType = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Open_type.columnName));
            }
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_free_num.columnName)!=-1)
            {
                novelBook.epubFreeNum = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_free_num.columnName));
            }
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_payed.columnName)!=-1)
            {
                novelBook.epubPayed = cursor.getInt(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_payed.columnName));
            }
            if(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_down_url.columnName)!=-1)
            {
                novelBook.epubDownUrl = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Epub_down_url.columnName));
            }

            // Packed positions as key=value pairs separated by ';'. For example, "1=80;4=16" gives
            // setPos(1, 80) and then setPos(4, 16).
            String strPos = cursor.getString(cursor.getColumnIndex(PubInfoBeanDao.Properties.Pos_array.columnName));
            // A null or empty string leaves every position unset. Unlike
            // NovelInterfaceModule.readBookFromCursor, there is no fallback to a single Pos column
            // here.
            if (!TextUtils.isEmpty(strPos)) {
                String[] posArray = strPos.split(";");
                for (String pos : posArray) {
                    // Only exactly two parts pass. "7=" and "x" each give one part and are
                    // skipped, while "=9" gives "" and "9" and is passed on. A repeated key calls
                    // setPos again with the later value.
                    String[] keyValue = pos.split("=");
                    if (keyValue.length == 2) {
                        // Both parts are parsed by StringUtils.parseInt with 0 as the second
                        // argument.
                        novelBook.setPos(StringUtils.parseInt(keyValue[0], 0), StringUtils.parseInt(keyValue[1], 0));
                    }
                }
                // Logs only rows with novelType 0, under the NovelProxy tag.
                if (novelBook.novelType == 0) {
                    LogUtils.t("NovelProxy", "shelfBook: " + novelBook.bookName + ", " + novelBook.bookId + ", srcCp_" + novelBook.importSrcCpId + ", pos[" + strPos + "]");
                }
            }
        }

        // Null only when the cursor passed in was null.
        return novelBook;
    }
}
