/*
 * Defines the reverse Binder contract, from the notification service back to the client, carrying
 * two events with no arguments. The proxy writes only the interface token and transacts code 1 for
 * play/pause or code 2 for cancel. The stub's onTransact checks the token and calls onPlayPause or
 * onCancel. asInterface returns the local stub in-process or wraps a remote binder in a proxy.
 */
package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicNotificationEvent
		extends IInterface
{
	 abstract class MusicNotificationEventStub extends Binder implements MusicNotificationEvent{  
		 
		 private static class MusicNotificationEventProxy implements MusicNotificationEvent
		  {
		    private IBinder remote;
		    MusicNotificationEventProxy(IBinder binder)
		    {
		      this.remote = binder;
		    }
		    
		    @Override
		    public IBinder asBinder()
		    {
		      return this.remote;
		    }
			@Override
			public void onPlayPause() throws RemoteException {
				 Parcel data = Parcel.obtain();
			     Parcel reply = Parcel.obtain();
			      try
			      {
			        // Must match the descriptor attached in the stub constructor, since onTransact
			        // enforces it.
			        data.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.remote.transact(1, data, reply, 0);
			        // Surfaces any exception the receiving side wrote into the reply.
			        reply.readException();
			 
			      }
			      finally
			      {
			        reply.recycle();
			        data.recycle();
			      }
				
			}
			@Override
			public void onCancel() throws RemoteException {
				 Parcel data = Parcel.obtain();
			     Parcel reply = Parcel.obtain();
			      try
			      {
			        data.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.remote.transact(2, data, reply, 0);
			        reply.readException();
			 
			      }
			      finally
			      {
			        reply.recycle();
			        data.recycle();
			      }
				
			}

		  }
		
	    public  MusicNotificationEventStub()
	    {
	        // Attaching under this descriptor lets queryLocalInterface return this stub to
	        // same-process callers, which skips parcels entirely.
	        this.attachInterface(this, "com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
	    }
	 
	    public static MusicNotificationEvent asInterface(IBinder binder)
	    {
	      if (binder == null)
	        return null;
	      IInterface localInterface = binder.queryLocalInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
	      // The instanceof check guards against a local object registered under the same
	      // descriptor but of another type.
	      if ((localInterface != null) && ((localInterface instanceof MusicNotificationEvent)))
	        return (MusicNotificationEvent)localInterface;

	      return new MusicNotificationEventProxy(binder);
	    }
	    
		@Override
		public IBinder asBinder() {
			return this;
		}
		 @Override
		    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		      throws RemoteException{

		        switch (code)
		        {
		        // Answers the framework's descriptor query.
		        case INTERFACE_TRANSACTION:
		          reply.writeString("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
		          return true;

		        // Codes 1 and 2 must stay in step with the proxy's transact calls.
		        case 1:
			        data.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.onPlayPause();
					reply.writeNoException();
					return true;
		        case 2:
			        data.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.onCancel();
					reply.writeNoException();
					return true;
		        }
		      // Any other code goes to Binder's default handling.
		      return super.onTransact(code, data, reply, flags);

		  }
	  	  
	  
	}
	 public void onPlayPause()
		     throws RemoteException;
		 
	 public void onCancel()
		     throws RemoteException;
}
