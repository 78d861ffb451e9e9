/*
 * Copies a plugin file out of the app's assets into a target directory when the copy there is
 * missing or older than the app's package source file, then records the app version in push
 * settings. Failures to delete old files, IO errors and bad arguments are reported as
 * LOAD_DEX_FAILD stat events, except for one exempt file name. An IO error during the copy also
 * shows a low-storage toast. The result is false only for bad arguments or an IO error; a failed
 * delete alone still returns true.
 */
package com.tencent.mtt.browser.plugin;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PluginFileInstaller {

    /*
     *  @param fileName 需要拷贝的文件名
     *  @param srcAssetPath 需要拷贝文件所在的asset路径
     *  @param pluginsPath 需要拷贝的目标路径
     */

    public static boolean copyPluginFile(final String fileName,
            final String srcAssetPath, final File pluginsPath, String appVersion) {
        boolean result = true;
        // False only for the one file name whose failures are not reported; every report below
        // checks this flag.
        boolean bNeedReportException = "beacon_dynamic.jar".equals(fileName) ? false : true;
        if ((!(TextUtils.isEmpty(fileName))) && (!(TextUtils.isEmpty(srcAssetPath))) && (pluginsPath != null)) {

            File file = new File(pluginsPath, fileName);

            // Keys the stored version by asset path and file name. Slashes in the path become
            // underscores, so srcAssetPath "a/b" with fileName "foo.jar" gives
            // DYNAMIC_LIB_VERSION_a_b_foo.jar.
            String prefKey =   "DYNAMIC_LIB_VERSION_" + srcAssetPath.replace("/", "_") + "_" + fileName;
            boolean needCopy  = false;

            if(!file.exists()){
    	        needCopy = true;
    	    }else{
                // Compares against the modification time of the app's package source file; a
                // target file older than it is copied again.
                File apkFinalFile = new File(PackageUtils.getSelfSourceDir());
                if(file.lastModified() < apkFinalFile.lastModified()){
                    needCopy = true;
                }
    	    }


    	    // When the target is present and not older than the package file, nothing is copied,
    	    // no version is written and the result stays true.
    	    if(needCopy){

    	    	try {
                    if (file.exists() && !file.delete()){
                        if(bNeedReportException){
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("errorType", "delete file error");
                            params.put("libFileName", fileName);
                            params.put("libFilePath", file.getAbsolutePath());
                            StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", params);
                        }
                    }

                    // For a .jar, the .dex of the same base name beside it is deleted too, e.g.
                    // foo.jar removes foo.dex, so no .dex from an earlier copy is left next to the
                    // new jar.
                    if (fileName.endsWith(".jar")){
                        String dexFileName = fileName.replace(".jar", ".dex");
                        File dexFile = new File(pluginsPath, dexFileName);
                        if(dexFile.exists() && !dexFile.delete()){
                            if(bNeedReportException){
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("errorType", "delete dex file error");
                                params.put("libFileName", fileName);
                                params.put("libFilePath", file.getAbsolutePath());
                                StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", params);
                            }
                        }
                    }
                    // The copy runs even if deleting the old file failed above. The asset is read
                    // from srcAssetPath + '/' + fileName, e.g. "dex/foo.jar".
                    FileUtils.copyAssetsFileTo(AppContext.getContext(), srcAssetPath + '/' + fileName, file);
                    // 拷贝完之后保存版本号
                    PushSettings.putString(prefKey, appVersion);

                } catch (IOException e) {
                    if(bNeedReportException) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("errorType", "io error");
                        params.put("libFileName", fileName);
                        params.put("libFilePath", file.getAbsolutePath());
                        StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", params);
                    }
                    TipsToast.showResourceTip(R.string.no_data_space_note, Toast.LENGTH_SHORT);
                    result = false;
                }
    	    }

        } else {
        	// Reached when fileName or srcAssetPath is empty or pluginsPath is null; nothing is
        	// copied.
        	result = false;
            if(bNeedReportException) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("errorType", "params error");
                params.put("libFileName", fileName);
                params.put("srcAssertPath", srcAssetPath);
                StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", params);
            }
        }
        return result;
    }

}
