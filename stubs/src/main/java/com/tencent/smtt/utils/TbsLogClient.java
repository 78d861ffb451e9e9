package com.tencent.smtt.utils;

/**
 * Stand-in for the web engine SDK's log client: the host gives one to receive the engine's log
 * lines; the base class drops them.
 */
public class TbsLogClient {
	public void i(String tag, String msg) {
	}

	public void d(String tag, String msg) {
	}

	public void w(String tag, String msg) {
	}

	public void e(String tag, String msg) {
	}

	public void v(String tag, String msg) {
	}

	public void reportLoadError(int errorCode, String errorLog) {
	}

	public void showLog(String message) {
	}
}
