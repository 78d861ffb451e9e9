/*
 * Builds a plain screen of a title and a play/pause button, then opens the path from the launching
 * intent; a later intent with a path replaces the track. open() releases the old player, reads the
 * tags and prepares a new MediaPlayer asynchronously, and playback starts in onPrepared. The
 * activity is the notification client's MusicInfoProvider, so each state change goes through
 * updateState(), which refreshes the button and the notification together. onDestroy releases the
 * player and disconnects the client.
 */
package com.tencent.mtt.external.reader.thirdcall;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.external.reader.music.MusicInfoProvider;
import com.tencent.mtt.external.reader.music.MusicNotificationClient;

import java.io.File;

/**
 * Plays a music file another app or the file list hands over (the intent's data, or the
 * "key_reader_path" extra) and keeps the now-playing notification up to date. Tapping the
 * notification comes back here; its close button stops and finishes.
 */
public class ThirdCallMusicReaderActivity extends Activity implements MusicInfoProvider
{
	MediaPlayer player;
	/**
	 * True only from onPrepared until stop(); togglePlayback waits for it, as a MediaPlayer must
	 * be prepared before start or pause.
	 */
	boolean prepared;
	MusicNotificationClient notificationClient;
	String path;
	String title;
	String author;
	String album;
	TextView titleView;
	Button playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		titleView = new TextView(this);
		titleView.setTextSize(20);
		root.addView(titleView);
		playButton = new Button(this);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				togglePlayback();
			}
		});
		root.addView(playButton);
		setContentView(root);
		// Created before open(), which pushes the track's info to it.
		notificationClient = new MusicNotificationClient(this, this);
		open(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// An intent carrying no path keeps the current track playing.
		if (musicPath(intent) != null)
			open(intent);
	}

	static String musicPath(Intent intent)
	{
		Uri data = intent.getData();
		// A file: uri becomes its plain path; other schemes, such as content:, are kept whole as a
		// string.
		if (data != null)
			return "file".equals(data.getScheme()) ? data.getPath() : data.toString();
		return intent.getStringExtra("key_reader_path");
	}

	void open(Intent intent)
	{
		String newPath = musicPath(intent);
		if (newPath == null)
			return;
		// The old player is released first and prepared is reset, so the new one waits for its own
		// onPrepared.
		stop();
		path = newPath;
		readTags();
		titleView.setText(getMusicTitle());
		player = new MediaPlayer();
		try {
			// A plain absolute path is turned into a file: uri; anything else is parsed as is.
			player.setDataSource(this, Uri.parse(path.startsWith("/") ? Uri.fromFile(new File(path)).toString() : path));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					prepared = true;
					mp.start();
					updateState();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// After completion isPlaying is false, so the button goes back to play;
					// start() then plays the track again.
					updateState();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			player.release();
			player = null;
		}
		notificationClient.pushMusicInfo();
		updateState();
	}

	/** Title, artist and album from the file's tags; the file name when it has no title. */
	void readTags()
	{
		// Fallback title is the file name: for "/sdcard/a.mp3" it is "a.mp3"; the whole string is
		// used when the uri has no path.
		title = new File(Uri.parse(path).getPath() == null ? path : Uri.parse(path).getPath()).getName();
		author = null;
		album = null;
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			// A source the retriever cannot open throws a RuntimeException, caught below, leaving
			// the file-name title.
			r.setDataSource(path);
			String t = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (t != null && t.length() > 0)
				title = t;
			// Artist and album stay null when the file has no such tags.
			author = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		} catch (RuntimeException e) {
			// no readable tags
		} finally {
			try {
				r.release();
			} catch (Exception e) {
				// already released
			}
		}
	}

	void updateState()
	{
		boolean playing = isPlaying();
		playButton.setText(playing ? "||" : ">");
		notificationClient.updatePlayState(playing);
	}

	@Override
	public String getMusicTitle()
	{
		return title;
	}

	@Override
	public String getMusicAuthor()
	{
		return author;
	}

	@Override
	public String getAlbumName()
	{
		return album;
	}

	@Override
	public String getAlbumCover()
	{
		return null;
	}

	@Override
	public Boolean isPlaying()
	{
		// Boxed to fit the provider interface; false while there is no player.
		return Boolean.valueOf(player != null && player.isPlaying());
	}

	@Override
	public void togglePlayback()
	{
		// Ignored with no player or before preparation ends.
		if (player == null || !prepared)
			return;
		if (player.isPlaying())
			player.pause();
		else
			player.start();
		updateState();
	}

	@Override
	public void stop()
	{
		if (player != null) {
			player.release();
			player = null;
			prepared = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		// The player is released before the notification client is disconnected.
		stop();
		notificationClient.disconnect();
		super.onDestroy();
	}
}
