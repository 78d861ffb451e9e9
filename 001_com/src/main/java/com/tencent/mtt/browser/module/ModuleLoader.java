/*
 * Loads a class from a dynamic jar through ModuleManager and turns it into a T, either by calling
 * a constructor or by calling the static method named in ModuleInfo. loadIfNeed stores the first
 * non-null result in mModuleInstance and returns it on every later call. On a null result or a
 * failed version check it may delete the jar and its dex, which also evicts the cached class
 * loader and class, and then retries recursively until the retry counter passes mRetryCount. The
 * async variants run the same path as a background task and report through a callback. The setters
 * change flags read by later loads, so they take effect only if called before the first successful
 * load.
 */
package com.tencent.mtt.browser.module;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.io.File;

/**
 * ModuleLoader
 *
 * @param <T> 动态Jar的接口类
 */
public class ModuleLoader<T> {
	static final String DEFAULT_VERSION = "20160721_155829";
	public static final String TAG = "Module";

	private ModuleLoader() {
	}

	public ModuleLoader(ModuleInfo moduleinfo) {
		mModuleInfo = moduleinfo;
	}

	public ModuleLoader(String jarFileName, String className, String methodName, String version, Class[] paramTypes, Object[] params) {
		this(null, jarFileName, className, null, methodName, version, paramTypes, params);

	}

	public ModuleLoader(String libDir, String jarFileName, String className, String soLibDir, String methodName, String version, Class[] paramTypes, Object[] params) {
		mModuleInfo = new ModuleInfo(libDir, jarFileName, className, soLibDir, methodName, version, paramTypes, params);
	}

	public ModuleLoader(String jarFileName, String className, String methodName, String version) {
		this(jarFileName, className, methodName, version, new Class<?>[]{}, new Object[]{});
	}

	public ModuleLoader(String jarFileName, String className) {
		// Uses the default static method name and the default version, with no parameters.
		this(jarFileName, className, DEFAULT_INTERFACE_METHOD, DEFAULT_VERSION, new Class<?>[]{}, new Object[]{});
	}

	public ModuleLoader(String libDir, String jarFileName, String className, String methodName, String version) {
		this(libDir, jarFileName, className, null, methodName, version, new Class<?>[]{}, new Object[]{});
	}

	/**
	 * 通过构造函数创建实例
	 */
	public final static int ACCESS_TYPE_CREATE_INSTANCE = 0;

	/**
	 * 通过静态接口方法获取实例
	 */
	public final static int ACCESS_TYPE_INTERFACE_METHOD = 1;

	/**
	 * 共用jar的统一方法名
	 */
	public static String DEFAULT_INTERFACE_METHOD = "getInstance";

	/**
	 * module所属jar文件的存储路径及名称信息
	 */
	ModuleInfo mModuleInfo = null;

	/**
	 * 尝试加载jar的次数
	 */
	private int mRetryCount = 1;// 默认1次

	/**
	 * 已经尝试加载jar的次数
	 */
	int mRetryTimes = 0;

	/**
	 * 加载得到的实例，会在内部缓存，以后不需要再创建
	 */
	protected T mModuleInstance = null;

	/**
	 * 开创checkFile后加载失败时，删除jar文件
	 */
	protected boolean mCheckFile = true;

	/**
	 * 是否缓存ClassLoader及加载的Class
	 */
	protected boolean mCacheClassLoader = true;

	/**
	 * 是否检查DEX文件版本
	 */
	private boolean mCheckVersion = false;

	/**
	 * 通过静态接口方法获取<T>对象
	 */
	public T accessInterface() {
		return loadIfNeed(ACCESS_TYPE_INTERFACE_METHOD);
	}

	/**
	 * 异步通过静态接口方法获取<T>对象，结果通过回调返回
	 */
	public void accessInterfaceAsync(ModuleCallback<T> listener) {
		loadIfNeedAsync(ACCESS_TYPE_INTERFACE_METHOD, listener);
	}

	/**
	 * 通过构造函数创建<T>对象
	 */
	public T createInstance() {
		return loadIfNeed(ACCESS_TYPE_CREATE_INSTANCE);
	}

	/**
	 * 异步通过构造函数创建<T>对象，结果通过回调返回
	 */
	public void createInstanceAsync(ModuleCallback<T> listener) {
		loadIfNeedAsync(ACCESS_TYPE_CREATE_INSTANCE, listener);
	}

	public boolean deleteLibFile() {
		return deleteLibFile(true);
	}

	public boolean deleteLibFile(boolean delJar) {
		// Result is false if any existing file fails to delete or an exception is thrown; absent
		// files count as success.
		boolean result = true;
		ModuleInfo libInfo = getLibInfo();
		String jarFileName = libInfo.jarFileName;
		// The dex name swaps ".jar" for ".dex", e.g. "a.jar" gives "a.dex".
		String dexFileName = jarFileName.replace(".jar", ".dex");
		try {
			File dexLibFile = new File(libInfo.libDir, dexFileName);
			if (dexLibFile.exists()) {
				result &= dexLibFile.delete();
			}
			if (delJar) {
				File fileLibFile = new File(libInfo.libDir, jarFileName);
				if (fileLibFile.exists()) {
					result &= fileLibFile.delete();
				}
			}
		} catch (Throwable e) {
			result = false;
		}
		// Caches are evicted even when deletion failed, so the next load builds a new class
		// loader; with file checks on, a missing jar is then copied again from the assets if it
		// ships there.
		ModuleManager.removeClassLoader(jarFileName);
		ModuleManager.removeCachedClass(libInfo.className);
		return result;
	}

	public ClassLoader getClassLoader() {
		// Always checks the lib file, whatever mCheckFile is set to.
		return ModuleManager.getClassLoader(mModuleInfo, true);
	}

	public ModuleInfo getLibInfo() {
		return mModuleInfo;
	}

	public T getModuleInstance() {
		return mModuleInstance;
	}

	/**
	 * 检查是否加载成功
	 *
	 * @return true, 加载成功过，false，从未加载成功
	 */
	public boolean isLoaded() {
		return mModuleInstance != null;
	}

	/**
	 * 不负责删除文件，加载失败返回null，请在方法外处理错误。
	 *
	 * @return 返回class object or instance object
	 */
	Object load(int accessType) {
		// Returns the cached instance without touching ModuleManager.
		if (mModuleInstance != null) {
			return mModuleInstance;
		}
		return ModuleManager.getInstance().loadModuleClass(mModuleInfo, accessType, mCacheClassLoader, mCheckFile);
	}

    /**
	 * 尝试加载Jar中的Object，同一个Loader不会重复加载，如果加载失败，开启文件检查时会删除Jar文件再尝试加载。<p/>
	 * ACCESS_TYPE_CREATE_INSTANCE ：返回通过构造函数新建的实例 <p/>
	 * ACCESS_TYPE_INTERFACE_METHOD : 返回静态接口方法的返回值
	 */
	@SuppressWarnings("unchecked")
	T loadIfNeed(int accessType) {
		T result = null;

		if (mModuleInstance != null) {
			return mModuleInstance;
		}
		// 重试次数超过阈值，不再重试
		if (mRetryTimes > mRetryCount) {
			return null;
		}
		mRetryTimes++;

		Object obj = load(accessType);
		// 获得了classObject,检查版本升级需求
		boolean versionCheck = true;
		if (obj != null) {
			// With version checking on, the object must implement IModuleImpl and report exactly
			// the version in ModuleInfo; every other case is reported and handled as a failed
			// load.
			if (mCheckVersion) {
				if (!TextUtils.isEmpty(mModuleInfo.version) && obj instanceof IModuleImpl) {
					try {
						String aString = ((IModuleImpl) obj).getVersion();
						if (TextUtils.equals(aString, mModuleInfo.version)) {
							versionCheck = true;
						} else {
							versionCheck = false;
							ModuleManager.reportLoadError(mModuleInfo.jarFileName, "versioncheck_faild", null, null);
						}
					} catch (Throwable e) {
						versionCheck = false;
						ModuleManager.reportLoadError(mModuleInfo.jarFileName, "get_version_error", null, e);
					}
				} else {
					versionCheck = false;
					if (TextUtils.isEmpty(mModuleInfo.version)) {
						ModuleManager.reportLoadError(mModuleInfo.jarFileName, "version_empty", null, null);
					} else {
						ModuleManager.reportLoadError(mModuleInfo.jarFileName, "version_check_type_error", null, null);
					}
				}
			}
		} else {
			versionCheck = false;
		}

		if (!versionCheck) {
			if (mCheckFile) {
				deleteLibFile();
			}

			// 重新加载获取对象
			obj = loadIfNeed(accessType);
		}
		// A null here leaves mModuleInstance unset, so a later call tries again while retries
		// remain.
		mModuleInstance = (T) obj;
		if (mModuleInstance != null) {
			result = mModuleInstance;
		}
		return result;
	}

	/**
	 * 在异步线程中执行loadIfNeed，结果通过callback返回。
	 */
	void loadIfNeedAsync(final int accessType, final ModuleCallback<T> callback) {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				// Runs on a background thread, and the callback methods are invoked on that same
				// thread.
				T obj = loadIfNeed(accessType);
				if (callback != null) {
					if (obj != null){
						callback.onLoaded(obj);
					} else {
						callback.onLoadFailed();
					}
				}
			}
		});
	}

	public void setCheckLibFileable(boolean enable) {
		this.mCheckFile = enable;
	}

	public void setCheckVersionEnable(boolean enable) {
		mCheckVersion = enable;
	}

	public void setClassLoaderCacheable(boolean enable) {
		mCacheClassLoader = enable;
	}

	public void setRetryCount(int aRetryTime) {
		mRetryCount = aRetryTime;
	}

	public void setSoPath(final String soPath) {
		// Class loaders are cached per jar name, so a new path only matters before a loader for
		// this jar is created and cached.
		mModuleInfo.soPath = soPath;
	}

	public static String USE_COMBINE_DEX_STR = "false";
}
