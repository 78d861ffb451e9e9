/*
 * Stand-in for the fast-transfer plug-in (the entry class of com.tencent.mtt.snifferconn.jar): the
 * engine that finds nearby devices and moves files between them over the local network is not
 * rebuilt. It keeps what the browser tells it (folders, task states, the last WUP result) and
 * queues what the browser asks it to send; with no peer nothing leaves the device. Its status is
 * 0 (no server running).
 */
package com.tencent.mtt.external.snifferconn;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.external.snifferconn.csinterface.IHost;
import com.tencent.mtt.external.snifferconn.csinterface.IPlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnifferServerPlugin implements IPlugin {
	private IHost host;
	private String filePath;
	private String tempFilePath;
	private Bundle lastWupResult;
	private final HashMap<String, JSONObject> tasks = new HashMap<String, JSONObject>();
	private final List<Object> outbox = new ArrayList<Object>();

	@Override
	public synchronized void setClient(IHost host, Context context) {
		this.host = host;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <I, O> O doMethod(int methodID, I args) {
		switch (methodID) {
		case 0:
			lastWupResult = (Bundle) args;
			return null;
		case 1:
			JSONObject task = (JSONObject) args;
			tasks.put(task.optString("uuid", task.optString("url")), task);
			return null;
		case 3:
		case 7:
			outbox.add(args);
			return null;
		case 5:
			filePath = (String) args;
			return null;
		case 6:
			tempFilePath = (String) args;
			return null;
		case 8:
			return (O) Boolean.FALSE;
		case 9:
			return (O) Integer.valueOf(0);
		case 10:
			return host == null ? null : (O) host.doMethod(1, null);
		default:
			return null;
		}
	}
}
