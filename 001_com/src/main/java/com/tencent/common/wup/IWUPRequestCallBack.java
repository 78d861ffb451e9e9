package com.tencent.common.wup;

import android.os.IInterface;
import android.os.RemoteException;

/** Receives the outcome of a WUP request; it can cross processes, hence an IInterface. */
public interface IWUPRequestCallBack extends IInterface {

	void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException;

	void onWUPTaskFail(WUPRequestBase request) throws RemoteException;
}
