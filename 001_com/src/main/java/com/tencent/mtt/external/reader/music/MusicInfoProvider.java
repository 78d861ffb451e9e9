/*
 * Supplies the current track's title, author, album and cover, reports whether it plays, and
 * toggles or stops playback.
 */
package com.tencent.mtt.external.reader.music;

/** 
 * @ClassName: MusicInfoProvider 
 * @Description: TODO(实现该接口的目的是提供当前播放音乐的信息，如果需要状态栏提示，请使用 MusicNotificationService) 
 */ 
public interface MusicInfoProvider {
	String getMusicTitle();
	String getMusicAuthor();
	String getAlbumName();
	String getAlbumCover();
	Boolean isPlaying();
	void togglePlayback();
	void stop();
}
