package com.tencent.mtt.external.snifferconn.csinterface;

import android.content.Context;

/**
 * The fast-transfer plug-in as the browser uses it: setClient hands it the browser's side, and
 * doMethod calls it by id (0 a WUP result, 1 a task's state, 3 a text to send, 5 the folder for
 * received files, 6 the temporary folder, 7 data to send, 8 a flag query, 9 the status, 10 the
 * client id).
 */
public interface IPlugin {
	void setClient(IHost host, Context context);

	<I, O> O doMethod(int methodID, I args);
}
