package com.tencent.mtt.external.pagetoolbox.inhost;

import com.tencent.mtt.browser.module.ModuleHolder;

import java.lang.reflect.Method;

/**
 * The browser's side of the page tool box part (find in page, translation, saving a page,
 * eye protection): the part's entry object is created by its class name, and the calls are
 * handed to it. Without the part in the build the calls do nothing.
 */
public class PageToolBoxProxy {
	static final String JAR = "com.tencent.mtt.pagetoolbox.jar";
	static final String ENTRY = "com.tencent.mtt.external.pagetoolbox.PageToolBox";
	private static PageToolBoxProxy sInstance;
	private final ModuleHolder<Object> holder = new ModuleHolder<Object>(JAR, ENTRY);

	public static synchronized PageToolBoxProxy getInstance() {
		if (sInstance == null) {
			sInstance = new PageToolBoxProxy();
		}
		return sInstance;
	}

	Object call(String name, Object... args) {
		Object box = holder.accessInterface();
		if (box == null) {
			return null;
		}
		for (Method m : box.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(box, args);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	public static void dismissPageFindDialog() {
		getInstance().call("dismissPageFindDialog");
	}

	public static void dismissTranslateDialog() {
		getInstance().call("dismissTranslateDialog");
	}

	public void saveOffLineWebPage(String url) {
		call("saveOffLineWebPage", url);
	}

	public void saveOffLineWebPage(String title, Object webView) {
		call("saveOffLineWebPage", title, webView);
	}

	public void startTranslateTask(Object activity, String text) {
		call("startTranslateTask", activity, text);
	}

	public void showToolBox() {
		call("show");
	}

	public void showProtecteEyeDialog(boolean show) {
		call("showProtecteEyeDialog", show);
	}
}
