/*
 * A lazily created single instance that routes novel requests to one of two module holders. The
 * holders arrive in init, and the array index is the app type: 0 for the first holder, 1 for the
 * second. An app type read from a Bundle ("app_type") or a JSON string ("apptype") falls back to 0
 * when it is absent. The accessBy methods go through the holder's accessInterface, while the
 * queryBy methods use getModuleInstance. cancelRecover, clearTmpFiles, getWindowToNovelTitle and
 * queryByWindowId iterate the array directly, so init must run before them.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.module.IModuleImpl;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class NovelAccessPointImpl implements IModuleImpl, INovelAccessPoint{
	static NovelAccessPointImpl instance = null;

	/**
	 * Null until init; its index equals the app type.
	 */
	ModuleHolder<?>[] modules = null;
	
	private NovelAccessPointImpl(){
		
	}
	
	public static NovelAccessPointImpl getInstance(){
		if(instance == null){
			instance = new NovelAccessPointImpl();
		}
		return instance;
	}
	
	/**
	 * A null bundle or a missing key gives 0, which selects the first module.
	 */
	int getAppTypeFromBundle(Bundle bundle){
		if(bundle != null && bundle.containsKey("app_type")){
			return bundle.getInt("app_type");
		}
		
		return 0;
	}
	
	/**
	 * Invalid JSON or a missing "apptype" key also yields 0, because the JSONException is
	 * swallowed.
	 */
	int getAppTypeFromJson(String json){
		int result = 0;
		try {
			JSONObject object = new JSONObject(json);
			if(object.has("apptype")){
				result = object.getInt("apptype");
			}
		} catch (JSONException e) {
		}
		
		return result;
	}
	
	ModuleHolder<INovelInterface> getModuleByAppType(int type){
		// An out-of-range type yields null rather than an exception; with two holders only 0 and 1
		// resolve, e.g. type 2 or -1 returns null.
		if(modules != null && type>=0 && type < modules.length){
			return (ModuleHolder<INovelInterface>) modules[type];
		}
		
		return null;
	}
	
	@Override
	public INovelInterface accessByAppType(int type) {
		ModuleHolder<INovelInterface> module = getModuleByAppType(type);
		if(module != null){
			// Goes through accessInterface, unlike queryByAppType, which reads getModuleInstance.
			return module.accessInterface();
		}
		return null;
	}

	@Override
	public INovelInterface accessByAppType(Bundle bundle) {
		return accessByAppType(getAppTypeFromBundle(bundle));
	}

	@Override
	public INovelInterface accessByAppType(String json) {
		return accessByAppType(getAppTypeFromJson(json));
	}

	@Override
	public void cancelRecover() {
		// Null holders and instances that are not INovelInterface are skipped.
		for(ModuleHolder<?> module : modules){
			if(module != null){
				Object object = module.getModuleInstance();
				if(object instanceof INovelInterface){
					((INovelInterface)object).cancelRecover();
				}
			}
		}
	}

	@Override
	public void clearTmpFiles() {
		for(ModuleHolder<?> module : modules){
			if(module != null){
				Object object = module.getModuleInstance();
				if(object instanceof INovelInterface){
					((INovelInterface)object).clearTmpFiles();
				}
			}
		}
	}

	@Override
	public void finishNovelContentActivityAtOnce(boolean flag) {

		// The call does nothing unless the activity registered under the proxy window id is a
		// NovelProxyActivity.
		Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
		if(activity instanceof NovelProxyActivity){
			((NovelProxyActivity)activity).finishWithAnim(flag,false);
		}
	}

	@Override
	public String getVersion() {
		return "20160721_155829";
	}

	@Override
	public Map<Integer, String> getWindowToNovelTitle() {
		// Maps are merged in array order, so on a duplicate window id the second module's title
		// overwrites the first's.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for(ModuleHolder<?> module : modules){
			if(module != null){
				Object object = module.getModuleInstance();
				if(object instanceof INovelInterface){
					Map<Integer, String> map2 = ((INovelInterface)object).getWindowToNovelTitle();
					if(map2 != null){
						map.putAll(map2);
					}
				}
			}
		}
		
		return map;
	}

	@Override
	public void init(ModuleHolder<INovelInterface> freeModule,
			ModuleHolder<INovelInterface> vipModule) {
		// The order fixes the app types: freeModule becomes type 0 and vipModule becomes type 1.
		modules = new ModuleHolder<?>[]{freeModule, vipModule};
	}


	@Override
	public void jsEx_LoginFailed(int reason, String msg, IX5WebView webview,
			int ucallbackId) {
		// Login results are broadcast to both app types, and a type whose holder resolves to null
		// is skipped.
		for(int appType : new int[]{0,1}){
			INovelInterface novelInterface = accessByAppType(appType);
			if(novelInterface != null){
				novelInterface.jsEx_LoginFailed(reason, msg, webview, ucallbackId);
			}
		}
	}

	@Override
	public void jsEx_LoginSuccess(IX5WebView webview, int ucallbackId) {
		for(int appType : new int[]{0,1}){
			INovelInterface novelInterface = accessByAppType(appType);
			if(novelInterface != null){
				novelInterface.jsEx_LoginSuccess(webview, ucallbackId);
			}
		}
	}

	@Override
	public int jsEx_ReqBrowser(String json, String extFlag, String method,
			IX5WebView webview, int ucallbackId) {
		// extFlag is parsed as JSON for its "apptype"; 0 is returned when no module resolves.
		INovelInterface novelInterface = accessByAppType(extFlag);
		if(novelInterface != null){
			return novelInterface.jsEx_ReqBrowser(json, extFlag, method, webview, ucallbackId);
		}
		
		return 0;
	}

	@Override
	public INovelInterface queryByAppType(int type) {
		ModuleHolder<INovelInterface> module = getModuleByAppType(type);
		if(module != null){
			return module.getModuleInstance();
		}
		
		return null;
	}

	@Override
	public INovelInterface queryByAppType(Bundle bundle) {
		return queryByAppType(getAppTypeFromBundle(bundle));
	}

	@Override
	public INovelInterface queryByWindowId(int windowId) {

		// The first module whose window-to-id map contains windowId wins, and the first module is
		// checked before the second.
		for(ModuleHolder<?> module : modules){
			if(module != null){
				Object object = module.getModuleInstance();
				if(object instanceof INovelInterface){
					INovelInterface novelInterface = (INovelInterface)object;
					Map<?, ?> windowToId = novelInterface.getWindowToNovelID();
					if(windowToId != null && windowToId.containsKey(windowId)){
						return novelInterface;
					}
				}
			}
		}
		
		return null;
	}

	@Override
	public void switchToNovel(int windowId) {
		INovelInterface novelInterface = queryByWindowId(windowId);
		if(novelInterface != null){
			// When the module declines the switch and a proxy activity exists, the content
			// activity is started first and the proxy is then finished. Without a proxy activity
			// nothing further happens.
			if(!novelInterface.switchToNovel(windowId)){
				Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
				if(activity instanceof NovelProxyActivity){
					novelInterface.startNovelContentActivityAtOnce(windowId);
					((NovelProxyActivity)activity).finishWithAnim(true,false);
				}
			}
		}
	}
}
