/*
 * Runnable that, unless the player is released, re-initialises its extra abilities, re-applies its
 * video info and announces a state change.
 */
package com.tencent.mtt.video.internal.player;

class PlayerRestartTask
  implements Runnable
{
  final VideoPlayerImpl player;
  
  PlayerRestartTask(VideoPlayerImpl player)
  {
    this.player = player;
  }
  
  @Override
  public void run()
  {
    if (!this.player.released)
    {
      this.player.initExtraAbility();
      this.player.onInfoAdded(this.player.videoInfo);
      this.player.notifyStateChanged();
    }
  }
}
