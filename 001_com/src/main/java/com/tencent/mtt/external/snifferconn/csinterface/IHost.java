package com.tencent.mtt.external.snifferconn.csinterface;

/**
 * What the fast-transfer plug-in asks of the browser: one method, its id chosen the call (see
 * SnifferHostBridge for the ids) and its argument and answer depending on the id.
 */
public interface IHost {
	<I, O> O doMethod(int methodID, I args);
}
