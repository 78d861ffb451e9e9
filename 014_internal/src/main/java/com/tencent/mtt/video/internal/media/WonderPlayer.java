/*
 * Wraps a native media player: it feeds the player bytes from a cache task and turns the player's
 * events into listener callbacks. A player is made through newInstance, which builds the Java side
 * and then calls native_setup. After that comes setDataSource, then prepareAsync, then start.
 * postEventFromNative wraps each native event in a Message for EventHandler, which calls the
 * listeners on the looper thread that was current at construction. startDownload finds or creates
 * the CacheTask, or starts a type detector that fillBuffer waits on. fillBuffer and seek then
 * serve reads from that task, which is guarded by mCacheTaskLockObj. Cache failures and stalls
 * leave a code in mErrorCode, and error reports send that code in place of the native one.
 */
package com.tencent.mtt.video.internal.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.cache.BaseCacheTask;
import com.tencent.mtt.video.internal.cache.CacheTask;
import com.tencent.mtt.video.internal.cache.CacheTaskManager;
import com.tencent.mtt.video.internal.cache.detect.CacheTaskOwner;
import com.tencent.mtt.video.internal.cache.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.cache.detect.VideoTypeDetectorFactory;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.base.utils.DeviceUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WonderPlayer implements IWonderCacheTaskOwner, CacheTaskOwner,
		MediaPlayerBase {

	private static final String TAG = "WonderPlayer";
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
	public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
	private static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;
	private static final int INVOKE_ID_DESELECT_TRACK = 5;
	private static final int INVOKE_ID_SELECT_TRACK = 4;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";
	/**
	 * Values of Message.what, as posted by postEventFromNative and setBufferPercent and switched
	 * on by EventHandler.handleMessage.
	 */
	static final int MEDIA_NOP = 0;
	static final int MEDIA_PREPARED = 1;
	static final int MEDIA_PLAYBACK_COMPLETE = 2;
	static final int MEDIA_BUFFERING_UPDATE = 3;
	static final int MEDIA_SEEK_COMPLETE = 4;
	static final int MEDIA_SET_VIDEO_SIZE = 5;
	static final int MEDIA_VIDEO_START_SHOWING = 6;
	static final int MEDIA_SEEK_START = 7;
	static final int MEDIA_SEEK_COMPLETE_SHOWING = 8;
	static final int MEDIA_NO_VIDEO_DATA = 9;
	static final int MEDIA_HAVE_VIDEO_DATA = 10;
	static final int MEDIA_TIMED_TEXT = 99;
	static final int MEDIA_ERROR = 100;
	static final int MEDIA_INFO = 200;
	static final int MEDIA_DEP = 400;
	static final int MEDIA_NETWORK_DISCONNECTION = 11;

	/**
	 * EventHandler reads this before dispatching anything; while it is 0, every message is
	 * dropped.
	 */
	long mNativeContext;
	EventHandler mEventHandler;
	/**
	 * Monitor for mCacheTask; every read and write of the task goes through getCacheTask,
	 * initCacheTask or destroyCacheTask.
	 */
	private Object mCacheTaskLockObj = new Object();
	/**
	 * Monitor for mVideoTypeDetector. fillBuffer waits on it while a detector exists, and
	 * onWonderCacheTaskCreated and onDetectTypeError clear the detector and notifyAll.
	 */
	private Object mVideoTypeDetectorLock = new Object();
	private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
	private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
	private static final int INVOKE_ID_GET_TRACK_INFO = 1;

	private static String mStartPlayTime = "";
	private static String mPlayerType = "UNKNOWN";
	/**
	 * Static, and overwritten by native_init in every constructor, so it holds the value from the
	 * newest instance; it is -100 until the first construction.
	 */
	private static int mVersion = -100;

	private SurfaceHolder mSurfaceHolder;
	VideoSizeChangedListener mOnVideoSizeChangedListener;
	PreparedListener mOnPreparedListener;
	BufferingUpdateListener mOnBufferingUpdateListener;
	CompletionListener mOnCompletionListener;
	VideoStartShowingListener mOnVideoStartShowingListener;
	SeekCompleteListener mOnSeekCompleteListener;
	ErrorListener mOnErrorListener;
	InfoListener mOnInfoListener;
	private TimedTextListener mOnTimedTextListener;
	private DepInfoListener mOnDepInfoListener;
	PlayerListener mPlayerListener;
	private CacheTask mCacheTask;
	private AudioTrackCallBack mAudioTrackCallBack;

	private String mVideoCacheDir = null;
	private VideoTypeDetector mVideoTypeDetector;
	/**
	 * -2 marks a live stream (see isLiveStreaming). It is set by a MEDIA_PREPARED message with
	 * non-zero arg1, or by startDownload with mediaID -2.
	 */
	int mStreamType = STREAM_TYPE_NOT_INIT;
	private boolean mIsUseFileCache = true;
	private String mUA = "";
	private String mRefer = "";
	private boolean mPrivateBrowsing = false;
	private boolean mHasSurface;
	private long mListenerContext;
	private long mNativeSurfaceTexture;
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	private static final int STREAM_TYPE_NOT_INIT = -100;
	/**
	 * True from a successful prepareAsync until MEDIA_PREPARED or a handled MEDIA_ERROR;
	 * setDisplay(null) reads it to decide whether to drop the cache task.
	 */
	boolean mPreparing = false;
	private String mVideoURL = "";
	private String mWebTitle = "";
	private String mJumpUrl = null;
	/**
	 * mDownloadCostTime and mDownloadedSize are copied from the task when stopCacheTask detaches
	 * it.
	 */
	private long mDownloadedSize = 0;
	private long mDownloadCostTime = 0;
	/**
	 * Total bytes fillBuffer has copied out, which notiFilledProgress compares against
	 * mNotifiedFilledSize and mCacheEnoughSize.
	 */
	private long mBufferFilledSize = 0;
	private int mNotifiedFilledSize = 0;
	private int mCacheEnoughSize = 512 * 1024;
	private int mHttpStatus = -1;
	/**
	 * Negative codes set by cache errors, read stalls and seek. When non-zero, the MEDIA_ERROR
	 * handler reports this code instead of arg1. setDataSource resets it to 0.
	 */
	int mErrorCode = 0;
	private String mExepStack = "";
	/**
	 * Set by reset and release and cleared by nothing shown. Once set, startDownload returns -1,
	 * error messages are ignored and late-created tasks are stopped.
	 */
	private boolean mDestroying = false;
	private boolean mIsSupportResume = true;
	private long mFileSize = -1;
	/**
	 * When true, fillBuffer returns -2 before its next read; setDisplay, setSurface, seek,
	 * startDownload and resumeCacheTask clear it.
	 */
	private boolean mStopFillBuffer = false;
	private boolean mIsActive = true;

	/**
	 * Every listener callback runs on this handler's looper thread, whatever thread posted the
	 * message.
	 */
	private class EventHandler extends Handler {
		private WonderPlayer player;

		public EventHandler(WonderPlayer player, Looper looper) {
			super(looper);
			this.player = player;
		}

		@Override
		public void handleMessage(Message message) {
			// A player with no native context delivers nothing; this covers messages still queued
			// for a player the native side no longer backs.
			if (player.mNativeContext == 0) {
				return;
			}
			switch (message.what) {
			case MEDIA_PREPARED:
				// A non-zero arg1 on MEDIA_PREPARED marks the stream as live, and this is recorded
				// before the listener runs.
				if (message.arg1 != 0) {
					mStreamType = -2;
				}
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(player);
				// The listener runs before mPreparing is cleared, so a setDisplay(null) made from
				// inside onPrepared still stops the cache task.
				mPreparing = false;
				int supp;
				try {
					// Key 0 is parsed as an integer status and stored on the cache task. A
					// non-numeric reply, such as an empty string, throws and stores -1 instead.
					String supportResume = player.getData(0);
					supp = Integer.parseInt(supportResume);
				} catch (Throwable e) {
					CacheTask task = getCacheTask();
					if (task != null)
						task.setStatus(-1);
					return;
				}
				CacheTask cacheTask = getCacheTask();
				if (cacheTask != null)
					cacheTask.setStatus(supp);
				return;
			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(player);
				return;
			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(player,
							message.arg1);
				return;
			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null)
					mOnSeekCompleteListener.onSeekComplete(player);
				return;
			case MEDIA_SET_VIDEO_SIZE:
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(player,
							message.arg1, message.arg2);
				return;
			case MEDIA_TIMED_TEXT:
				if (mOnTimedTextListener == null)
					return;
				if (message.obj == null) {
					mOnTimedTextListener.onTimedText(player, null);
				} else if (message.obj instanceof String) {
					mOnTimedTextListener.onTimedText(player,
							(String) message.obj);
				}
				return;
			case MEDIA_ERROR:
				boolean error_was_handled = false;
				// Errors are dropped while destroying and for arg1 -10600. If no listener handles
				// the error, completion is also fired, so callers still see playback end.
				if (!mDestroying && message.arg1 != -10600) {
					if (mErrorCode != 0) {
						if (mOnErrorListener != null)
							error_was_handled = mOnErrorListener.onError(
									player, mErrorCode, message.arg2);
					} else {
						if (mOnErrorListener != null)
							error_was_handled = mOnErrorListener.onError(
									player, message.arg1, message.arg2);
					}
					if (mOnCompletionListener != null && !error_was_handled) {
						mOnCompletionListener.onCompletion(player);
					}
					mPreparing = false;
				}
				return;

			case MEDIA_INFO:
				if (message.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
				}
				if (mOnInfoListener != null)
					mOnInfoListener.onInfo(player, message.arg1, message.arg2);
				return;

			case MEDIA_NO_VIDEO_DATA:
				if (mPlayerListener != null)
					mPlayerListener.onNoVideoData(player);
				return;

			case MEDIA_HAVE_VIDEO_DATA:
				if (mPlayerListener != null)
					mPlayerListener.onHaveVideoData(player);
				return;

			case MEDIA_VIDEO_START_SHOWING:
				if (mOnVideoStartShowingListener != null)
					mOnVideoStartShowingListener.onVideoStartShowing(player);
				return;

			// obj was decoded to a String by postEventFromNative; unlike the other cases this one
			// breaks out of the switch rather than returning.
			case MEDIA_DEP:
				if (mOnDepInfoListener != null)
					mOnDepInfoListener
							.onDepInfo(player, (String) message.obj);
				break;
			default:
				return;
			}

		}
	}

	private static boolean availableMimeTypeForExternalSource(String mimeType) {
		return MEDIA_MIMETYPE_TEXT_SUBRIP.equals(mimeType);
	}

	private boolean isVideoScalingModeSupported(int mode) {
		return mode == VIDEO_SCALING_MODE_SCALE_TO_FIT
				|| mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
	}

	/**
	 * Swaps the task out under the lock, so when several callers race, only one receives it to
	 * stop.
	 */
	private CacheTask destroyCacheTask() {
		synchronized (mCacheTaskLockObj) {
			CacheTask task = mCacheTask;
			mCacheTask = null;
			return task;
		}
	}

	private CacheTask getCacheTask() {
		synchronized (mCacheTaskLockObj) {
			return mCacheTask;
		}
	}

	private void initCacheTask(IWonderCacheTask task) {
		synchronized (mCacheTaskLockObj) {
			mCacheTask = (CacheTask) task;
		}
	}

	public static int getVersion() {
		return mVersion;

	}

	/**
	 * Returns null on any Throwable from construction or native setup, so callers must check for
	 * null rather than catch.
	 */
	public static WonderPlayer newInstance(int cores, int decoder_type) {
		WonderPlayer player = null;
		try {
			player = new WonderPlayer();
			player.setupDecode(cores, decoder_type);
		} catch (Throwable e) {
			player = null;
		}
		return player;
	}

	/**
	 * The cores argument is ignored; the CPU count comes from CpuInfoUtils. postEventFromNative
	 * expects its first argument to be the WeakReference passed here, and returns once that
	 * reference has been cleared.
	 */
	public void setupDecode(int cores, int decoder_type) {
		int coreNum = CpuInfoUtils.getCpuCount();
		native_setup(new WeakReference(this), mAudioTrackCallBack,
				decoder_type, coreNum);
	}

	/**
	 * The handler binds to the calling thread's looper, or to the main looper if the calling
	 * thread has none; it is null only when neither exists.
	 */
	public WonderPlayer() throws Exception, Error {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		mStreamType = STREAM_TYPE_NOT_INIT;
		mIsUseFileCache = true;
		WonderCacheManager.init();
		mAudioTrackCallBack = new AudioTrackCallBack();
		mVersion = native_init();
	}

	@Override
	protected void finalize() {
	}

	private final native void native_finalize();

	private native void _setDataSource(FileDescriptor fd, long offset,
			long length, int variantIndex)
			throws IllegalArgumentException, IllegalStateException, IOException;

	public native void _setDataSource(String videoURL, int variantIndex)
			throws IllegalArgumentException, IllegalStateException, IOException;

	public native int getCurAudioTrackIdx();

	/**
	 * Link errors and exceptions from the native call become -1, so callers need no try block.
	 */
	public int getCurAudioTrackIdxWrap() {
		int ret = -1;
		try {
			ret = getCurAudioTrackIdx();
		} catch (UnsatisfiedLinkError ule) {
			ret = -1;
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	public native Object[] getValidAudioTrackTitles();

	/**
	 * Same pattern as getCurAudioTrackIdxWrap, but failures become null.
	 */
	public Object[] getValidAudioTrackTitlesWrap() {
		Object ret = null;
		try {
			ret = getValidAudioTrackTitles();
		} catch (UnsatisfiedLinkError ule) {
			ret = null;
		} catch (Exception e) {
			ret = null;
		}
		return (Object[]) ret;
	}

	/**
	 * The screen stays on only while both mStayAwake and mScreenOnWhilePlaying are true, and only
	 * through a SurfaceHolder; with setSurface there is no holder, so this has no effect.
	 */
	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null)
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
	}

	/**
	 * Reports early-buffering progress as MEDIA_INFO 790, at most once per 4096 new bytes, and
	 * stops after 2 MB or once the last report has passed the threshold. The threshold is 512 KB
	 * when the task status is 0 and 256 KB otherwise. With a 512 KB threshold and 131072 bytes
	 * filled, arg2 = 90*131072/524288 = 22. Once filled reaches the threshold, arg2 is -2.
	 */
	private void notiFilledProgress() {
		if (mBufferFilledSize > 2 * 1024 * 1024)
			return;
		if (mBufferFilledSize - mNotifiedFilledSize < 4096)
			return;
		CacheTask cachetask = getCacheTask();
		if (cachetask != null && cachetask.getStatus() == 0) {
			mCacheEnoughSize = 512 * 1024;
		} else {
			mCacheEnoughSize = 256 * 1024;
		}
		if (mNotifiedFilledSize > mCacheEnoughSize)
			return;
		int arg2 = -1;
		if (mBufferFilledSize < 0 || mBufferFilledSize >= mCacheEnoughSize) {
			arg2 = -1;
			if (mBufferFilledSize >= mCacheEnoughSize) {
				arg2 = -2;
			}
		} else {
			arg2 = (int) (90 * mBufferFilledSize / mCacheEnoughSize);
		}
		Message msg = mEventHandler.obtainMessage(MEDIA_INFO,
				790, arg2, this);
		mEventHandler.sendMessage(msg);
		mNotifiedFilledSize = (int) mBufferFilledSize;
	}

	public long getDownloadCostTime() {
		return mDownloadCostTime;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public void getMetadata(boolean update_only, boolean apply_filter) {

	}

	/**
	 * Native bytes are decoded with the default charset. For key 1, a reply of "mpegts" is
	 * reported as "mpeg" while the cache task status is 0.
	 */
	@Override
	public String getData(int key) {
		String data = "";
		byte[] bytearray = getQualityData(key);
		if (bytearray != null) {
			data = new String(bytearray);
		}
		CacheTask cacheTask = getCacheTask();
		return (key != 1 || !("mpegts".equalsIgnoreCase(data))
				|| cacheTask == null || cacheTask.getStatus() != 0) ? data
				: "mpeg";
	}

	private native byte[] getQualityData(int key);

	public byte[] getByteData(int key) {
		return getQualityData(key);
	}

	/**
	 * Only key 1 gives a result: the task's jump URL, or its plain URL when that is empty. Other
	 * keys, or no task, give "".
	 */
	public String getInfo(String videoURL, int key) {
		String info = "";
		CacheTask cacheTask = getCacheTask();
		if (cacheTask != null && key == 1) {
			info = cacheTask.getJumpUrl();
			if (TextUtils.isEmpty(info))
				return cacheTask.getUrl();
		}
		return info;
	}

	@Override
	public void setOnPreparedListener(PreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(CompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnVideoStartShowingListener(
			VideoStartShowingListener listener) {
		mOnVideoStartShowingListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(SeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnTimedTextListener(TimedTextListener listener) {
		mOnTimedTextListener = listener;
	}

	@Override
	public void setOnDepInfoListener(DepInfoListener listener) {
		mOnDepInfoListener = listener;
	}

	@Override
	public void setOnUpdateSurfaceListener(UpdateSurfaceListener listener) {

	}

	@Override
	public void setOnErrorListener(ErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(InfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setPlayerListener(PlayerListener listener) {
		mPlayerListener = listener;
	}

	public boolean isDestroying() {
		return mDestroying;
	}

	@Override
	public IMediaPlayer.PlayerType getPlayerType() {
		return IMediaPlayer.PlayerType.WONDER_PLAYER;
	}

	/**
	 * Takes user-agent, Referer, private-browsing-enabled and varIndex from the map. A non-numeric
	 * varIndex throws NumberFormatException. When no index is given, special devices get -1024.
	 */
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> map)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		mErrorCode = 0;
		int startPos = -1;
		if (map != null) {
			mUA = map.get("user-agent");
			mRefer = map.get("Referer");
			mPrivateBrowsing = Boolean.parseBoolean(map
					.get("private-browsing-enabled"));
			String pos = map.get("varIndex");
			if (!TextUtils.isEmpty(pos)) {
				startPos = Integer.parseInt(pos);
			}
		}

		if (startPos == -1 && DeviceUtils.isSpecialDevice())
			startPos = -1024;

		String method = uri.getScheme();
		// Any non-file scheme is first tried through the ContentResolver. A scheme it can't open
		// raises an IOException, and the URI is then passed on as a string. On success the method
		// returns without setting mVideoURL.
		if (method != null && !method.equals("file")) {
			AssetFileDescriptor fd = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				fd = resolver.openAssetFileDescriptor(uri, "r");
				if (fd == null) {
					return;
				}

				// A negative declared length means the length is unknown, so the whole-descriptor
				// overload is used.
				if (fd.getDeclaredLength() < 0) {
					setDataSource(fd.getFileDescriptor(), startPos);
				} else {
					setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getDeclaredLength(),
							startPos);
				}
				return;
			} catch (SecurityException ex) {
				// fall back to passing the URI to the native player
			} catch (IOException ex) {
				// fall back to passing the URI to the native player
			} finally {
				// The descriptor is closed on every path, including after setDataSource succeeds.
				if (fd != null) {
					fd.close();
				}

			}
		}
		mVideoURL = uri.toString();
		String mmsw_uri = null;
		// mms:// is handed to the native player as mmst://
		if (mVideoURL.length() > 6
				&& (mVideoURL.substring(0, 6))
						.equalsIgnoreCase("mms://")) {
			int begin = mVideoURL.indexOf("://");
			mmsw_uri = mVideoURL.substring(0, begin) + "t"
					+ mVideoURL.substring(begin);
		}
		String dataSourceURI = TextUtils.isEmpty(mmsw_uri) ? uri.toString()
				: mmsw_uri;
		_setDataSource(dataSourceURI, startPos);
	}

	/**
	 * Native failures, including a missing native method, give false.
	 */
	@Override
	public boolean setSwitchStream(int type, int index) {
		boolean res = false;
		try {
			res = setStreamIdx(type, index);
		} catch (UnsatisfiedLinkError ule) {
			res = false;
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	public boolean setAudioTrack(int index) {
		return setSwitchStream(2, index);
	}

	public native void setAudioStreamType(int index);

	private native boolean setStreamIdx(int type, int index);

	public static native void nativeSetCPUType(int cpuType);

	public static void setCPUType(int type) {
		nativeSetCPUType(type);
	}

	public static native void setAndroidSDKVersion(int ver);

	private static native void nativeSetMachineModel(String model);

	public static void setMachineModel(String model) {
		nativeSetMachineModel(model);
	}

	public void setDataSource(FileDescriptor fd, int variantIndex)
			throws IOException, IllegalArgumentException, IllegalStateException {
		setDataSource(fd, 0, 576460752303423487L, variantIndex);
	}

	public void setDataSource(FileDescriptor fd, long offset, long length,
			int variantIndex) throws IOException, IllegalArgumentException,
			IllegalStateException {
		_setDataSource(fd, offset, length, variantIndex);
	}

	private static final native int native_init();

	private final native void native_setup(Object wonderplayerthis,
			Object audioTrackCallBack, int decoderMask, int coreNum);

	/**
	 * Blocks while a type detector is pending, then pulls from the cache task until size bytes are
	 * read. Results: -2 when there is no task or it is stopped, -3 on a pause for network change,
	 * -1 on failure, and 0 at end of data with nothing read. Once some bytes are in, a negative
	 * read returns the partial count; for example, 4096 read followed by -1 returns 4096.
	 */
	public int fillBuffer(byte[] buf, int size) {
		int ret = 0;
		long startTime = System.currentTimeMillis();
		synchronized (this.mVideoTypeDetectorLock) {
			if (this.mVideoTypeDetector != null) {
				try {
					// A single wait with no loop. The detector callbacks wake it after storing the
					// task or clearing the detector, and an interrupt just ends the wait.
					this.mVideoTypeDetectorLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		while (ret < size) {
			CacheTask task = getCacheTask();
			if (task == null) {
				ret = -2;
				break;
			}
			if (this.mStopFillBuffer
					|| task.getState() == IWonderCacheTask.TaskState.State_Stop) {
				ret = -2;
				break;
			}
			int len = task.read(buf, ret, size - ret);
			if (len > 0) {
				// Resetting the clock on every successful read makes the 60-second limit measure
				// time since the last data, not since the call began.
				startTime = System.currentTimeMillis();
				ret += len;
				mBufferFilledSize += len;
				notiFilledProgress();
			} else if (len == 0) {
				if (task.getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
					ret = -3;
					break;
				}
				if (task.getState() == IWonderCacheTask.TaskState.State_Failed) {
					ret = -1;
					break;
				}

				// After 60 s with no data, mErrorCode is set to -10125 so the error handler
				// reports this code.
				if (System.currentTimeMillis() - startTime > 60000) {
					mErrorCode = -10125;
					ret = -1;
					break;
				}
				// While the connection time is -2, each 100 ms poll posts MEDIA_INFO 790 with -1.
				if (getConnTime() == -2) {
					Message message = mEventHandler.obtainMessage(MEDIA_INFO,
							790, -1, this);
					mEventHandler.sendMessage(message);
				}
				try {
					Thread.sleep(100);
					continue;
				} catch (InterruptedException e) {
					continue;
				}
			} else {
				if (ret > 0) {
					break;
				}
				if (len == -1) {
					ret = 0;
					break;
				} else if (len == -2) {
					ret = -1;
					break;
				} else if (len == -3) {
					// A read result of -3 retries at once, with no sleep.
					continue;
				} else if (len == -4) {
					ret = -4;
					break;
				} else {
					mErrorCode = -10127;
					ret = -1;
					break;
				}
			}
		}
		return ret;
	}

	public int fillBufferForPic(byte[] buf, int i) {
		return 0;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Returns -1 when there is no cache task.
	 */
	public long getRemainingSize() {
		CacheTask task = getCacheTask();
		return task != null ? task.getRemainingSize() : -1;
	}

	public long getCacheReadPosition() {
		CacheTask task = getCacheTask();
		return task != null ? task.getReadPosition() : -1;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public static native byte[] getFrameAtTime(Object weakThis, String path,
			int frameIdx, int[] wh) throws IOException,
			IllegalArgumentException, IllegalStateException;

	@Override
	public IWonderCacheTaskOwner getTaskOwner() {
		return this;
	}

	/**
	 * A null holder during preparation drops the cache task entirely; otherwise it only pauses
	 * feeding. The native surface is updated only when a surface is present now or was before, so
	 * clearing it twice makes one native call.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		Surface surface;
		if (sh != null) {
			surface = sh.getSurface();
			resumeFillBuffer();
		} else {
			surface = null;
			if (mPreparing) {
				stopCacheTask();
				mPreparing = false;
			} else {
				stopFillBuffer();
			}
		}

		if (mHasSurface || surface != null) {
			updateHasSurface(surface);
			_setVideoSurface(surface);
			updateSurfaceScreenOn();
		}
	}

	private void updateHasSurface(Surface surface) {
		mHasSurface = surface != null;
	}

	@Override
	public void setSurface(Surface surface) {
		if (mScreenOnWhilePlaying && surface != null) {
		}
		// Dropping the holder means keep-screen-on no longer applies while a raw Surface is used.
		mSurfaceHolder = null;
		resumeFillBuffer();
		updateHasSurface(surface);
		_setVideoSurface(surface);
		updateSurfaceScreenOn();
	}

	private native void _setVideoSurface(Surface surface);

	public native void setVolume(float leftVolume, float rightVolume);

	public native void prepare() throws IOException, IllegalStateException;

	private native void _prepareAsync() throws IllegalStateException;

	/**
	 * mPreparing is set only after the native call returns, so a throwing _prepareAsync leaves it
	 * false.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException {
		_prepareAsync();
		mPreparing = true;
	}

	public void prepareAsyncEx() throws IllegalStateException {
		prepareAsync();
	}

	public native void nativeSetCachePlay(boolean val);

	@Override
	public native boolean isPlaying();

	private native void _start() throws IllegalStateException;

	/**
	 * The cache task is paused as not-by-user before the native player.
	 */
	public void pause_player_and_download() throws IllegalStateException {
		CacheTask task = getCacheTask();
		if (task != null) {
			task.pause(false);
		}
		_pause_player_and_download();
	}

	private native void _pause_player_and_download()
			throws IllegalStateException;

	private native void _pause() throws IllegalStateException;

	private native void _set_pause_when_back() throws IllegalStateException;

	private native void _stop() throws IllegalStateException;

	@Override
	public native int getVideoWidth();

	@Override
	public native int getVideoHeight();

	@Override
	public native void seekTo(int msec) throws IllegalStateException;

	@Override
	public native int getCurrentPosition();

	@Override
	public native int getDuration();

	public void stopFillBuffer() {
		mStopFillBuffer = true;
	}

	public void resumeFillBuffer() {
		mStopFillBuffer = false;
	}

	/**
	 * Clears the stop flag so reads can resume after a seek. A bufferingmode of 65536 returns the
	 * content length instead of seeking, and sets -10128 if that length is -1. Without a task it
	 * returns -1, and for 65536 it also sets -10129.
	 */
	public long seek(int streamType, long pos, int bufferingmode) {
		mStopFillBuffer = false;
		long startTime = -1;
		CacheTask task = getCacheTask();
		if (task != null) {
			if (65536 == bufferingmode) {
				startTime = task.getContentLength();
				if (startTime == -1) {
					mErrorCode = -10128;
				}
			} else {
				startTime = task.seek(streamType, pos, bufferingmode);
			}
		} else {
			if (65536 == bufferingmode) {
				mErrorCode = -10129;
			}
		}
		return startTime;
	}

	public long seekForPic(int streamType, long pos, int bufferingmode) {
		return 0;
	}

	@Override
	public void pause() throws IllegalStateException {
		_pause();
		stayAwake(false);
	}

	@Override
	public void set_pause_when_back() throws IllegalStateException {
		_set_pause_when_back();
	}

	@Override
	public void start() throws IllegalStateException {
		// The cache task is resumed before native start, so data is flowing when playback asks for
		// it.
		CacheTask task = getCacheTask();
		if (task != null) {
			task.resume(false);
		}
		_start();
		stayAwake(true);
	}

	public void setVideoCacheDir(String styleFlag) {
		// Null is ignored. createNewCacheTask uses this directory unless a binary header is given.
		if (styleFlag != null && !styleFlag.equals(mVideoCacheDir))
			mVideoCacheDir = styleFlag;
	}

	@Override
	public String getUA() {
		return mUA;
	}

	@Override
	public boolean getPrivateBrowsing(String url) {
		return mPrivateBrowsing;
	}

	/**
	 * Falls back to the value saved by the last stopCacheTask when no task is attached.
	 */
	public boolean isUseFileCache() {
		CacheTask task = getCacheTask();
		return task != null ? task.isUseFileCache() : mIsUseFileCache;
	}

	public boolean getSupportResume() {
		return mIsSupportResume;
	}

	public long getConnTime() {
		CacheTask task = getCacheTask();
		return task != null ? task.getConnTime() : -1;
	}

	public String getConnException() {
		return mExepStack;
	}

	public int getHttpStatus() {
		return mHttpStatus;
	}

	public String getVideoURL() {
		return mVideoURL;
	}

	public void setHttpStatus(int httpStatus) {
		mHttpStatus = httpStatus;
	}

	public void setSupportResume(boolean supportResume) {
		mIsSupportResume = supportResume;
	}

	public void setJumpUrl(String jumpUrl) {
		mJumpUrl = jumpUrl;
	}

	@Override
	public String getJumpUrl(String url) {
		return mJumpUrl;
	}

	public int getCurrentSpeed() {
		CacheTask task = getCacheTask();
		return task != null ? task.getSpeed() : -1;
	}

	@Override
	public boolean supportParallelDownload() {
		return false;
	}

	/**
	 * Returns -1 only while destroying, and 0 otherwise. A live stream (mediaID -2) first stops
	 * any existing task. An attached task whose status isn't -1 is rewound to 0 and reused.
	 * Otherwise a task the manager already holds for the URL is rewound and its info copied. If
	 * there is none, the manager's cache type decides: -1 starts a detector that fillBuffer waits
	 * on, 0 and 1 create a task of that type, and any other type uses mediaID.
	 */
	public int startDownload(String videoURL, String fileName,
			String vinfo_binary, int mediaID) {
		int result = 0;
		if (mDestroying)
			return -1;
		mStopFillBuffer = false;
		if (mediaID == -2 && mStreamType == STREAM_TYPE_NOT_INIT)
			mStreamType = -2;
		CacheTaskManager manager = VideoManager.getInstance()
				.getWonderCacheManager();
		if (mStreamType == -2) {
			manager.stopCacheTask(destroyCacheTask(), this);
		}
		CacheTask cacheTask = getCacheTask();
		if (cacheTask != null && cacheTask.getStatus() != -1) {
			cacheTask.seek(0, 0, 0);
			return 0;
		}
		cacheTask = manager.getTaskForOwner(videoURL, this);
		if (cacheTask == null) {
			if (mStreamType != -2) {
				int type = manager.getCacheType(videoURL);
				if (type == -1) {
					if (mVideoTypeDetector == null) {
						mVideoTypeDetector = VideoTypeDetectorFactory
								.getInstance().createDetector(videoURL,
										getUA(), mPrivateBrowsing, mRefer, this);
					}
				} else if (type == 1) {
					createNewCacheTask(videoURL, fileName, vinfo_binary, 1);
				} else if (type == 0) {
					createNewCacheTask(videoURL, fileName, vinfo_binary, 0);
				} else {
					createNewCacheTask(videoURL, fileName, vinfo_binary,
							mediaID);
				}
			} else {
				createNewCacheTask(videoURL, fileName, vinfo_binary, mediaID);
			}
		} else {
			// The rewind target is -1 only when the task status is 1 and mediaID is -1, and 0
			// otherwise.
			cacheTask.seek((cacheTask.getStatus() == 1 && mediaID == -1 ? -1
					: 0), 0, 0);
			onCacheInfo(cacheTask);
		}

		return result;

	}

	private void createNewCacheTask(String videoURL, String fileName,
			String binaryHeader, int mediaID) {
		CacheTaskManager manager = VideoManager.getInstance()
				.getWonderCacheManager();
		// A non-empty binaryHeader is passed in the directory slot instead of mVideoCacheDir.
		String vinfo_dir = TextUtils.isEmpty(binaryHeader) ? mVideoCacheDir
				: binaryHeader;
		HashMap<String, String> headers = new HashMap<String, String>();
		if (mRefer != null)
			headers.put("Referer", mRefer);
		Bundle extObj = new Bundle();
		extObj.putBoolean("isMaster", true);
		CacheTask cacheTask = (CacheTask) manager.createCacheTask(mediaID,
				videoURL, fileName, vinfo_dir, headers, this, extObj);
		initCacheTask(cacheTask);
	}

	@Override
	public void onCacheProgress(IWonderCacheTask task, int progressType,
			long bufferFilledsize, int percent) {
		setBufferPercent(percent);
	}

	@Override
	public void onCacheCompletion(IWonderCacheTask task, long downloadSize,
			long downloadtime, boolean deleteCacheFile) {
		setBufferPercent(100);
	}

	/**
	 * Maps cache error codes to player codes. ERROR_HTTP gives -10110; ERROR_IO and 9 keep the
	 * default -10112; 6, 10, 11 and 14 get their own codes. Any other code returns early, leaving
	 * mErrorCode and mExepStack untouched.
	 */
	@Override
	public void onCacheError(IWonderCacheTask task, int errorCode,
			String errorDesc) {
		int errcode = -10112;
		switch (errorCode) {
		case BaseCacheTask.ERROR_HTTP:
			errcode = -10110;
			break;
		case BaseCacheTask.ERROR_IO:
		case 9:
			break;
		case 6:
			errcode = -10122;
			break;
		case 10:
			errcode = -10130;
			break;
		case 11:
			errcode = -10116;
			break;
		case 14:
			errcode = -10123;
			break;
		default:
			return;
		}
		mExepStack = errorDesc;
		mErrorCode = errcode;

	}

	/**
	 * Copies the task's length, resume support, HTTP status and jump URL into this player's
	 * fields, which the getters then serve.
	 */
	@Override
	public void onCacheInfo(IWonderCacheTask task) {
		long filesize = task.getContentLength();
		boolean isSupportResume = task.isSupportResume();
		int httpStatus = task.getHttpStatus();
		setHttpStatus(httpStatus);
		setSupportResume(isSupportResume);
		setFileSize(filesize);
		setJumpUrl(task.getJumpUrl());
	}

	@Override
	public void onWonderCacheTaskCreated(IWonderCacheTask task) {
		// The task is stored before the detector is cleared, so a fillBuffer thread that wakes up
		// finds it. A task that arrives after reset or release is stopped at once.
		initCacheTask(task);
		if (mDestroying)
			stopCacheTask();
		synchronized (mVideoTypeDetectorLock) {
			mVideoTypeDetector = null;
			mVideoTypeDetectorLock.notifyAll();
		}
	}

	/**
	 * Wakes fillBuffer with no task attached, so it returns -2.
	 */
	@Override
	public void onDetectTypeError() {
		synchronized (mVideoTypeDetectorLock) {
			mVideoTypeDetector = null;
			mVideoTypeDetectorLock.notifyAll();
		}
	}

	/**
	 * Posted rather than called, so the buffering listener runs on the handler thread;
	 * onCacheCompletion sends 100.
	 */
	public void setBufferPercent(int value) {
		if (mEventHandler != null) {
			Message msg = mEventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE,
					value, 0, null);
			mEventHandler.sendMessage(msg);
		}
	}

	private native void _release();

	/**
	 * Stops the task only when its status is -1 and its URL matches videoURL.
	 */
	public void reqStopCacheTask(String videoURL, int mediaID, Object otherInfo) {
		CacheTask task = getCacheTask();
		if (task != null && task.getStatus() == -1
				&& TextUtils.equals(task.getUrl(), videoURL)) {
			stopCacheTask();
		}
	}

	/**
	 * The stop flag is set first so a reader in fillBuffer exits with -2. Stats are taken from the
	 * detached task after the manager has stopped it.
	 */
	public void stopCacheTask() {
		stopFillBuffer();
		CacheTask task = destroyCacheTask();
		if (task != null) {
			mIsUseFileCache = task.isUseFileCache();
			VideoManager.getInstance().getWonderCacheMgr()
					.stopCacheTask(task, this);
			mDownloadCostTime = task.getCostTime();
			mDownloadedSize = task.getDownloadedSize();
		}
	}

	private native void _reset();

	@Override
	public boolean canMemoryCache() {
		return true;
	}

	public void pauseCacheTask(boolean byUser) {
		CacheTask task = getCacheTask();
		if (task != null) {
			task.pause(byUser);
		}
	}

	public void resumeCacheTask(boolean byUser) {
		mStopFillBuffer = false;
		CacheTask task = getCacheTask();
		if (task != null) {
			task.resume(byUser);
		}
	}

	private final native int native_invoke(Parcel request, Parcel reply);

	private final native int native_setRetransmitEndpoint(String addrString, int port);

	/**
	 * The reply is rewound to position 0 before the result is checked, so on success callers can
	 * read it from the start. Any non-zero native code throws.
	 */
	public void invoke(Parcel request, Parcel reply) {
		int retcode = native_invoke(request, reply);
		reply.setDataPosition(0);
		if (retcode != 0) {
			throw new RuntimeException((new StringBuilder())
					.append("failure code: ").append(retcode).toString());
		} else {
			return;
		}
	}

	public void setWakeMode(Context context, int mMode) {

	}

	@Override
	public boolean isLiveStreaming() {
		return mStreamType == -2;
	}

	@Override
	public void stop() throws IllegalStateException {
		_stop();
		stayAwake(false);
	}

	@Override
	public void reset() {
		// The flag is set before the task is stopped, so a task created concurrently is stopped by
		// onWonderCacheTaskCreated.
		mDestroying = true;
		stopCacheTask();
		_reset();
		stayAwake(false);
		// Removing queued messages last drops events posted before or during the native reset.
		mEventHandler.removeCallbacksAndMessages(null);
	}

	public native void setLooping(boolean flag);

	public native boolean isLooping();

	@Override
	public void release() {
		// Clears only the listeners listed here, so messages handled after _release skip them; the
		// video-start, dep-info and player listeners stay set.
		mDestroying = true;
		stopCacheTask();
		stayAwake(false);
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		mOnTimedTextListener = null;
		_release();
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		// Only a change of value updates the holder.
		if (mScreenOnWhilePlaying != screenOn) {
			if (screenOn && mSurfaceHolder == null) {
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Runs on whatever thread posts the event and forwards it to the handler. Timed text with arg1
	 * 0 becomes "". Otherwise the first arg1 bytes of obj are decoded as UTF-8, and MEDIA_DEP is
	 * decoded the same way. Other events pass obj unchanged.
	 */
	private static void postEventFromNative(Object weakThis, int what,
			int arg1, int arg2, Object obj) {
		WonderPlayer mp = (WonderPlayer) ((WeakReference) weakThis).get();
		if (mp == null || mp.mEventHandler == null) {
			return;
		}

		Message m;
		if (what == MEDIA_TIMED_TEXT) {
			if (arg1 == 0) {
				m = mp.mEventHandler.obtainMessage(what, arg1, arg2, "");
			} else {
				String s = EncodingUtils.getString((byte[]) obj, 0, arg1,
						"UTF-8");
				m = mp.mEventHandler.obtainMessage(what, arg1, arg2, s);
			}
		} else if (what == MEDIA_DEP) {
			String info = EncodingUtils.getString((byte[]) obj, 0, arg1,
					"UTF-8");
			m = mp.mEventHandler.obtainMessage(what, arg1, arg2, info);
		} else {
			m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
		}
		mp.mEventHandler.sendMessage(m);
	}

	@Override
	public void onActiveChanged(boolean isActive) {
		mIsActive = isActive;
	}

	@Override
	public int getOwnType() {
		return 2;
	}

	/**
	 * Priority is 2 while active and 1 after onActiveChanged(false).
	 */
	@Override
	public int getPriority() {
		return mIsActive ? 2 : 1;
	}


}
