/*
 * Declares the entry of the novel base module. After init hands it the free and zone module
 * holders, callers reach a module by app type (as an int, a bundle or JSON) or by window id, and
 * pass window, cleanup and JS bridge calls through it.
 */
package com.tencent.mtt.external.novel.inhost;

import android.os.Bundle;

import com.tencent.mtt.browser.module.IModuleImpl;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;

/**
 * The novel base jar's entry: routes host calls to the free (app type 0) or the zone (app type 1)
 * novel module.
 */
public interface INovelAccessPoint extends IModuleImpl {
	/**
	 * This must come before any lookup; NovelAccessManager calls it once, right after loading,
	 * with the free holder first.
	 */
	void init(ModuleHolder<INovelInterface> freeModule, ModuleHolder<INovelInterface> vipModule);

	INovelInterface accessByAppType(int type);

	INovelInterface accessByAppType(Bundle bundle);

	INovelInterface accessByAppType(String json);

	INovelInterface queryByAppType(int type);

	INovelInterface queryByAppType(Bundle bundle);

	/**
	 * Looks a module up by browser window id rather than by app type.
	 */
	INovelInterface queryByWindowId(int windowId);

	void switchToNovel(int windowId);

	void cancelRecover();

	void clearTmpFiles();

	void finishNovelContentActivityAtOnce(boolean flag);

	Map<Integer, String> getWindowToNovelTitle();

	int jsEx_ReqBrowser(String json, String extFlag, String method, IX5WebView webview, int ucallbackId);

	void jsEx_LoginSuccess(IX5WebView webview, int ucallbackId);

	void jsEx_LoginFailed(int reason, String msg, IX5WebView webview, int ucallbackId);
}
