/*
 * Stand-in for the payment SDK (com.tencent.midas): payment is a service that is not rebuilt.
 * Every payment answers unpaid (PAYRESULT_ERROR) unless a test has set another result with
 * setResultForTest; no payment screen is shown.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;

import dalvik.system.DexClassLoader;

public class APMidasPayAPI {
	private static Integer testResult;
	private static ClassLoader parentClassLoader;

	public static void init(Activity activity) {
	}

	public static void setParentClassloader(DexClassLoader loader) {
		parentClassLoader = loader;
	}

	public static void closeAll() {
	}

	/** Answers the callback on the main thread: unpaid, or the test's result. */
	public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callback) {
		final APMidasResponse response = new APMidasResponse();
		synchronized (APMidasPayAPI.class) {
			response.resultCode = testResult != null ? testResult.intValue() : APMidasResponse.PAYRESULT_ERROR;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.MidasPayCallBack(response);
			}
		});
	}

	/** Only a test calls this: the result code the next payments answer (null: unpaid). */
	public static synchronized void setResultForTest(Integer resultCode) {
		testResult = resultCode;
	}
}
