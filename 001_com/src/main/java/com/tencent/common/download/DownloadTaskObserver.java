package com.tencent.common.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Receives the events of download tasks from the download service. */
public interface DownloadTaskObserver extends IInterface {

	void onTaskCreated(DownloadTaskInfo info) throws RemoteException;

	void onTaskStarted(DownloadTaskInfo info) throws RemoteException;

	void onTaskProgress(DownloadTaskInfo info) throws RemoteException;

	void onTaskCompleted(DownloadTaskInfo info) throws RemoteException;

	void onTaskFailed(DownloadTaskInfo info) throws RemoteException;

	void onTaskExtEvent(DownloadTaskInfo info) throws RemoteException;

	/** A local observer object that is also its own binder. */
	abstract class Stub extends Binder implements DownloadTaskObserver {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
