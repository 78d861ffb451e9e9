/*
 * Defines a Binder callback through which one process hands a PushResponse to another. Stub is the
 * receiving side: an implementation supplies onReceiveData, and onTransact unpacks transaction
 * code 1 into a PushResponse and calls it. asInterface gives callers either the Stub itself, when
 * the binder lives in the same process, or a RemoteCallBackProxy that marshals the response and
 * sends it as transaction 1. Both directions write a presence int (1 or 0) before the parcelable,
 * and the reply carries the response back so the proxy can refresh the caller's object.
 */
package com.tencent.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPushResponseCallBack extends IInterface{

	public void onReceiveData(PushResponse response) throws RemoteException;
	
	
	public static abstract class Stub extends Binder implements IPushResponseCallBack {
		/**
		 * Token written by the proxy and checked by enforceInterface; both sides must use this
		 * exact string or the incoming call is rejected.
		 */
		private static final String DESCRIPTOR = "com.tencent.common.push.IPushResponseCallBack";

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it and
			// in-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IPushResponseCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IPushResponseCallBack)) {
				return (IPushResponseCallBack) iin;
			}
			
			return new RemoteCallBackProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query for this binder.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case 1: {
				data.enforceInterface(DESCRIPTOR);
				
				PushResponse _arg0;
				// The proxy writes 1 before a present response and 0 for null, so this flag
				// decides whether a PushResponse follows.
				if (0 != data.readInt()) {
					_arg0 = PushResponse.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onReceiveData(_arg0);
				reply.writeNoException();
				
				// Writes the response back after the call, so changes the implementation made to
				// it can reach the remote caller.
				if (_arg0 != null) {
					reply.writeInt(1);
					_arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} 
				else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class RemoteCallBackProxy implements IPushResponseCallBack {
			private IBinder remote;
			
			RemoteCallBackProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void onReceiveData(PushResponse response) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (response != null) {
						data.writeInt(1);
						response.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					// Flags 0 makes this a blocking call that waits for the reply.
					this.remote.transact(1, data, reply, 0);
					// Rethrows on this side any exception the remote onTransact reported.
					reply.readException();
					if (reply.readInt() != 0) {
						// Overwrites the caller's data with the echoed copy.
						response.readFromParcel(reply);
					}
					
				} 
				finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
