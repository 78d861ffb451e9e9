/*
 * Locates and creates the directories that hold plugin files: a "plugins" folder under the
 * external data directory, one under the app's private files directory, and named subdirectories
 * beneath a given parent. The private-directory methods create the folder and, when the native
 * tools library is loaded, chmod it to 755 (owner full access, others read and execute). A failed
 * chmod deletes the folder and returns null. When the library is not loaded, the folder is
 * returned without any chmod.
 */
package com.tencent.mtt.browser.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.ConfigUtils2;

import java.io.File;

/**
 * Plugins路径查找
 *
 */
public class PluginDirs {

    public static File getExternalPluginDir() {
        return FileUtils.createDir(ConfigUtils2.getExternalDataDir(), "plugins");
    }

    /**
     *
     * @param context
     * @return 权限设置失败时返回null
     */
    public static File getInternalPluginDir(Context context) {
        File dir = null;
        if (context != null) {
            dir = FileUtils.createDir(FileUtils.getFilesDir(context), "plugins");
            if(dir != null && LinuxToolsJni.gJniloaded){
                LinuxToolsJni linuxToolsJni =  new LinuxToolsJni();
                int ret = linuxToolsJni.Chmod(dir.getAbsolutePath(), "755");
                if(ret != 0) {
                    dir.delete();
                    dir = null;
                }
            }
        }
        return dir;
    }

    /**
     *
     * @param path
     * @param name
     * @param access
     * @return
     */
    public static File createPluginSubDir(File path, String name, String access){

        File file = null;

        if ((path != null) && (!(TextUtils.isEmpty(name)))
                && (!(TextUtils.isEmpty(access)))) {
            File subDir = new File(path, name);
            // An existing subdirectory is returned as it is, with no chmod. A new one needs both
            // the native library and a successful mkdir, else null is returned. The mode string is
            // passed straight to Chmod, e.g. "755".
            if (!subDir.exists()) {
                LinuxToolsJni lt = new LinuxToolsJni();

                if (!LinuxToolsJni.gJniloaded || !subDir.mkdir()) {
                    return file;
                }
                lt.Chmod(subDir.getAbsolutePath(), access);
            }
            file = subDir;
        }

        return file;
    }

    /**
     * Works like getInternalPluginDir but takes the context from AppContext, so it needs no
     * argument and has no null-context branch.
     */
    public static File getAppPluginDir(){
        File files = FileUtils.getFilesDir(AppContext.getContext());

        File pluginDir =  FileUtils.createDir(files, "plugins");

        if(pluginDir != null && LinuxToolsJni.gJniloaded){
            LinuxToolsJni linuxToolsJni =  new LinuxToolsJni();
            int ret = linuxToolsJni.Chmod(pluginDir.getAbsolutePath(),
                    "755");
            if (ret != 0) {
                pluginDir.delete();
                pluginDir = null;
            }
        }

        return pluginDir;
    }


}
