/*
 * Copies the reader plugin files into an app-private cache directory and reports whether each copy
 * landed. getInstance lazily creates one shared manager, whose cache directory is fixed at
 * construction. installReaderJars copies two core jars and stops at the first failure.
 * installAllReaderFiles does the same, then copies each name in READER_FILES and carries on past
 * failures. Every copy goes through installPlugin, which returns 0 or the error code 1002.
 */
package com.tencent.mtt.external.reader;

import android.content.Context;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.browser.plugin.PluginLoader;

import java.io.File;

public class ReaderPluginManager {
    private static ReaderPluginManager sInstance = null;
    
    protected String pluginTag = "";
    private File cacheDir;
    
    public static final String[] READER_FILES = new String[] {
            "PDFReader.jar", "libmupdf.so", "ChmReader.jar", "ChmReader.jar",
            "DOCXReader.jar", "docxJsLibrarys.zip", "PPTXReader.jar",
            "XLSXReader.jar", "xlsxJsLibrarys.zip", "DOCReader.jar",
            "EXCELReader.jar", "PPTReader.jar", "EPUBReader.jar",
            "libNativeFormats.so", "xhtml-lat1.ent", "xhtml-special.ent",
            "xhtml-symbol.ent", "styles.xml" };
    
	private ReaderPluginManager()
	{
        // getDir creates plugins_cache if it is missing; the reader subdirectory is created later,
        // by the install methods.
        File dir = AppContext.getContext().getDir("plugins_cache",
                Context.MODE_PRIVATE);
        cacheDir = new File(dir, "reader");
	}

	/**
	 * Success is judged only by whether the named file exists in dstDir after copyDex, so a file
	 * already there from before also counts as success.
	 */
	private int installPlugin(File dstDir, String fileName, String installVer) {
		
		int result = 0;
		
		File jarFile = new File(dstDir, fileName);
		 
		PluginLoader.copyDex(dstDir.getAbsolutePath(), "dex", fileName, installVer);
		
		if (!jarFile.exists())
			return 1002;
		
		return result;
	}

	public static synchronized ReaderPluginManager getInstance() {
		if (sInstance == null) {
			sInstance = new ReaderPluginManager();
		}
		return sInstance;
	}

	public void onPluginEvent(String method) {

	}

	public String getCacheDirPath() {
		return cacheDir.getAbsolutePath();
	}

	public int installReaderJars() {
		int result = 0;

		// The boot flag is cleared whenever it is set, before anything is copied.
		if (BootFlags.isFlagSet(16777216)) {
			BootFlags.clearFlag(16777216);
		}

		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// The two core jars carry a fixed version string; a failure on the first skips the second.
		result = installPlugin(cacheDir, "ZIPReader.jar", "20160721_155829"); 
		if (result != 0)
			return result;

		result = installPlugin(cacheDir, "mttreader.jar", "20160721_155829");
		if (result != 0)
			return result;
	    
		return result;
	}
	
	public int installAllReaderFiles() {

		int result = 0;
		
		if (BootFlags.isFlagSet(16777216)) {
			BootFlags.clearFlag(16777216);
		}
		
		if(!cacheDir.exists()) {
		    cacheDir.mkdirs();
		}
		
	    result = installPlugin(cacheDir, "ZIPReader.jar", "20160721_155829"); 
	    if (result != 0)
	    	return result;
	    
	    result = installPlugin(cacheDir, "mttreader.jar", "20160721_155829");
	    if (result != 0)
	    	return result;
	    
	    // Entries use version "-1" and never stop the loop; result keeps the last nonzero code, so
	    // one missing file returns 1002 even when later files copy.
	    for (String fileName : READER_FILES) {
			int ret = installPlugin(cacheDir, fileName, "-1");
	    	if (ret != 0)
	    		result = ret;
		}
		
		return result;
	}
	
}
