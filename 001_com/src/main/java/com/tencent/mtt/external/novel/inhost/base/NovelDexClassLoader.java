package com.tencent.mtt.external.novel.inhost.base;

import com.tencent.mtt.AppContext;

import dalvik.system.DexClassLoader;

/**
 * Class loader of the two novel jars: their classes come from the jar, with the app's loader as
 * parent for the host and the novel base classes they share.
 */
public class NovelDexClassLoader extends DexClassLoader {
	public NovelDexClassLoader(String dexPath, String optimizedDirectory, String libraryPath) {
		super(dexPath, optimizedDirectory, libraryPath, AppContext.getContext().getClassLoader());
	}
}
