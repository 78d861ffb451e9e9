/*
 * Defines a two-call Binder contract from the client to the notification service, with
 * hand-written marshalling. asInterface returns the local stub when the binder lives in the same
 * process; otherwise it wraps the binder in a proxy. The proxy writes an interface token and its
 * arguments into a Parcel and transacts code 1 (music info) or code 2 (event listener). The stub's
 * onTransact checks the token, reads the same arguments in the same order and calls the matching
 * abstract method.
 */
package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicNotification
			extends IInterface
{
	 abstract class MusicNotificationStub extends Binder implements MusicNotification{  
		 
		 private static class MusicNotificationProxy implements MusicNotification
		  {
		    private IBinder remote;
		    MusicNotificationProxy(IBinder binder)
		    {
		      this.remote = binder;
		    }
		    
		    @Override
		    public IBinder asBinder()
		    {
		      return this.remote;
		    }

			@Override
			public void updateMusicInfo(Bundle info) throws RemoteException {
				 Parcel data = Parcel.obtain();
			      Parcel reply = Parcel.obtain();
			      try
			      {
			        // The token must equal the descriptor that the stub attaches and onTransact
			        // enforces, or the remote side rejects the call.
			        data.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotification");
			        // A leading int flag lets a null Bundle cross: 1 means a Bundle follows and 0
			        // means none, and onTransact reads the flag before deciding whether to
			        // unparcel.
			        if (info != null)
			        {
			          data.writeInt(1);
			          info.writeToParcel(data, 0);
			        }
			        else
			        {
			          data.writeInt(0);
			        }
			        this.remote.transact(1, data, reply, 0);
			        // Rethrows any exception the remote onTransact recorded in the reply.
			        reply.readException();
			 
			      }
			      finally
			      {
			        reply.recycle();
			        data.recycle();
			      }
				
			}

			@Override
			public void setEventListener(MusicNotificationEvent listener)
					throws RemoteException {
				  Parcel data = Parcel.obtain();
			      Parcel reply = Parcel.obtain();
			      try
			      {
			        data.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotification");
					// A null listener is sent as a null binder, which asInterface on the receiving
					// side turns back into null.
					data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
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
		
	    public  MusicNotificationStub()
	    {
	        // Registering under the descriptor is what lets queryLocalInterface return this object
	        // to in-process callers.
	        this.attachInterface(this, "com.tencent.mtt.external.reader.music.IMusicNotification");
	    }
	 
	    public static MusicNotification asInterface(IBinder binder)
	    {
	      if (binder == null)
	        return null;
	      IInterface iin = binder.queryLocalInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
	      if ((iin != null) && ((iin instanceof MusicNotification)))
	        return (MusicNotification)iin;

	      return new MusicNotificationProxy(binder);
	    }
	    
		@Override
		public IBinder asBinder() {
			return this;
		}
		 @Override
		    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		      throws RemoteException{

		      Bundle info;
		 
		        switch (code)
		        {
		        case INTERFACE_TRANSACTION:
		          reply.writeString("com.tencent.mtt.external.reader.music.IMusicNotification");
		          return true;

		        case 1:
			        data.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
			        if (data.readInt() != 0)
			          info = Bundle.CREATOR.createFromParcel(data);
			        else
			          info = null;
			        this.updateMusicInfo(info);
					reply.writeNoException();
					return true;
		        case 2:
		          data.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
		          this.setEventListener(MusicNotificationEvent.MusicNotificationEventStub.asInterface(data.readStrongBinder()));
		          reply.writeNoException();
		          return true;
		        }
		      // Unknown codes fall back to Binder's default handling.
		      return super.onTransact(code, data, reply, flags);

		  }
	  	  
	  
	}
	
	 public void updateMusicInfo( Bundle message )
		     throws RemoteException;
	 public void setEventListener( MusicNotificationEvent listener)
		     throws RemoteException;
	
}
