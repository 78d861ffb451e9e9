package com.tencent.mtt.browser.video.player;

import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;

/**
 * The video player's side of the browser: a tap on the playing video's notification brings the
 * browser (and its player) back to the front.
 */
public class VideoPlayerManager {
	private static VideoPlayerManager sInstance;

	public static synchronized VideoPlayerManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoPlayerManager();
		}
		return sInstance;
	}

	public void onNotificationClick() {
		Intent i = new Intent(AppContext.getContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		AppContext.getContext().startActivity(i);
	}
}
