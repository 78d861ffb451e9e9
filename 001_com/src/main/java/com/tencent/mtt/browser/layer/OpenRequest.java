package com.tencent.mtt.browser.layer;

import android.os.Bundle;
import android.os.Handler;

import com.tencent.common.http.PostDataBundle;
import com.tencent.mtt.browser.engine.BrowserEngine2;

/**
 * A request to open an address in a tab window, handed to TabWindowManager.handleRequest.
 * requestType says where it opens (1 the current window, 2 a new window, 3 post data, 12 a window
 * of an app id, 15/59 a background window, 33 the current window marked with open type 33, 60 a
 * reusable window); openType says where the request comes from. A request whose kind is only
 * given through its open type takes that as its kind where it names one, else opens a new window
 * (where TabWindowManager may still choose the current one). open(), dispatch() and load() post it to the
 * engine's main-thread handler; openNow() and submit() run it at once.
 */
public class OpenRequest {
	public String url;
	public byte openType = 0;
	public int requestType = 0;
	public byte fromWhere = -1;
	public Bundle extras;
	public String appId;
	public String pid;
	public Object attachment;
	public Object backModel;
	public PostDataBundle postData;
	public boolean animated = true;

	public OpenRequest(String url) {
		this.url = url;
	}

	/** Adds a query part ("&name=value") to the address. */
	public OpenRequest appendParam(String param) {
		if (param != null) {
			url = url == null ? param : url + param;
		}
		return this;
	}

	public OpenRequest setOpenType(int openType) {
		this.openType = (byte) openType;
		return this;
	}

	public OpenRequest setRequestType(int type) {
		this.requestType = type;
		return this;
	}

	public OpenRequest setWindowType(int type) {
		return setRequestType(type);
	}

	public OpenRequest setFlags(int type) {
		return setRequestType(type);
	}

	public OpenRequest setFromWhere(int from) {
		this.fromWhere = (byte) from;
		return this;
	}

	public OpenRequest setFrom(int from) {
		return setFromWhere(from);
	}

	public OpenRequest setSource(int from) {
		return setFromWhere(from);
	}

	/** The open type under the guide's name for it. */
	public OpenRequest setFlag(byte openType) {
		return setOpenType(openType);
	}

	public OpenRequest setExtras(Bundle extras) {
		this.extras = extras;
		return this;
	}

	public OpenRequest setExtra(Bundle extras) {
		return setExtras(extras);
	}

	public Bundle getExtras() {
		return extras;
	}

	public OpenRequest setPid(String pid) {
		this.pid = pid;
		this.appId = pid;
		return this;
	}

	public OpenRequest setBackModel(Object model) {
		this.backModel = model;
		return this;
	}

	/** Opens in the window with this kind (see the class comment). */
	public OpenRequest setWindowId(int type) {
		return setRequestType(type);
	}

	public OpenRequest setAttachment(Object attachment) {
		this.attachment = attachment;
		return this;
	}

	public OpenRequest setPostData(PostDataBundle data) {
		this.postData = data;
		if (this.requestType == 0) {
			this.requestType = 3;
		}
		return this;
	}

	public OpenRequest setAnimated(boolean animated) {
		this.animated = animated;
		return this;
	}

	private void ensureType() {
		if (requestType == 0) {
			switch (openType) {
				case 1: case 2: case 12: case 15: case 33: case 59: case 60:
					requestType = openType;
					break;
				default:
					requestType = 2;
			}
		}
	}

	/** Runs the request now; the id of the window it opened in, or -1. */
	public int submit() {
		ensureType();
		return TabWindowManager.getInstance().handleRequest(this);
	}

	public void execute() {
		submit();
	}

	public void openNow() {
		submit();
	}

	public void open() {
		ensureType();
		Handler h = BrowserEngine2.getInstance().getHandler();
		h.obtainMessage(1, this).sendToTarget();
	}

	public void dispatch() {
		open();
	}

	public void load() {
		open();
	}
}
