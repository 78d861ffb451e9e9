/*
 * Stand-in servant of the plug-in list, part of the stand-in WUP server (WupStandInServer):
 * plugin/getPluginList. Reply key and structs are the ones PluginBinderProvider reads ("rsp",
 * MTT.PluginRspNew of MTT.PluginInfoNew). The list is computed from the data file
 * plugins.properties ("plugin.<n>.package" and ".file"): each plug-in whose package file lies in
 * the files folder, with the address under which this server serves it.
 */
package com.tencent.mtt.standin;

import MTT.PluginInfoNew;
import MTT.PluginRspNew;

import com.taf.UniPacket;

import java.util.ArrayList;
import java.util.Properties;

class PluginServants {
	private final WupStandInServer server;

	PluginServants(WupStandInServer server) {
		this.server = server;
	}

	/** plugin/getPluginList: the plug-ins of the data file that can be downloaded from here. */
	int pluginList(UniPacket request, UniPacket reply) {
		server.record("plugin/getPluginList", request.getFuncName());
		Properties p = server.data("plugins.properties");
		PluginRspNew rsp = new PluginRspNew();
		rsp.pluginList = new ArrayList<PluginInfoNew>();
		for (int n = 1; p.getProperty("plugin." + n + ".package") != null; n++) {
			String file = p.getProperty("plugin." + n + ".file", "");
			if (server.findFile(file) != null) {
				PluginInfoNew info = new PluginInfoNew();
				info.packageName = p.getProperty("plugin." + n + ".package").trim();
				info.url = server.fileUrl(file);
				rsp.pluginList.add(info);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}
}
