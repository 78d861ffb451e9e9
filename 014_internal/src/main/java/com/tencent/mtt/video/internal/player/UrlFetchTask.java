/*
 * Runnable that sniffs the real media URL for a video and hands the result back to the player. It
 * first drops any pending sniff request for the given URL. It then sniffs the video URL with the
 * host user agent, the private-browsing flag and the referer. Finally it posts a
 * UrlFetchResultTask, so the result is stored on the player's handler thread rather than the
 * thread running this task.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.cache.SnifferResult;
import com.tencent.mtt.video.internal.cache.UrlSnifferManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.base.utils.UrlUtils2;

class UrlFetchTask
  implements Runnable
{
  final VideoPlayerImpl player;
  final String url;
  final H5VideoInfo videoInfo;
  
  UrlFetchTask(VideoPlayerImpl player, String url, H5VideoInfo videoInfo)
  {
    this.player = player;
    this.url = url;
    this.videoInfo = videoInfo;
  }
  
  @Override
  public void run()
  {
    if (this.url != null) {
      UrlSnifferManager.getInstance().removeRequest(this.url);
    }
    boolean isValidReferer = UrlUtils2.isValidUrl(this.videoInfo.mSnifferReffer);
    // An invalid sniffer referer becomes an empty string instead of being passed through.
    String vReferer = isValidReferer ? this.videoInfo.mSnifferReffer : "";
    final SnifferResult result = UrlSnifferManager.getInstance().sniff(this.videoInfo.mVideoUrl, VideoManager.getInstance().getVideoHost().getUa(), this.videoInfo.mPrivateBrowsingEnabled, vReferer);
    
    this.player.handler.post(new UrlFetchResultTask(this, result));
  }
}
