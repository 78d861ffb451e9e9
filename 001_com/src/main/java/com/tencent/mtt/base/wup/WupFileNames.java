/*
 * Builds the File paths used for request data and info files: each numbered request id gets its
 * own data file in the config directory, while the dwl, pfl and user info files share the app data
 * directory.
 */
package com.tencent.mtt.base.wup;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;

import java.io.File;

public class WupFileNames {
	public static File getDataFile(int reqID){
		return new File(ConfigUtils2.getConfigDir(), "wup_data_" + reqID + ".dat");
	}

	public static File getDwlFile(Context context){
		return new File(FileUtils.getDataDir(context), "dwl.inf");
	}

	public static File getPflFile(Context context){
		return new File(FileUtils.getDataDir(context), "pfl.inf");
	}

	public static File getUserFile(Context context){
		return new File(FileUtils.getDataDir(context), "user.inf");
	}

}
