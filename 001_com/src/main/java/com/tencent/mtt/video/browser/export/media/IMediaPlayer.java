package com.tencent.mtt.video.browser.export.media;

/** A video player of the video module. */
public interface IMediaPlayer
{
	enum PlayerType {
		SYSTEM_PLAYER, WONDER_PLAYER
	}

	/** The stream kind of a video; UNKNOW until the url or file name tells. */
	enum VideoType {
		MP4(0), M3U8(1), UNKNOW(99);

		private final int value;

		VideoType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/** The type of the value; UNKNOW for any value no type has. */
		public static VideoType valueOf(int value) {
			for (VideoType type : values())
				if (type.value == value)
					return type;
			return UNKNOW;
		}
	}
}
