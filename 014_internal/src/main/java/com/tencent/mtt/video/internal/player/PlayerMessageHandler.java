/*
 * Runs the player's messages on the handler's looper and turns each one into a call or field
 * change on the shared VideoPlayerImpl. Each message code maps to one branch, and nothing is
 * handled once the player is released. Several branches set playState2, record it in statistics
 * under PlayerState and then notify listeners, which keeps the three values in step. The error
 * branches choose between sending the error to the UI and retrying with the system player. Other
 * branches handle subtitles, clarity switches, stuck-play checks and server IP statistics.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.SniffConfig;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerFactory;
import com.tencent.tbs.common.plugin.QBZipPluginSessionManager;
import com.tencent.tbs.common.stat.TBSStatManager;

class PlayerMessageHandler
  extends Handler
{
  final VideoPlayerImpl player;
  
  PlayerMessageHandler(VideoPlayerImpl player, Looper loop)
  {
    super(loop);
    this.player = player;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
	  // Messages still queued after release are dropped, so no branch touches a released player.
	  if(player.released){
		  return;
	  }
    switch (msg.what)
    {
    // Enters state 1 and resets the buffering display to zero.
    case 109: 
      player.playState2 = 1;
      player.statistics.putStat("PlayerState", 1);
      player.notifyStateChanged();
      player.uiController.onBufferingUpdate(0);
      break;
    case 110: 
      // Progress messages re-announce state 1 only if the player is not already in it, which
      // avoids a notification on every update; arg1 carries the buffering value.
      if (player.playState2 != 1) {
        player.playState2 = 1;
        player.statistics.putStat("PlayerState", 1);
        player.notifyStateChanged();
      }
      player.uiController.onBufferingUpdate(msg.arg1);
      break;
    case 111: 
      player.playState2 = 7;
      player.statistics.putStat("PlayerState", 7);
      // State 7 also stamps playStartTime from elapsedRealtime, which is monotonic and unaffected
      // by wall-clock changes.
      player.playStartTime = SystemClock.elapsedRealtime();
      player.notifyStateChanged();
      break;
    case 113: 
      player.playState2 = 9;
      player.statistics.putStat("PlayerState", 9);
      player.notifyStateChanged();
      break;
    case 114: 
      VideoManager.getInstance().requestActive(player);
      break;
    case 117: 
    {
      // A missing or non-String obj yields a null URL; arg1 == 1 becomes the boolean flag.
      String url = ((msg.obj != null) && (msg.obj instanceof String)) ? (String)msg.obj : null;
      player.onPlayUrlReceived(url, msg.arg1 == 1);
      break;
    }
    case 122: 
      if ((msg.obj instanceof String)) {}
      break;
    case 124: 
      player.onVideoLoaded(msg.arg1);
      break;
    case 125: 
      if ((msg.obj != null) && ((msg.obj instanceof String))) {
        player.episodeManager.handleAllEpisodes((String)msg.obj);
      }
      break;
    case 126: 
    {
      int whatError = msg.arg1;
      int reason = msg.arg2;
      // Error 207 replaces the reported code when a retry is pending. It also does so when all
      // four of these hold: the plugin player is enabled, the engine's session status for
      // playerType2 is not 7, the kernel is the system player, and the URL is playable.
      if ((player.retryNeeded) || ((MediaPlayerFactory.isPluginPlayerEnabled()) && (player.getMediaEngine() != null) && (player.getMediaEngine().getSoSessionStatus(player.playerType2) != 7) && (player.playerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) && (player.isPlayableUrl(player.videoUrl))))
      {
        whatError = 207;
        player.autoPlayed = true;
      }
      player.uiController.showError(whatError, reason, VideoPlayerImpl.isIgnorableError(reason));
      break;
    }
    case 128: 
      if ((player.subtitleController != null) && (msg.obj != null) && ((msg.obj instanceof String))) {
        player.subtitleController.showTextSubtitle((String)msg.obj);
      }
      break;
    case 129: 
      if (player.uiController != null) {}
      break;
    case 131: 
      if ((player.isSniffing) && (!player.videoStarted)) {
        player.retrySniff();
      }
      break;
    case 132: 
      if (player.subtitleController != null) {
        player.subtitleController.addSubtitleView();
      }
      break;
    case 133: 
      if (player.isPlaying()) {
        player.uiController.checkPlayStuck();
      }
      // The check reschedules itself whether or not playback is active, so polling continues while
      // these messages keep arriving.
      player.scheduleStuckCheck(10000);
      break;
    case 134: 
      player.onVideoLoaded(msg.arg1);
      break;
    case 211: 
      player.prepareDecode();
      break;
    case 213: 
      if ((player.view != null) && (player.playerType2 == 1) && (!player.autoPlayed))
      {
        player.errorCode = -10300;
        // An arg2 from 1 to 16 is folded into the code, so arg2 = 3 gives -10303. A value of
        // -10299 is kept as is, and any other value leaves -10300.
        if ((msg.arg2 >= 1) && (msg.arg2 <= 16)) {
          player.errorCode = (-10300 - msg.arg2);
        }
        if (msg.arg2 == -10299) {
          player.errorCode = -10299;
        }
        boolean fallbackEnabled = SniffConfig.getInstance().isSystemPlayerEnabled();
        // With no system-player fallback and an unplayable URL, the failure is final: it is marked
        // user-stopped with code -10110.
        if ((!fallbackEnabled) && (!player.isPlayableUrl(player.videoUrl)))
        {
          player.stoppedByUser = true;
          player.errorCode = -10110;
          player.onPlayerError(msg.arg1, 2);
          
          break;
        }
        // 切换到系统播放器重试
        player.playerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
        player.commitStatistics();
        player.setDecodeType(QBZipPluginSessionManager.DecodeType.UNKNOW, true);
        // Packs the error magnitude, a 10 marker and the old last digit. For example, errorCode
        // -10303 with a previous code of 25 gives 1030300 + 10 + 5 = 1030315.
        player.statistics.playerSwitchCode = (Math.abs(player.errorCode) * 100 + 10 + player.statistics.playerSwitchCode % 10);
        
        break;
      }
      player.stoppedByUser = true;
      // Code 17 with a pending retry clears the retry flag and reports -10117 before the normal
      // error path runs.
      if ((player.retryNeeded) && (msg.arg2 == 17))
      {
        player.retryNeeded = false;
        player.statistics.reportError(player, -10117, -1, "");
      }
      player.onPlayerError(msg.arg1, msg.arg2);
      break;
    case 216: 
      if (player.view != null) {
        player.view.onStopped();
      }
      // Always reported as error 201 with arg 1, after the view has been told it stopped.
      player.onPlayerError(201, 1);
      player.stoppedByUser = true;
      break;
    case 217: 
    {
      boolean isAppBackground = msg.arg1 == 1;
      if ((msg.obj instanceof String)) {
        player.pendingStartUrl = ((String)msg.obj);
      }
      // In the background only the pending URL is updated; no reinitialisation happens here.
      if (!isAppBackground) {
        player.reInitPlayer(player.pendingStartUrl);
      }
      break;
    }
    case 218: 
    {
      H5VideoEpisodeInfo curPlayingEpisode = player.getEpisodeInfo();
      if (curPlayingEpisode != null)
      {
        Integer requestClarity = (Integer)msg.obj;
        if (requestClarity != null)
        {
          int i = requestClarity.intValue();
          
          // The stored clarity for the episode's web URL (0 if absent) is decremented before the
          // comparison. With a stored 2, a request of 2 takes the first branch and a request of 1
          // takes the second.
          int currentClarity = ((player.clarityMap != null) && (player.clarityMap.get(curPlayingEpisode.mWebUrl) != null)) ? player.clarityMap.get(curPlayingEpisode.mWebUrl).intValue() : 0;
          currentClarity--;
          // A higher request plays a new episode copy that points at the current web URL with
          // drama type 2. Otherwise the clarity is saved and the same episode is replayed with a
          // switchHD extra.
          if (i > currentClarity)
          {
            H5VideoEpisodeInfo switchEpisodeInfo = new H5VideoEpisodeInfo();
            
            switchEpisodeInfo.mVideoId = curPlayingEpisode.mVideoId;
            switchEpisodeInfo.mSubId = curPlayingEpisode.mSubId;
            switchEpisodeInfo.mTitle = curPlayingEpisode.mTitle;
            switchEpisodeInfo.mWebUrl = player.uiController.getCurrentWebUrl();
            switchEpisodeInfo.mClarity = i;
            switchEpisodeInfo.mDramaType = 2;
            player.playEpisodeWithOption(switchEpisodeInfo, false);
            
            TBSStatManager.getInstance().userBehaviorStatistics("ADHP14");
          }
          else
          {
            VideoManager.getInstance().getH5VideoDataManager().saveClarity(curPlayingEpisode.mVideoId, i);
            curPlayingEpisode.mExtraData = new Bundle();
            curPlayingEpisode.mExtraData.putBoolean("switchHD", true);
            player.playEpisodeWithOption(curPlayingEpisode, false);
          }
        }
      }
      break;
    }
    case 300: 
      if (player.statistics.ipStatEnabled)
      {
        Bundle bundle = msg.getData();
        String key = bundle.getString("key_get_ip_url");
        String value = bundle.getString("key_url_ip");
        
        // The server IP is kept only if it belongs to the URL now playing, so a late lookup for an
        // older URL is ignored.
        boolean isSameUrl = TextUtils.equals(key, player.getPlayUrl());
        if (isSameUrl) {
          player.statistics.serverIp = value;
        }
      }
      break;
    case 302: 
      // obj must be a String here, or the cast throws.
      player.showToast((String)msg.obj);
      break;
    default:
      break;
    }
  }
}
