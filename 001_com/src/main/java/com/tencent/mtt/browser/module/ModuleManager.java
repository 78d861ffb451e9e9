/*
 * Manages class loaders and classes for dynamic jars kept in a lib directory. loadModuleClass
 * checks a class cache, then gets a loader from getCachedClassLoader, which serializes creation
 * per jar name and keeps one loader per jar in classLoaderCache. createClassLoader holds a file
 * lock while checkLibFile decides whether to copy the jar from the APK assets folder "dex", and
 * then asks PluginLoader for a loader with a native library search path. The loaded class is then
 * either instantiated through a matching constructor or asked for an object through a static
 * method. Failures along this path are sent as statistics events and become null results rather
 * than thrown exceptions.
 */
package com.tencent.mtt.browser.module;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.plugin.PluginLoader;
import com.tencent.mtt.browser.setting.lock.FileLock;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModuleManager {
    /**
     * These static fields are resolved once, when the class initializes, from the application
     * context.
     */
    final static Context appContext = AppContext.getAppContext();
    /**
     * 加载Jar的生成Dex的缓存路径
     */
    public final static File dynamicJarOutputDir = appContext.getDir("dynamic_jar_output", Context.MODE_PRIVATE);

    /**
     * 宿主的ClassLoader
     */
    final static ClassLoader hostClassLoader = appContext.getClassLoader();
    /**
     * 宿主路径，未指定so路径时作为ClassLoader的库加载路径
     */
    final static String hostClassPath = ConfigUtils2.getLibraryPath(appContext);

    /**
     * Dex 内 Native Library Directory路径
     */
    public final static String nativeLibraryDir = FileUtils.getNativeLibraryDir(appContext);

    /**
     * 各个动态Jar的ClassLoader缓存Map
     */
    static HashMap<String, ClassLoader> classLoaderCache = new HashMap<String, ClassLoader>();

    /**
     * 各个动态Jar中的类指针缓存
     */
    static HashMap<String, Class<?>> classCache = new HashMap<String, Class<?>>();

    static ModuleManager instance = null;

    /**
     * 每个jar文件对应的锁对象
     */
    static Map<String, Object> lockObjects = Collections.synchronizedMap(new HashMap<String, Object>());

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        // Created lazily; the second check inside the class lock keeps two threads from both
        // creating an instance.
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取加载Jar包的ClassLoader，如果有缓存，使用缓存
     */
    public static ClassLoader getClassLoader(ModuleInfo libinfo) {
        return getClassLoader(libinfo, true);
    }

    public static ClassLoader getClassLoader(ModuleInfo libinfo, boolean checkFile) {
        // Caching is always requested here; only file checking is left to the caller.
        return getCachedClassLoader(libinfo, true, checkFile);
    }

    /**
     * 获取缓存的ClassLoader，没有则创建
     *
     * @param cache     是否要缓存classloader
     * @param checkFile 是否检查lib文件
     */
    public static ClassLoader getCachedClassLoader(ModuleInfo libinfo, boolean cache, boolean checkFile) {
        ClassLoader result;
        // Missing info, lib directory or jar name gives null without creating anything.
        if (libinfo != null && libinfo.libDir != null && libinfo.jarFileName != null) {
            Object lock;
            // Getting or creating the lock object happens under the map's own monitor, so two
            // threads asking for the same jar receive the same lock.
            synchronized (lockObjects) {
                lock = lockObjects.get(libinfo.jarFileName);
                if (lock == null) {
                    lock = new Object();
                    lockObjects.put(libinfo.jarFileName, lock);
                }
            }
            // The per-jar lock lets different jars build loaders in parallel while a given jar's
            // loader is built once; a thread that waited here finds the loader in the cache,
            // unless the first caller passed cache as false.
            synchronized (lock) {
                synchronized (classLoaderCache) {
                    result = classLoaderCache.get(libinfo.jarFileName);
                }
                if (result == null) {
                    result = createClassLoader(libinfo, checkFile);
                    if (cache && result != null) {
                        synchronized (classLoaderCache) {
                            classLoaderCache.put(libinfo.jarFileName, result);
                        }
                    }
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    public static ClassLoader getClassLoader(String libFileName, String libFilePath, String libFileLocalPath, String version) {
        return getClassLoader(libFileName, libFilePath, libFileLocalPath, version, true);
    }

    public static ClassLoader getClassLoader(String libFileName, String libFilePath, String libFileLocalPath, String version, boolean checkFile) {
        return getClassLoader(new ModuleInfo(libFileName, libFilePath, null, libFileLocalPath, null, version, null, null), checkFile);

    }

    /**
     * 执行静态方法
     */
    private Object invokeStaticMethod(Class<?> aObjectClass, ModuleInfo moduleInfo) throws NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        Object result = null;
        // 获取指定方法
        Method aMethod = aObjectClass.getDeclaredMethod(moduleInfo.methodName, moduleInfo.paramTypes);
        if (aMethod != null) {
            // The class is passed as the receiver; for a static method the receiver is ignored.
            result = aMethod.invoke(aObjectClass, moduleInfo.params);
        }
        return result;
    }

    static void cacheClass(String className, Class<?> clazz) {
        // A null class name is ignored; a repeated name replaces the earlier class.
        if (className != null) {
            classCache.put(className, clazz);
        }
    }

    /**
     * 统计上报动态Jar时出现的异常
     *
     * @param jarName jar的文件名
     * @param action  jar文件错误类型
     * @param path    jar文件的存放绝对路径
     * @param e       抛出的异常信息
     */
    public static void reportLoadError(String jarName, String action, String path, Throwable e) {
        // Errors for this one jar name are never reported.
        if ("beacon_dynamic.jar".equals(jarName)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("libFileName", jarName);
        map.put("errorType", action);
        // Path and exception are added only when present, so every event carries at least the jar
        // name and error type.
        if (!TextUtils.isEmpty(path))
            map.put("libFilePath", path);
        if (e != null)
            map.put("Throwable", e.toString());

        StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", map);
    }

    private static ClassLoader createClassLoader(ModuleInfo libinfo, boolean checkFile) {
        ClassLoader result = null;

        // The file lock spans the asset check, the possible copy and loader creation; it is
        // released directly on the check-failure branch and in finally on the other.
        FileLock lock = new FileLock(libinfo.libDir, libinfo.jarFileName);
        lock.setTimeout(10 * 1000L);
        lock.lock();
        boolean checkPass = true;
        if (checkFile) {
            checkPass = checkLibFile(libinfo);
        }

        if (!checkPass) {
            lock.unlock();
            reportLoadError(libinfo.jarFileName, "check_assets_error", null, null);
            new Exception("checkLibFile: " + libinfo.jarFileName + " failed!!!").printStackTrace();
        } else {
            String libPath = hostClassPath;
            final String soPath = libinfo.soPath;

            // Library path choice: with no soPath the host path is used; a soPath already
            // containing nativeLibraryDir is used as is; otherwise both are joined, e.g. "/x/so"
            // and "/app/lib" give "/x/so:/app/lib" with Android's ":" separator.
            if (TextUtils.isEmpty(soPath)) {
                libPath = hostClassPath;
            } else {
                if (soPath.contains(nativeLibraryDir)) {
                    libPath = soPath;
                } else {
                    libPath = soPath + File.pathSeparator + nativeLibraryDir;
                }
            }
            try {
                result = PluginLoader.createClassLoader(libinfo.libDir, libinfo.jarFileName, libPath);
            } catch (Throwable e) {
                reportLoadError(libinfo.jarFileName, "getClassLoader_error", null, e);
            } finally {
                // 关闭文件锁
                lock.unlock();
            }
        }
        return result;
    }

    public static ClassLoader findClassLoader(String jarName) {
        if (jarName != null && classLoaderCache.containsKey(jarName)) {
            return classLoaderCache.get(jarName);
        }
        return null;
    }

    /**
     * 实例化对象
     */
    private Object instantiate(Class<?> aObjectClass, ModuleInfo moduleinfo) throws IllegalArgumentException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        Object result = null;
        // Declared constructors include non-public ones; the first match in the array's order
        // wins, and that order is not specified.
        Constructor<?>[] constructors = aObjectClass.getDeclaredConstructors();
        Constructor<?> matchedConstructor = null;
        if (constructors != null) {
            for (int i = 0; i < constructors.length; i++) {
                Constructor<?> aConstructor = constructors[i];
                Class<?>[] types = aConstructor.getParameterTypes();

                boolean typesMatch = true;
                // 没有参数类型信息
                if (types == null) {
                    typesMatch = moduleinfo.paramTypes == null && (moduleinfo.paramTypes == null || moduleinfo.paramTypes.length <= 0);
                } else {
                    // With no paramTypes only a no-argument constructor matches; otherwise the
                    // counts must be equal and each declared type must accept the given type. For
                    // paramTypes {String.class}, constructors taking (String) or (Object) both
                    // match, while (Integer) or (String, int) do not.
                    typesMatch = (moduleinfo.paramTypes != null || types.length <= 0) && (moduleinfo.paramTypes == null || types.length == moduleinfo.paramTypes.length);
                    if (typesMatch) {
                        for (int j = 0; j < types.length; j++) {
                            Class<?> aClass = types[j];
                            if (!aClass.isAssignableFrom(moduleinfo.paramTypes[j])) {
                                typesMatch = false;
                                break;
                            }
                        }
                    }
                }
                if (typesMatch) {
                    matchedConstructor = aConstructor;
                    break;
                }
            }
        }
        if (matchedConstructor != null) {
            // No matching constructor gives null, which loadIfNeed handles as a failed load.
            result = matchedConstructor.newInstance(moduleinfo.params);
        }
        return result;
    }

    /**
     * 检查lib文件是否需要从Asset中复制
     */
    static boolean checkLibFile(ModuleInfo libinfo) {
        // 非上次版本，尝试从APK解出
        boolean needCopy = false;
        File aFile = new File(libinfo.libDir, libinfo.jarFileName);
        // A missing jar is copied only when the assets ship it; otherwise only its version is
        // recorded and the check passes.
        if (!aFile.exists()) {
            // 文件不存在，复制文件; a part without a shipped jar is built into the app, whose class
            // path holds its classes.
            needCopy = isShipped(libinfo.jarFileName);
            if (!needCopy) {
                ModuleConfig.saveLibVersion(libinfo.jarFileName, libinfo.version);
            }
        } else {
            File apkFile = new File(PackageUtils.getApkPath());
            // apk更新，lib文件需要更新，才复制文件
            if (aFile.lastModified() < apkFile.lastModified()) {
                needCopy = true;
            }
        }
        // Without a copy the check passes; with one it passes only if the copy succeeded, and only
        // then is the version saved.
        boolean result = true;
        if (needCopy) {
            result = copyLibFileFromAssets(libinfo);
            if (result) {
                ModuleConfig.saveLibVersion(libinfo.jarFileName, libinfo.version);
            }
        }
        return result;
    }

    static boolean isShipped(String jarFileName) {
        try {
            // An IOException while listing the assets counts as not shipped.
            String[] names = appContext.getAssets().list("dex");
            return names != null && java.util.Arrays.asList(names).contains(jarFileName);
        } catch (IOException e) {
            return false;
        }
    }

    public static void removeClassLoader(String jarName) {
        // PluginLoader is told to drop its loader only when this cache held an entry for the name.
        if (jarName != null && classLoaderCache.containsKey(jarName)) {
            classLoaderCache.remove(jarName);
            PluginLoader.removeDexLoader(jarName);
        }
    }

    /**
     * 从Asset里面抽出缓存到私有目录，失败时恢复备份文件。
     */
    private static boolean copyLibFileFromAssets(ModuleInfo libinfo) {
        boolean result = false;
        File libFile = new File(libinfo.libDir, libinfo.jarFileName);
        File libBakFile = null;
        File dexLibFile = null;
        File dexLibBakFile = null;
        try {
            // The old jar and its dex sibling are first renamed to ".bak" names, after deleting
            // any older backup, so they can be put back if the copy fails.
            if (libFile.exists()) {
                libBakFile = new File(libinfo.libDir, libinfo.jarFileName + ".bak");
                if (libBakFile.exists()) {
                    libBakFile.delete();
                }
                libFile.renameTo(libBakFile);
            }
            if (libinfo.jarFileName.endsWith(".jar")) {
                String dexFileName = libinfo.jarFileName.replace(".jar", ".dex");
                dexLibFile = new File(libinfo.libDir, dexFileName);
                if (dexLibFile.exists()) {
                    dexLibBakFile = new File(libinfo.libDir, dexFileName + ".bak");
                    if (dexLibBakFile.exists()) {
                        dexLibBakFile.delete();
                    }
                    dexLibFile.renameTo(dexLibBakFile);
                }
            }
            // Copies the asset "dex/" plus the jar name onto the jar's usual location.
            result = FileUtils.copyAssetsFileTo(appContext, "dex/" + libinfo.jarFileName, libFile);

            // On success both backups are deleted, so the old dex does not stay beside the new
            // jar; a failed deletion is only reported, not treated as failure.
            if (result) {
                // 成功后删除备份
                if (libBakFile != null) {
                    if (libBakFile.exists()) {
                        if (!libBakFile.delete()) {
                            reportLoadError(libinfo.jarFileName, "delete file error", libFile.getAbsolutePath(), null);
                        }
                    }
                }
                if (dexLibBakFile != null) {
                    if (dexLibBakFile.exists()) {
                        if (!dexLibBakFile.delete()) {
                            reportLoadError(libinfo.jarFileName, "delete dex file error", libFile.getAbsolutePath(), null);
                        }
                    }
                }
            } else {
                // 失败后，恢复备份文件
                if (libBakFile != null) {
                    if (libBakFile.exists()) {
                        if (libFile.exists()) {
                            libFile.delete();
                        }
                        libBakFile.renameTo(libFile);
                    }
                }

                if (dexLibBakFile != null) {
                    if (dexLibBakFile.exists() && dexLibFile != null) {
                        if (dexLibFile.exists()) {
                            dexLibFile.delete();
                        }
                        dexLibBakFile.renameTo(dexLibFile);
                    }
                }
            }
        } catch (IOException e) {
            // On IOException the result stays false, the backups are restored and a storage-space toast is shown.
            if (libBakFile != null && libBakFile.exists()) {
                libFile.delete();
                libBakFile.renameTo(libFile);
            }
            if (dexLibBakFile != null && dexLibBakFile.exists() && dexLibFile != null) {
                dexLibFile.delete();
                dexLibBakFile.renameTo(dexLibFile);
            }
            reportLoadError(libinfo.jarFileName, "io error", libFile.getAbsolutePath(), e);
            TipsToast.show(R.string.no_data_space_note, 0);
        }
        return result;
    }

    /*********************************************************
     * 静态方法
     ********************************************************/

    /**
     * 清除ClassCache
     */
    public static void removeCachedClass(String className) {
        if (className != null && classCache.containsKey(className)) {
            // PluginLoader drops its cached class only when this cache held the name.
            classCache.remove(className);
            PluginLoader.removeClassCache(className);
        }
    }

    /*********************************************************
     * 动态Jar方法实现
     ********************************************************/

    /**
     * 获取缓存的Class
     */
    Class<?> getCachedClass(String className) {
        if (className == null) {
            return null;
        }
        return classCache.get(className);
    }

    /**
     * 1 获取缓存的Class 2 获取缓存的ClassLoader 3 创建classLoader 4创建Class
     */
    Object loadModuleClass(ModuleInfo moduleinfo, int accessType, boolean cacheClassLoader, boolean checkFile) {
        Object result = null;
        if (moduleinfo != null) {

            String jarName = moduleinfo.jarFileName;

            // try get cached class first
            Class<?> objectClass = getCachedClass(moduleinfo.className);
            // The class cache is bypassed for two hard-coded jar names, so their classes are
            // loaded through the class loader on every call; that loader itself may still come
            // from the cache.
            if (objectClass == null || "com.tencent.mtt.novel.jar".equals(jarName) || "com.tencent.mtt.novel_zone.jar".equals(jarName)) {

                if (jarName == null) {
                    new Exception("can not find dex use by module: " + moduleinfo).printStackTrace();
                    return result;
                }

                // try get cahced classloader
                ClassLoader aClassLoader = getCachedClassLoader(moduleinfo, cacheClassLoader, checkFile);
                if (aClassLoader == null) {
                    new Exception("can not init classloader for: " + jarName).printStackTrace();
                    return result;
                }

                // 开始加载Class文件
                try {
                    objectClass = aClassLoader.loadClass(moduleinfo.className);
                } catch (Throwable e) {
                    reportLoadError(jarName, "loadCalss_error", null, e);
                    return result;
                }
                if (cacheClassLoader) {
                    cacheClass(moduleinfo.className, objectClass);
                }
            }

            if (objectClass != null) {
                // An accessType other than the two ModuleLoader constants returns null.
                if (accessType == ModuleLoader.ACCESS_TYPE_CREATE_INSTANCE) {
                    // 实例化类
                    try {
                        result = instantiate(objectClass, moduleinfo);
                    } catch (Throwable e) {
                        reportLoadError(jarName, "access_error", null, e);
                    }
                } else if (accessType == ModuleLoader.ACCESS_TYPE_INTERFACE_METHOD) {
                    try {
                        // An empty method name gives null without any reflective call.
                        if (!TextUtils.isEmpty(moduleinfo.methodName)) {
                            // 调用静态方法获取对象
                            result = invokeStaticMethod(objectClass, moduleinfo);
                        }
                    } catch (Throwable e) {
                        reportLoadError(jarName, "access_error", null, e);
                    }
                }
            }

        }
        return result;
    }

    /**
     * 预先把此版本Jar包的ClassLoader加载进来
     */
    public void preloadModules() {
        // The shared preloading flag in ModuleConfig makes a call skip the work while it is set;
        // it is cleared when the loop ends.
        if (!ModuleConfig.isPreloading()) {
            ModuleConfig.setPreloading(true);
            ArrayList<ModuleInfo> list = new ArrayList<ModuleInfo>();
            ModuleInfo readInfo = new ModuleInfo("com.tencent.mtt.read.jar", null, ModuleLoader.DEFAULT_VERSION);
            list.add(readInfo);
            ModuleInfo shareInfo = new ModuleInfo("com.tencent.mtt.share.jar", null, ModuleLoader.DEFAULT_VERSION);
            list.add(shareInfo);
            for (ModuleInfo moduelinfo : list) {
                // Requests cached, file-checked loaders for both jars so later loads can reuse
                // them; the returned loaders themselves are discarded.
                getCachedClassLoader(moduelinfo, true, true);
            }
            ModuleConfig.setPreloading(false);
        }
    }
}
