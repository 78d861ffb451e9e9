package com.tencent.mtt;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.wup.WupConfig;

/**
 * The binder BrowserService hands out for the GUID action: other processes of the browser read
 * the device's GUID through it (transaction 1 answers the GUID's bytes).
 */
public class BroadcastListener extends Binder {
	public static final int TRANSACTION_GET_GUID = 1;

	public byte[] getGuid() {
		return WupConfig.getInstance().getGuidBytes();
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == TRANSACTION_GET_GUID) {
			if (reply != null) {
				reply.writeByteArray(getGuid());
			}
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
