/*
 * Declares the three methods an implementer supplies for WUP server-list handling.
 */
package com.tencent.common.serverconfig;

public interface IWupServerConfigHandler
{
	void requestWupServerList();
	String resolvValidUrl(String url);
	void setWupListFailedEver(boolean bol);
}
