package com.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.mtt.AppContext;

import java.util.Arrays;

/** Signing certificates of APK files and installed packages. */
public class SignatureUtil {

	@SuppressWarnings("deprecation")
	public static Signature[] collectCertificates(String apkPath) {
		Context context = AppContext.getContext();
		if (context == null || apkPath == null) {
			return null;
		}
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		return info == null ? null : info.signatures;
	}

	/**
	 * Compares the package's signatures with those of the installed package of the same name:
	 * 1 when they match, 0 when they differ, -1 when either is unknown.
	 */
	@SuppressWarnings("deprecation")
	public static int checkSignature(PackageInfo info, Context context) {
		if (info == null || info.signatures == null || context == null) {
			return -1;
		}
		try {
			PackageInfo installed = context.getPackageManager().getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return -1;
			}
			return Arrays.equals(installed.signatures, info.signatures) ? 1 : 0;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
