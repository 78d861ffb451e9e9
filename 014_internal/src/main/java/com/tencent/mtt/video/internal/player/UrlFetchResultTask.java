/*
 * Runnable posted back to the player's handler; it stores a UrlFetchTask's sniff result as the
 * player's video URL holder.
 */
package com.tencent.mtt.video.internal.player;

import com.tencent.mtt.video.internal.cache.SnifferResult;

class UrlFetchResultTask
  implements Runnable
{
  final SnifferResult result;
  final UrlFetchTask task;
  
  UrlFetchResultTask(UrlFetchTask urlFetchTask, SnifferResult result)
  {
    this.task = urlFetchTask;
    this.result = result;
  }
  
  @Override
  public void run()
  {
    this.task.player.videoUrlHolder = this.result;
  }
}
