/*
 * Stand-in servant of the server's domain lists, part of the stand-in WUP server
 * (WupStandInServer): config/getDomainList. Request and reply keys are the ones WupConfigManager
 * uses ("types" asked; "rsp" list type -> domains). The lists come from the data file
 * domains.properties ("type.<n>=domain,domain"); type 2 are the dangerous sites that a page load
 * warns about (SafePageManager.isBlockedDomain).
 */
package com.tencent.mtt.standin;

import com.taf.UniPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

class ConfigServants {
	private final WupStandInServer server;

	ConfigServants(WupStandInServer server) {
		this.server = server;
	}

	static void register(WupStandInServer server) {
		server.register("config", "getDomainList", new ConfigServants(server)::domainList);
	}

	/** config/getDomainList: each type asked that the data file lists, with its domains. */
	int domainList(UniPacket request, UniPacket reply) {
		List<Integer> types = request.get("types");
		if (types == null) {
			return WupStandInServer.ERR_DECODE;
		}
		server.record("config/getDomainList", types);
		Properties p = server.data("domains.properties");
		HashMap<Integer, ArrayList<String>> rsp = new HashMap<Integer, ArrayList<String>>();
		for (Integer type : types) {
			String value = p.getProperty("type." + type);
			if (value != null) {
				ArrayList<String> domains = new ArrayList<String>();
				for (String d : value.split(",")) {
					if (!d.trim().isEmpty()) {
						domains.add(d.trim());
					}
				}
				rsp.put(type, domains);
			}
		}
		reply.put("rsp", rsp);
		return WupStandInServer.OK;
	}
}
