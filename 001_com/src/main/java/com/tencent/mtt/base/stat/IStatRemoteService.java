/*
 * Defines the binder contract for the stat service that other processes call. Each method is one
 * transaction numbered from FIRST_CALL_TRANSACTION in declaration order, so flush is offset 0 and
 * reportCrash is offset 15. Stub is the receiving side: it checks the interface token, reads each
 * call's arguments from the parcel in the order they were written, and calls the matching method
 * that a concrete subclass supplies.
 */
package com.tencent.mtt.base.stat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The stat service other processes of the app reach through BrowserService (action
 * ACTION_STAT): each call is one binder transaction, numbered in the order below.
 */
public interface IStatRemoteService extends IInterface {
	void flush() throws RemoteException;

	void setLoginType(int type) throws RemoteException;

	void setLoginTime(long time) throws RemoteException;

	void setChannelId(String id) throws RemoteException;

	void setChannelInfo(String channelId, int channelType, String actionUrl) throws RemoteException;

	void reportEvent(String module, int pvType, boolean isClick, int modifier) throws RemoteException;

	void reportLogin(String module, String page, String actionType, boolean start) throws RemoteException;

	void setEnabled(boolean enabled) throws RemoteException;

	void uploadStat(byte[] stat) throws RemoteException;

	void clear() throws RemoteException;

	void removeItem(String page) throws RemoteException;

	void saveStat(byte[] stat) throws RemoteException;

	void sendData(byte[] data) throws RemoteException;

	void cacheStat(byte[] data) throws RemoteException;

	void uploadPending(byte[] data) throws RemoteException;

	void reportCrash(byte[] data) throws RemoteException;

	/** The service side: unpacks each transaction and calls the method. */
	abstract class Stub extends Binder implements IStatRemoteService {
		public static final String DESCRIPTOR = "com.tencent.mtt.base.stat.IStatRemoteService";

		public Stub() {
			// Registering this object under DESCRIPTOR lets a caller in the same process get the
			// object itself from queryLocalInterface instead of going through a parcel.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Only the sixteen offsets 0 to 15 belong to this interface; any other code falls to
			// Binder's default handling, which decides the return value.
			if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 15) {
				return super.onTransact(code, data, reply, flags);
			}
			// enforceInterface reads the interface token the caller wrote first and throws if it
			// is not DESCRIPTOR, so the argument reads below start at the right place.
			data.enforceInterface(DESCRIPTOR);
			switch (code - FIRST_CALL_TRANSACTION) {
			case 0: flush(); break;
			case 1: setLoginType(data.readInt()); break;
			case 2: setLoginTime(data.readLong()); break;
			case 3: setChannelId(data.readString()); break;
			case 4: setChannelInfo(data.readString(), data.readInt(), data.readString()); break;
			// The arguments must be read in the order the caller wrote them, and booleans travel
			// as ints. For offset 5 that is a string, an int, an int read as a boolean (nonzero is
			// true) and an int; reading them in another order would misalign the parcel.
			case 5: reportEvent(data.readString(), data.readInt(), data.readInt() != 0, data.readInt()); break;
			case 6: reportLogin(data.readString(), data.readString(), data.readString(), data.readInt() != 0); break;
			case 7: setEnabled(data.readInt() != 0); break;
			case 8: uploadStat(data.createByteArray()); break;
			case 9: clear(); break;
			case 10: removeItem(data.readString()); break;
			case 11: saveStat(data.createByteArray()); break;
			case 12: sendData(data.createByteArray()); break;
			case 13: cacheStat(data.createByteArray()); break;
			case 14: uploadPending(data.createByteArray()); break;
			// Offset 15 is the only value left after the range check above, so the default case
			// always means reportCrash.
			default: reportCrash(data.createByteArray()); break;
			}
			// A one-way call has no reply parcel, so the no-exception marker is written only when
			// a reply exists.
			if (reply != null) {
				reply.writeNoException();
			}
			return true;
		}
	}
}
