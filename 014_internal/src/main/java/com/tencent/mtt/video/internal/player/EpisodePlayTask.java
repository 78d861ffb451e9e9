/*
 * Runnable that, unless the player has been released, first resets the player's state and then
 * plays the given episode.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

class EpisodePlayTask
  implements Runnable
{
  final H5VideoEpisodeInfo episode;
  final VideoPlayerImpl player;
  
  EpisodePlayTask(VideoPlayerImpl player, H5VideoEpisodeInfo episode)
  {
    this.player = player;
    this.episode = episode;
  }
  
  @Override
  public void run()
  {
    if (!this.player.isReleased())
    {
      this.player.resetState();
      this.player.playEpisode(this.episode);
    }
  }
}
