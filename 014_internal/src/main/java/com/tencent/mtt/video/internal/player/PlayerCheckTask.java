/*
 * Runnable that calls the player's onReset only while the player is not released and a surface
 * texture has been set.
 */
package com.tencent.mtt.video.internal.player;

class PlayerCheckTask
  implements Runnable
{
  final VideoPlayerImpl player;
  
  PlayerCheckTask(VideoPlayerImpl player)
  {
    this.player = player;
  }
  
  @Override
  public void run()
  {
    if (!this.player.isReleased())
    {
      if (this.player.surfaceTexture != null) {
        this.player.onReset();
      } else {
        return;
      }
    }
  }
}
