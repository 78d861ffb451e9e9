/*
 * Connects a playing activity to MusicNotificationService and relays state in both directions. The
 * first pushMusicInfo binds the service and carries the track info in the intent.
 * onServiceConnected then registers this object as the event listener and sends the first
 * notification, and later pushMusicInfo and updatePlayState calls send Messages wrapped in a
 * Bundle. Notification button presses come back through onPlayPause and onCancel and are posted to
 * the Handler, which toggles or stops the provider.
 */
package com.tencent.mtt.external.reader.music;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.reader.thirdcall.ThirdCallMusicReaderActivity;
import com.tencent.mttkankan.R;

public class MusicNotificationClient extends MusicNotificationEvent.MusicNotificationEventStub {
	Context context = null;
	MusicNotification service = null;
	
	public MusicNotificationClient( Context context, MusicInfoProvider provider )
	{
		this.context = context;
		this.provider = provider;
	}
	

	ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
				
			try 
			{
				service = MusicNotification.MusicNotificationStub.asInterface(binder);
				// Registering here is what routes the notification's play/pause and cancel presses
				// back to onPlayPause and onCancel.
				service.setEventListener(MusicNotificationClient.this);
				Message message = Message.obtain();	
				message.what = 10011;
				// Message 10011 hands over the locally built notification; the track info already
				// reached the service through the bind intent.
				message.obj = MusicNotificationClient.this.buildNotification();
				sendToService( message);	
			} catch (RemoteException e) {
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};
	
	

	MusicInfoProvider provider = null;
	
	private boolean bound = false;
	
	
	/**
	 * Callbacks may arrive on a binder thread; this Handler runs the provider calls on the thread
	 * that created the client.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10012:
				provider.togglePlayback();
				// Reports the state after toggling so the service swaps the icon: playing sends
				// 10012 (pause icon) and stopped sends 10013 (play icon).
				updatePlayState(provider.isPlaying());
				break;
			case 10014:
				// Cancel stops playback and finishes the host, so context must be an Activity; the
				// client then unbinds if it is still connected.
				provider.stop();
				((Activity) context).finish();
					
				if( service != null )
				{
					context.unbindService(serviceConnection);
					service = null;
					bound = false;
				}
				break;
			default:
				break;
			}	
		
		}
	};

	@Override
	public void onPlayPause() {
		Message message = Message.obtain();
		message.what = 10012;

		handler.sendMessage(message);

	}

	@Override
	public void onCancel() {
		Message message = Message.obtain();
		message.what = 10014;

		handler.sendMessage(message);

	}
	

	
	/**
	 * The Message travels as a Parcelable under CALL_MSG, which MusicBinder.updateMusicInfo
	 * unpacks. Callers must make sure service is non-null, and a failed call is dropped silently.
	 */
	void sendToService( Message message )
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("CALL_MSG", message);//serialize		
		try {
			service.updateMusicInfo( bundle);
		} catch (RemoteException e) {
		}
		
	}

	/**
	 * isPlay is unboxed, so a null value throws.
	 */
	public void updatePlayState(Boolean isPlay)
	{
		Message message = Message.obtain();
		
		if( isPlay )
		{
			message.what = 10012;
		}
		else
		{
			message.what = 10013;
		}
		
		if( service != null )
		{
			sendToService(message);
		}
		
	}
	
	 
	
	public void pushMusicInfo()
	{
	
		String author = this.provider.getMusicAuthor();
		String title = this.provider.getMusicTitle();
		String albumName= this.provider.getAlbumName();
		String albumCover= this.provider.getAlbumCover();
		
		Bundle bundle = new Bundle();
		bundle.putString("MusicTitle", title);
		bundle.putString("MusicAuthor", author);
		bundle.putString("AlbumName", albumName);
		bundle.putString("AlbumCover", albumCover);
		
		if( this.service  != null )
		{
			// On devices with working custom layouts only the strings are sent (10015) and the
			// service edits its stored notification; otherwise a freshly built notification goes
			// along with them (10016).
			if( !DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice )
			{
				Message message = Message.obtain();
				message.what = 10015;
				message.obj = bundle;
				sendToService( message );
			}
			else
			{
				bundle.putParcelable("notification_object", buildNotification());
				Message message = Message.obtain();
				message.what = 10016;
				message.obj = bundle;
				sendToService( message );								
			}

		}
		else
		{
			// When not yet connected, binds and carries the info as the MusicInfo extra that
			// onBind reads; the notification appears only once onServiceConnected sends 10011.
			Intent intent = new Intent(this.context, MusicNotificationService.class);
			intent.putExtra("MusicInfo", bundle );
			bound = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);			
		}
	}
	
	Notification buildNotification()
	{
		Notification notification = null;
		
		Intent mintent = new Intent( context, ThirdCallMusicReaderActivity.class );
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT );

		if( notification == null )
		{

			// Full layout: the play/pause and cancel buttons fire broadcasts that the service's
			// PlaybackReceiver handles, and the button starts with the pause icon.
			if( !DeviceUtils.isCustomNotificationBroken && !DeviceUtils.isLightNotificationDevice )
			{
				RemoteViews remoteViews = new RemoteViews( context.getPackageName(),
						R.layout.qb_music_player_notification_view);	
				
				Notification.Builder builder =  new Notification.Builder(context);
				
				if( ResourceUtils.getDrawable( R.drawable.common_notification_ticker_icon ) != null )
				{
					builder.setSmallIcon( R.drawable.common_notification_ticker_icon );
				}
				
				builder.setWhen( 0 ).setOngoing(true).setContentIntent(pendingIntent);
				
				notification = builder.getNotification();				
				
				Intent intent = new Intent( "STATUS_BAR_ACTION_PLAY_AND_PAUSE" ); 	

				// Both broadcasts use request code 0, but their different actions keep the two
				// PendingIntents distinct.
				PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);	 
				remoteViews.setOnClickPendingIntent( R.id.qb_music_player_notification_playandpause, pending );	
				
				intent = new Intent( "STATUS_BAR_ACTION_CANCEL" );
				pending = PendingIntent.getBroadcast(context, 0, intent, 0);		  
				remoteViews.setOnClickPendingIntent( R.id.qb_music_player_notification_cancel, pending );		
				
				remoteViews.setImageViewResource(
						R.id.qb_music_player_notification_cancel,
						com.tencent.mttkankan.R.drawable.music_notify_close_normal );

				remoteViews.setImageViewResource(
						R.id.qb_music_player_notification_playandpause,
						com.tencent.mttkankan.R.drawable.music_notify_pause_normal );
				
				remoteViews.setFloat(R.id.qb_music_player_notification_musictitle, "setTextSize", 18);
				
				// KITKAT_WATCH is API 20, so the title colour is overridden from API 20 up.
				if (DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
						remoteViews.setTextColor(R.id.qb_music_player_notification_musictitle, context.getResources().getColor(R.color.music_player_title_color_android_5));
				}
						
				notification.contentView = remoteViews;	
			}
			else
			{
				// Light layout: no button intents are wired, and the custom content view replaces
				// the empty titles given to setLatestEventInfo.
				RemoteViews remoteViews = new RemoteViews( context.getPackageName(),
						R.layout.qb_music_player_notification_view_light);				
	            notification = new Notification(
	            		R.drawable.common_notification_ticker_icon, "",
	                    0);
	            notification.setLatestEventInfo(context ,"","",pendingIntent);
	            notification.contentView = remoteViews;
			}
	
		}			
		return notification;

	}
	
	/**
	 * Unbinds only while bound, so repeated calls unbind once.
	 */
	public void disconnect()
	{
		if( this.bound )
		{
			context.unbindService(serviceConnection);
			service = null;
			bound = false;
		}
	}
}
