package com.tencent.mtt.browser.module;

import java.util.Arrays;

/**
 * Where a module's jar lies and how its entry object is got: the class, and either its
 * constructor for the parameter types or its static method of that name.
 */
public class ModuleInfo {
	public String libDir;
	public String jarFileName;
	public String className;
	public String soPath;
	public String methodName;
	public String version;
	public Class<?>[] paramTypes;
	public Object[] params;

	/** A jar without a folder lies in the folder of the module jars. */
	public ModuleInfo(String libDir, String jarFileName, String className, String soPath, String methodName,
			String version, Class<?>[] paramTypes, Object[] params) {
		this.libDir = libDir != null ? libDir : ModuleConfig.getLibDir();
		this.jarFileName = jarFileName;
		this.className = className;
		this.soPath = soPath;
		this.methodName = methodName;
		this.version = version;
		this.paramTypes = paramTypes;
		this.params = params;
	}

	public ModuleInfo(String jarFileName, String className, String version) {
		this(null, jarFileName, className, null, null, version, null, null);
	}

	@Override
	public String toString() {
		return "ModuleInfo{" + libDir + "/" + jarFileName + ", " + className + "." + methodName + ", v" + version
				+ ", " + (paramTypes == null ? "-" : Arrays.toString(paramTypes)) + "}";
	}
}
