package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface from the notification service back to the player. Code 1 is play/pause and
 * code 2 is cancel; both sides must agree on these and on the descriptor.
 */
public interface MusicNotificationEvent
		extends IInterface
{
	 abstract class MusicNotificationEventStub extends Binder implements MusicNotificationEvent{  
		 
		 private static class MusicNotificationEventProxy implements MusicNotificationEvent
		  {
		    private IBinder remote;
		    MusicNotificationEventProxy(IBinder paramIBinder)
		    {
		      this.remote = paramIBinder;
		    }
		    
		    @Override
		    public IBinder asBinder()
		    {
		      return this.remote;
		    }
			@Override
			public void onPlayPause() throws RemoteException {
				 Parcel localParcel1 = Parcel.obtain();
			     Parcel localParcel2 = Parcel.obtain();
			      try
			      {
			        localParcel1.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        // A flags value of 0 makes the call synchronous, so the service thread waits
			        // until the client returns.
			        this.remote.transact(1, localParcel1, localParcel2, 0);
			        localParcel2.readException();
			 
			      }
			      finally
			      {
			        localParcel2.recycle();
			        localParcel1.recycle();
			      }
				
			}
			@Override
			public void onCancel() throws RemoteException {
				 Parcel localParcel1 = Parcel.obtain();
			     Parcel localParcel2 = Parcel.obtain();
			      try
			      {
			        localParcel1.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.remote.transact(2, localParcel1, localParcel2, 0);
			        localParcel2.readException();
			 
			      }
			      finally
			      {
			        localParcel2.recycle();
			        localParcel1.recycle();
			      }
				
			}

		  }
		
	    public  MusicNotificationEventStub()
	    {
	        this.attachInterface(this, "com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
	    }
	 
	    public static MusicNotificationEvent asInterface(IBinder paramIBinder)
	    {
	      if (paramIBinder == null)
	        return null;
	      // Within one process the stub is returned directly, so callbacks run on the calling
	      // thread without parcelling.
	      IInterface localIInterface = paramIBinder.queryLocalInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
	      if ((localIInterface != null) && ((localIInterface instanceof MusicNotificationEvent)))
	        return (MusicNotificationEvent)localIInterface;

	      return new MusicNotificationEventProxy(paramIBinder);
	    }
	    
		@Override
		public IBinder asBinder() {
			return this;
		}
		 @Override
		    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
		      throws RemoteException{

		        switch (paramInt1)
		        {
		        case INTERFACE_TRANSACTION:
		          paramParcel2.writeString("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
		          return true;

		        case 1:
			        paramParcel1.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        // In the remote case this runs on a binder thread; MusicNotificationClient
			        // hands the work to its own handler.
			        this.onPlayPause();
					paramParcel2.writeNoException();
					return true;
		        case 2:
			        paramParcel1.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotificationEvent");
			        this.onCancel();
					paramParcel2.writeNoException();
					return true;
		        }
		      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);

		  }
	  	  
	  
	}
	 public void onPlayPause()
		     throws RemoteException;
		 
	 public void onCancel()
		     throws RemoteException;
}
