package com.tencent.mtt.external.reader.music;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the notification service. The descriptor string and codes 1
 * (updateMusicInfo) and 2 (setEventListener) must match between proxy and stub.
 */
public interface MusicNotification
			extends IInterface
{
	 abstract class MusicNotificationStub extends Binder implements MusicNotification{  
		 
		 private static class MusicNotificationProxy implements MusicNotification
		  {
		    private IBinder remote;
		    MusicNotificationProxy(IBinder paramIBinder)
		    {
		      this.remote = paramIBinder;
		    }
		    
		    @Override
		    public IBinder asBinder()
		    {
		      return this.remote;
		    }

			@Override
			public void updateMusicInfo(Bundle info) throws RemoteException {
				 Parcel localParcel1 = Parcel.obtain();
			      Parcel localParcel2 = Parcel.obtain();
			      try
			      {
			        localParcel1.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotification");
			        // A leading int says whether a Bundle follows: 1 and then the bundle, or 0 for
			        // null. onTransact reads the same flag before unparcelling.
			        if (info != null)
			        {
			          localParcel1.writeInt(1);
			          info.writeToParcel(localParcel1, 0);
			        }
			        else
			        {
			          localParcel1.writeInt(0);
			        }
			        this.remote.transact(1, localParcel1, localParcel2, 0);
			        // Rethrows any exception the remote side wrote into the reply.
			        localParcel2.readException();
			 
			      }
			      finally
			      {
			        localParcel2.recycle();
			        localParcel1.recycle();
			      }
				
			}

			@Override
			public void setEventListener(MusicNotificationEvent listener)
					throws RemoteException {
				  Parcel localParcel1 = Parcel.obtain();
			      Parcel localParcel2 = Parcel.obtain();
			      try
			      {
			        localParcel1.writeInterfaceToken("com.tencent.mtt.external.reader.music.IMusicNotification");
					// A null listener travels as a null binder and comes out of asInterface as
					// null.
					localParcel1.writeStrongBinder((listener != null) ? listener.asBinder() : null);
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
		
	    public  MusicNotificationStub()
	    {
	        this.attachInterface(this, "com.tencent.mtt.external.reader.music.IMusicNotification");
	    }
	 
	    public static MusicNotification asInterface(IBinder paramIBinder)
	    {
	      if (paramIBinder == null)
	        return null;
	      // In the same process the stub itself is returned, so calls skip parcelling and run on
	      // the caller's thread.
	      IInterface localIInterface = paramIBinder.queryLocalInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
	      if ((localIInterface != null) && ((localIInterface instanceof MusicNotification)))
	        return (MusicNotification)localIInterface;

	      return new MusicNotificationProxy(paramIBinder);
	    }
	    
		@Override
		public IBinder asBinder() {
			return this;
		}
		 @Override
		    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
		      throws RemoteException{

		      Bundle localStartOptions;
		 
		        switch (paramInt1)
		        {
		        case INTERFACE_TRANSACTION:
		          paramParcel2.writeString("com.tencent.mtt.external.reader.music.IMusicNotification");
		          return true;

		        case 1:
			        // Throws SecurityException when the parcel's interface token differs.
			        paramParcel1.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
			        if (paramParcel1.readInt() != 0)
			          localStartOptions = Bundle.CREATOR.createFromParcel(paramParcel1);
			        else
			          localStartOptions = null;
			        this.updateMusicInfo(localStartOptions);
					paramParcel2.writeNoException();
					return true;
		        case 2:
		          paramParcel1.enforceInterface("com.tencent.mtt.external.reader.music.IMusicNotification");
		          this.setEventListener(MusicNotificationEvent.MusicNotificationEventStub.asInterface(paramParcel1.readStrongBinder()));
		          paramParcel2.writeNoException();
		          return true;
		        }
		      // Unknown codes go to Binder's default handling.
		      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);

		  }
	  	  
	  
	}
	
	 public void updateMusicInfo( Bundle message )
		     throws RemoteException;
	 public void setEventListener( MusicNotificationEvent listener)
		     throws RemoteException;
	
}
