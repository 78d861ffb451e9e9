package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.util.SparseArray;

import com.tencent.mtt.browser.account.AccountWindow;
import com.tencent.mtt.browser.bookmark.ui.BookmarkHistoryWindow;
import com.tencent.mtt.browser.download.ui.DownloadController;
import com.tencent.mtt.browser.file.FileInfoPage;
import com.tencent.mtt.browser.file.FileModuleManager;
import com.tencent.mtt.browser.layer.BaseLayer;
import com.tencent.mtt.browser.setting.SettingFacadeProvider;
import com.tencent.mtt.browser.usercenter.UserCenterController;
import com.tencent.mtt.external.reader.dex.inhost.ReaderWindow;
import com.tencent.mtt.external.reader.dex.inhost.ReaderWindowDirect;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;

/**
 * Which window each function-window id opens: a factory per id builds the window in its frame.
 * Downloads (102; video downloads 121), add bookmark (101), bookmarks (135) and history (136), settings (104 and other settings 140, built by the settings part), login (106), the user center (134), the file reader (110,
 * 111), the image viewer (115), the files (105) and the rename (124) windows of the file plug-in, and the file details (123) are built in; other parts register theirs.
 */
public class FunctionWindowRegistry {
	public interface WindowFactory {
		IFunctionWindow create(Activity activity, FunctionWindowController host);
	}

	public static final int WINDOW_DOWNLOAD = 102;
	public static final int WINDOW_VIDEO_DOWNLOAD = 121;
	public static final int WINDOW_READER = 110;
	public static final int WINDOW_READER_DIRECT = 111;
	public static final int WINDOW_IMAGE = 115;
	public static final int WINDOW_FILE_INFO = 123;
	public static final int WINDOW_FILE = 105;
	public static final int WINDOW_FILE_RENAME = 124;

	private static FunctionWindowRegistry sInstance;

	private final SparseArray<WindowFactory> factories = new SparseArray<WindowFactory>();
	private final BaseLayer defaultFragment = new BaseLayer();

	public static synchronized FunctionWindowRegistry getInstance() {
		if (sInstance == null) {
			sInstance = new FunctionWindowRegistry();
		}
		return sInstance;
	}

	FunctionWindowRegistry() {
		register(WINDOW_DOWNLOAD, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new DownloadController((byte) 0, activity, host);
			}
		});
		register(WINDOW_VIDEO_DOWNLOAD, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new DownloadController((byte) 1, activity, host);
			}
		});
		WindowFactory bookmarkHistory = new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new BookmarkHistoryWindow(activity, host, host.getWindowId());
			}
		};
		register(BookmarkHistoryWindow.WINDOW_ADD_BOOKMARK, bookmarkHistory);
		register(BookmarkHistoryWindow.WINDOW_BOOKMARK, bookmarkHistory);
		register(BookmarkHistoryWindow.WINDOW_HISTORY, bookmarkHistory);
		register(WINDOW_READER, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				hideTitleBar(host);
				return new ReaderWindow(activity, host);
			}
		});
		register(WINDOW_READER_DIRECT, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				hideTitleBar(host);
				return new ReaderWindowDirect(activity, host);
			}
		});
		register(SettingFacadeProvider.WINDOW_SETTING, SettingFacadeProvider.WINDOW_FACTORY);
		register(SettingFacadeProvider.WINDOW_OTHER_SETTING, SettingFacadeProvider.WINDOW_FACTORY);
		register(AccountWindow.WINDOW_ID, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new AccountWindow(activity, host);
			}
		});
		register(UserCenterController.WINDOW_ID, UserCenterController.WINDOW_FACTORY);
		register(WINDOW_IMAGE, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new ImageViewerWindow2(activity, host);
			}
		});
		register(WINDOW_FILE_INFO, new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return new FileInfoPage(activity, new FunctionWindowParams(WINDOW_FILE_INFO, host.getExtras()));
			}
		});
		WindowFactory files = new WindowFactory() {
			public IFunctionWindow create(Activity activity, FunctionWindowController host) {
				return FileModuleManager.getInstance().createFileController(activity, new FunctionWindowParams(host.getWindowId(), host.getExtras()));
			}
		};
		register(WINDOW_FILE, files);
		register(WINDOW_FILE_RENAME, files);
	}

	/** The reader shows a title bar of its own over its page, so the frame shows none. */
	static void hideTitleBar(FunctionWindowController host) {
		FunctionWindowParams.BarParams bar = new FunctionWindowParams.BarParams();
		bar.showTitleBar = false;
		host.setBarParams(bar, bar);
	}

	public synchronized void register(int windowId, WindowFactory factory) {
		factories.put(windowId, factory);
	}

	public synchronized boolean isRegistered(int windowId) {
		return factories.get(windowId) != null;
	}

	/** The window for the id in the frame, or null when no window is registered for it. */
	public IFunctionWindow createWindow(int windowId, Activity activity, FunctionWindowController host) {
		WindowFactory f;
		synchronized (this) {
			f = factories.get(windowId);
		}
		return f == null ? null : f.create(activity, host);
	}

	/** The layer an activity uses while it has none of its own: it handles no key, touch or intent. */
	public BaseLayer getDefaultFragment() {
		return defaultFragment;
	}
}
