/*
 * Adds a tag and a task priority to the base WUP request; WUPTaskProxy sends it, while the server
 * name, function name and callback are kept by WUPRequestBase.
 */
package com.tencent.mtt.base.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.task.Task;

/** A WUP call of the app: sent by WUPTaskProxy, encoded with the JCE codec (WUPRequestBase.encode). */
public class WUPRequest extends WUPRequestBase {
	private String mTag;
	/**
	 * Stays NORMAL until setPriority changes it.
	 */
	private Task.Priority mPriority = Task.Priority.NORMAL;

	public WUPRequest() {
	}

	public WUPRequest(String serverName, String funcName) {
		super(serverName, funcName);
	}

	public WUPRequest(String serverName, String funcName, IWUPRequestCallBack callBack) {
		super(serverName, funcName, callBack);
	}

	/**
	 * Passes straight to the base class's put under the given name.
	 */
	public <T> void putRequestParam(String name, T value) {
		put(name, value);
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	public void setPriority(Task.Priority priority) {
		mPriority = priority;
	}

	public Task.Priority getPriority() {
		return mPriority;
	}
}
