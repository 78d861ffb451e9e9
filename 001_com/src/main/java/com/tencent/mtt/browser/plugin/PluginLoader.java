/*
 * Creates DexClassLoader instances for plugin dex and jar files and caches them by file name.
 * prepareDex and copyDex first copy the file out of assets through PluginFileInstaller. loadDex
 * then builds a loader once and returns the cached one on later calls, until removeDexLoader drops
 * the entry. tryLoadDex and getDexLoader wrap loadDex, logging any exception and returning null
 * instead. A main-looper Handler delivers CallbackMessage results to a Callback on the UI thread.
 */
package com.tencent.mtt.browser.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.external.novel.inhost.base.NovelDexClassLoader;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

public class PluginLoader {

    // for dex
    private static Map<String, DexClassLoader> dexLoaders = Collections.synchronizedMap(new HashMap<String, DexClassLoader>());

    // for class
    private static Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

    /**
     * These locks guard put and remove. The dex map is itself synchronized, and loadDex holds
     * dexLock across its lookup, creation and put.
     */
    static Object dexLock = new Object();
    static Object classLock = new Object();


    public static DexClassLoader getDexLoader(String fileName) {
        // Passes no native library path, so if a new loader has to be built, createDexLoader falls
        // back to the app's native library directory.
        return tryLoadDex(fileName, null);
    }

    /**
     * fullPath is the directory holding fileName; null or empty means ModuleConfig.dexOutputDir.
     * The cache key is fileName alone, so a cached loader is returned whatever fullPath or lip is
     * passed. When no loader can be built, null is returned and nothing is cached, so the next
     * call tries again.
     */
    public static DexClassLoader loadDex(String fullPath, String fileName, String lip)
            throws Exception {
        // The lookup, creation and put all run under dexLock.
        synchronized (dexLock) {
            DexClassLoader dexLoader = dexLoaders.get(fileName);
            if (dexLoader == null) {
                dexLoader = createDexLoader(fullPath, fileName, lip);
                if (dexLoader != null) {
                    dexLoaders.put(fileName, dexLoader);
                }
            }
            return dexLoader;
        }
    }

    public static boolean prepareDex(String fileName, String version) {
        boolean ret = true;
        // A cached loader means the file was already loaded, so copying is skipped and true is
        // returned.
        if (dexLoaders.containsKey(fileName)) {
            return ret;
        } else {

            // getDir creates the private dynamic_jar_output directory if needed. The file is then
            // copied into it from the "dex" asset folder.
            File pathDir = AppContext.getContext().getDir("dynamic_jar_output",
                    Context.MODE_PRIVATE);
            if (pathDir == null) {
                ret = false;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("errorType", "outPath error");
                params.put("outPath", "null");
                StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", params);
            } else {
                ret = PluginFileInstaller.copyPluginFile(fileName, "dex", pathDir, version);
            }
        }
        return ret;
    }

    /*
     * @return true if copy file
     */
    public static boolean copyDex(String fullDir, String srcAssertPath, String fileName, String version) {
        // Returns false when a loader is already cached, without copying. Otherwise it returns
        // copyPluginFile's result, which is also true when the file was already current and
        // nothing was copied.
        if (dexLoaders.containsKey(fileName)) {
            return false;
        } else {

            File pathDir = new File(fullDir);
            return PluginFileInstaller.copyPluginFile(fileName, srcAssertPath, pathDir, version);
        }
    }

    public static DexClassLoader loadDexFile(String fileName, String version) {
        // The copy result is ignored. The load is tried anyway and yields null if it fails.
        prepareDex(fileName, version);
        return tryLoadDex(fileName, null);
    }

    public static void removeDexLoader(String entryPointId) {
        if (entryPointId != null) {
            // The containsKey check runs outside dexLock, but the remove runs under it, so it
            // cannot interleave with loadDex's lookup, create and put sequence.
            if (dexLoaders.containsKey(entryPointId)) {
                synchronized (dexLock) {
                    dexLoaders.remove(entryPointId);
                }
            }
        }
    }

    private static DexClassLoader createDexLoader(String fullDir, String fileName, String lip)
            throws Exception {
        Context context = AppContext.getContext();
        // Also serves as the optimized output directory for every loader built here. Without it no
        // loader is built and null is returned.
        File optDir = ModuleConfig.dexOutputDir;
        if (optDir == null)
            return null;
        File dexFile = null;
        if(TextUtils.isEmpty(fullDir)){
            dexFile = new File(optDir, fileName);
        }else{
            dexFile = new File(fullDir, fileName);
        }

        DexClassLoader loader = null;
        // A null or empty lip means native libraries are searched in the app's own native library
        // directory.
        if ((lip == null) || (lip.length() == 0))
            lip = ConfigUtils2.getNativeLibraryDir(context);

        String filePath = dexFile.getAbsolutePath();

        // Two specific jar names get a NovelDexClassLoader. Every other file gets a plain
        // DexClassLoader whose parent is the app's class loader.
        if (filePath.contains("com.tencent.mtt.novel.jar")
                || filePath.contains("com.tencent.mtt.novel_zone.jar"))
            loader = new NovelDexClassLoader(filePath, optDir.getAbsolutePath(), lip);
        else
            loader = new DexClassLoader(filePath, optDir.getAbsolutePath(),
                    lip, context.getClassLoader());
        return loader;
    }

    /**
     * The class loader of a module jar in libDir; a part without a jar there is built into the
     * app, so the app's own loader finds its classes.
     */
    public static ClassLoader createClassLoader(String libDir, String jarFileName, String libPath) {
        Context context = AppContext.getContext();
        File jar = new File(libDir, jarFileName);
        // Also falls back to the app's loader when there is no dex output directory, since the
        // DexClassLoader below needs one.
        if (!jar.isFile() || ModuleConfig.dexOutputDir == null) {
            return context.getClassLoader();
        }
        return new DexClassLoader(jar.getAbsolutePath(), ModuleConfig.dexOutputDir.getAbsolutePath(), libPath,
                context.getClassLoader());
    }

    public static void removeClassCache(String clsName) {
        if (clsName != null) {
            if (classCache.containsKey(clsName)) {
                synchronized (classLock) {
                    classCache.remove(clsName);
                }
            }
        }
    }

    /**
     * Pairs a Callback with an optional result, sent as a Message's obj to callbackHandler.
     */
    public static class CallbackMessage {
        Callback callback;
        Object result;
    }

    public static DexClassLoader tryLoadDex(String fileName, String lip) {
        DexClassLoader loader = null;
        try {
            loader = loadDex(null, fileName, lip);
        } catch (Exception e) {
            Log.e("PluginLoader", "loadDex failed: " + fileName, e);
        }
        return loader;
    }

    public static interface Callback {
        /**
         * Complete
         */
        void onComplete();

        /**
         * Result Return
         */
        void onResult(Object obj);

    }

    /**
     * Runs on the main thread. A non-null result goes to onResult and a null one to onComplete; a
     * message without a CallbackMessage or without a callback is ignored.
     */
    static Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CallbackMessage cm = (CallbackMessage) msg.obj;
            if (cm != null && cm.callback != null) {
                if (cm.result != null) {
                    cm.callback.onResult(cm.result);
                } else {
                    cm.callback.onComplete();
                }
            }
        }
    };

}
