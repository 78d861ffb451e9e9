/*
 * Declares a single lookup returning an integer index for a given episode.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public abstract interface EpisodeIndexProvider
{
    public abstract int getEpisodeIndex(H5VideoEpisodeInfo episode);
}
