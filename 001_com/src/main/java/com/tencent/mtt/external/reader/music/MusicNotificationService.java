/*
 * Keeps a foreground notification showing the current track and sends its button presses back to
 * the client. MusicBinder receives the Messages the client packs and queues them on the Handler.
 * The Handler's switch stores the notification (10011), updates text and cover (10015, 10016) or
 * swaps the play/pause icon (10012, 10013). The cover is decoded in a background task and applied
 * back on the Handler's thread, and display updates end in startForeground with one fixed id.
 * Until 10011 has stored a notification, every other message is ignored.
 */
package com.tencent.mtt.external.reader.music;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mttkankan.R;

public class MusicNotificationService extends Service{
	
	/**
	 * One fixed id, so each startForeground call replaces the same notification.
	 */
	private final static int notificationId = 98712;
	
	
	PlaybackReceiver playbackReceiver = null;
	MusicBinder binder = null;
	
	/**
	 * Track fields shared by every update path; readMusicInfo may set them to null when a key is
	 * absent.
	 */
	String musicTitle = "";
	String musicAuthor = "";
	String albumName = "";
	String albumCover = "";
	Notification notification = null;
	
	/**
	 * Registered only on custom-layout devices; forwards button broadcasts to the client through
	 * the binder's listener.
	 */
	private final class PlaybackReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( "STATUS_BAR_ACTION_PLAY_AND_PAUSE".equals( intent.getAction() ) )
			{
				if( binder != null )
				{
					binder.notifyPlayPause();
				}
			}
			else if( "STATUS_BAR_ACTION_CANCEL".equals( intent.getAction() ) )
			{
				// Cancel unregisters the receiver and clears the field, so onDestroy won't
				// unregister it twice and a later update registers a new one.
				unregisterReceiver(playbackReceiver);
				
				playbackReceiver = null;
				if( binder != null )
				{
					binder.notifyCancel();
				}
			}
			
		}
	}
	
	
	public class MusicBinder extends MusicNotification.MusicNotificationStub
	{
		/**
		 * The client's callback, set through setEventListener; while it is null, button presses
		 * are dropped.
		 */
		private MusicNotificationEvent eventListener = null;
		public void notifyPlayPause()
		{
			if( eventListener != null )
			{
				// A RemoteException, such as one from a dead client, is swallowed.
				try {
					eventListener.onPlayPause();
				} catch (RemoteException e) {
				}
			}
		}
		public void notifyCancel()
		{
			if( eventListener != null )
			{
				try {
					eventListener.onCancel();
				} catch (RemoteException e) {
				}
			}
		}
		@Override
		public void updateMusicInfo(Bundle msg) throws RemoteException {
			// Expects a Message under CALL_MSG and queues it, so display work runs on the
			// Handler's thread rather than the caller's; a null bundle throws.
			Message message = (Message) msg.getParcelable("CALL_MSG");//deserialize
			dispatchMessage(message);
		}
		@Override
		public void setEventListener(MusicNotificationEvent listener)
				throws RemoteException {
			this.eventListener = listener;
		}		
	}
	
	/**
	 * Joins the non-null parts: ("A", null) gives "A", (null, "B") gives "B", ("A", "B") gives "A
	 * B", and both null gives the unknown-artist string.
	 */
	private String buildAuthorText(String musicAuthor, String albumName)
	{
		String author = null;

		if(musicAuthor== null && albumName == null )
		{
			author = ResourceUtils.getString(R.string.music_play_unknown_artist);
		}
		else if( musicAuthor!= null && albumName == null )
		{
			author = musicAuthor;
		}
		else if( musicAuthor== null && albumName != null )
		{
			author = albumName;
		}
		else
		{
			author = musicAuthor + " " + albumName;
		}

		return author;
	}
	
	private void postNotificationUpdate( final Resources resources )
	{
		// Built before the null check; for the title Song it reads the ticker prefix, a space and
		// "Song" in quotes, and a null title prints as null.
		final String tickerText =  resources.getString( R.string.qb_music_notification_ticker_title ) + " " + "\"" + musicTitle + "\"";
		if( notification == null )
		{
			return;
		}
		
		// Decoding the cover file runs off the main thread; the result is posted back so the
		// RemoteViews edits and startForeground happen on the Handler's thread.
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				final Bitmap bitmap = loadAlbumCover();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if( !DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice )
						{
							// Registered once, and only where the custom layout has buttons to
							// press.
							if( playbackReceiver == null )
							{
								IntentFilter filter = new IntentFilter();
								filter.addAction( "STATUS_BAR_ACTION_PLAY_AND_PAUSE" );
								filter.addAction( "STATUS_BAR_ACTION_CANCEL" );
								
								playbackReceiver = new PlaybackReceiver();
								registerReceiver(playbackReceiver, filter);
							}
						}
						
						notification.tickerText = tickerText;
						notification.contentView.setImageViewBitmap(
								R.id.qb_music_player_notification_albumcover, bitmap );
						
						notification.contentView.setTextViewText(
								R.id.qb_music_player_notification_musictitle, musicTitle );
						
						notification.contentView.setTextViewText(
								R.id.qb_music_player_notification_author, buildAuthorText(musicAuthor,albumName) );
						
						MusicNotificationService.this.startForeground( notificationId, notification );
					}
				});
			}
		});
	}
	/**
	 * A null bundle keeps the previous values; each missing key sets its field to null.
	 */
	private void readMusicInfo( Bundle bundle )
	{
		if( bundle != null )
		{
			musicTitle = bundle.getString("MusicTitle");
			musicAuthor = bundle.getString("MusicAuthor");
			albumName = bundle.getString("AlbumName");
			albumCover = bundle.getString("AlbumCover");
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The bind intent carries the first track info, which is read before the notification
		// arrives in 10011.
		readMusicInfo(intent.getBundleExtra("MusicInfo"));
		return this.binder;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		binder = new MusicBinder();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(playbackReceiver != null)
		{
			unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
		// Passing true also removes the notification.
		MusicNotificationService.this.stopForeground(true);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		MusicNotificationService.this.stopForeground(true);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Dropping the binder stops PlaybackReceiver from forwarding presses once the client has
		// unbound.
		binder = null;
		return super.onUnbind(intent);
	}


	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10011:
				// Replaces the stored notification and redraws it with the current track fields.
				notification = (Notification)msg.obj;
				refreshNotification();
				break;
			case 10015:
				showMusicInfo((Bundle)msg.obj);
				break;
			case 10012:
				showPauseButton();				
				break;
			case 10013:
				showPlayButton();
				break;
			case 10016:
				showNotificationObject((Bundle)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	void refreshNotification()
	{
		this.postNotificationUpdate( getResources() );
	}
	
	/**
	 * A cover path is decoded from file, giving null if decoding fails; with no path, the bundled
	 * default image is used.
	 */
	Bitmap loadAlbumCover()
	{
		Bitmap bitmap = null;
		if( this.albumCover != null )
		{
			bitmap = BitmapFactory.decodeFile(albumCover);
		}
		else
		{
			BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.music_player_image);
			if( drawable != null )
			{
				bitmap = drawable.getBitmap();
			}
		}
		
		return bitmap;
	}
	
	void showMusicInfo( final Bundle bundle ){
		if( notification == null )
		{
			return;
		}
		readMusicInfo(bundle);
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				final Bitmap bitmap = loadAlbumCover();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						notification.contentView.setImageViewBitmap(
								R.id.qb_music_player_notification_albumcover, bitmap );
						
						notification.contentView.setTextViewText(
								R.id.qb_music_player_notification_musictitle, musicTitle );
						
						
						notification.contentView.setTextViewText(
								R.id.qb_music_player_notification_author, buildAuthorText(musicAuthor,albumName) );
						
						
						
						// New track info resets the button to the pause icon on custom-layout
						// devices.
						if(!DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice)
						{
							notification.contentView.setImageViewResource(
									R.id.qb_music_player_notification_playandpause,
									com.tencent.mttkankan.R.drawable.music_notify_pause_normal );	
						}
						
						
						MusicNotificationService.this.startForeground( notificationId, notification );
					}
				});
			}
		});
	}

	void showPlayButton()
	{
		if( notification == null )
		{
			return;
		}
		// Light layouts have no button, so nothing is re-posted there.
		if(!DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice)
		{
			notification.contentView.setImageViewResource(
					R.id.qb_music_player_notification_playandpause,
					com.tencent.mttkankan.R.drawable.music_notify_play_normal );	
			
			MusicNotificationService.this.startForeground( notificationId, notification );
		}
		
	}
	

	void showPauseButton()
	{
		if( notification == null )
		{
			return;
		}
		
		if(!DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice)
		{
			notification.contentView.setImageViewResource(
					R.id.qb_music_player_notification_playandpause,
					com.tencent.mttkankan.R.drawable.music_notify_pause_normal );	
			
			MusicNotificationService.this.startForeground( notificationId, notification );
		}
		
	}	

	void showNotificationObject( final Bundle bundle )
	{
		if( notification == null )
		{
			return;
		}
		readMusicInfo(bundle);
		
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				final Bitmap bitmap = loadAlbumCover();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						String author = buildAuthorText(musicAuthor,albumName);
						// This local variable shadows the field: the notification from the bundle
						// is shown, while the stored one, which only gates entry, stays unchanged
						// for later icon updates.
						Notification notification = (Notification)bundle.getParcelable("notification_object");
						if( notification != null )
						{
							notification.contentView.setImageViewBitmap(
									R.id.qb_music_player_notification_albumcover, bitmap );
							
							notification.contentView.setTextViewText(
									R.id.qb_music_player_notification_musictitle, musicTitle );
							
							notification.contentView.setTextViewText(
									R.id.qb_music_player_notification_author, author );
							
							MusicNotificationService.this.startForeground( notificationId, notification );
						}
					}
				});
			}
		});
	}
	/**
	 * Queues the message on the service Handler; a Message whose what is not handled is ignored.
	 */
	public void dispatchMessage( Message msg )
	{
		handler.sendMessage(msg);
	}	
}
