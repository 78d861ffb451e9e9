/*
 * Keeps an ongoing notification that shows the user's chosen zodiac sign, a star rating and one
 * rotating hot word with an optional icon, plus search and settings buttons. Broadcasts to
 * ResidentReceiver, hot-word events and refresh() all lead to refreshConstellation, which reads
 * AstroManager's status and info and hands them to updateNotification. updateNotification decides
 * whether to rotate the hot word, picks it through loadHotwords, fetches its icon through
 * loadIcon, and builds and posts the RemoteViews. The hot-word arrays and the flags
 * hotwordRefreshPending, canFetchIcon and refreshMinutes are static and shared by every path.
 * close() sets closed, and every entry point checks that flag and returns early.
 */
package com.tencent.mtt.browser.notification.weather;

import MTT.AstroMsgInfo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.download.IconTask;
import com.tencent.mtt.base.download.TaskListener;
import com.tencent.mtt.base.download.TaskManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatStubManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.hotword.HotWordItem;
import com.tencent.mtt.browser.hotword.HotWordManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationUtils;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.shortcut.ShortcutHelper;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered as a hot-word listener. Its drawing and hot-word state lives mostly in static fields,
 * so whichever object draws, they all see the same data.
 */
public class ConstellationNotification implements HotWordManager.HotWordListener
{
	/**
	 * Replaced each time the constructor runs; close() unregisters whichever receiver is stored
	 * here.
	 */
	private static ResidentReceiver receiver = null;

	/**
	 * Set to true only by close(); nothing in this class resets it, so a closed notification stays
	 * inert.
	 */
	static boolean closed = false;

	/**
	 * Indexed by the same 0-based sign number as getConstellationIcon, so index 4 is "leo" in
	 * both.
	 */
	private static final String[] constellationKeys = { "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces" };

	Context context;
	/**
	 * Written only when updateNotification is called with lastChance: true when no info arrived,
	 * false when it did.
	 */
	boolean infoMissing;

	/**
	 * Asks the next updateNotification to consider rotating the hot word; it is cleared once that
	 * rotation branch runs.
	 */
	static boolean hotwordRefreshPending = false;
	/**
	 * The four arrays below are created by loadHotwords with a single slot each, and slot 0
	 * describes the word being shown.
	 */
	static String[] hotwords = null;
	private static String[] hotwordUrls = null;
	static String[] hotwordIconUrls = null;
	static Bitmap[] hotwordIcons = null;
	/**
	 * Allows one icon download at a time: loadIcon clears it when it queues a task, and
	 * loadHotwords or a connectivity change sets it again.
	 */
	static boolean canFetchIcon = false;
	static boolean iconFetchFlag = false;
	/**
	 * Copied from the chosen item's priority and sent as the "hottype" extra of the search button.
	 */
	private static int hotwordType = -1;

	/**
	 * Set to the list position of the shown word only when that word has an icon URL; otherwise
	 * -1.
	 */
	private static int hotwordIndex = -1;

	/**
	 * Filled from the item's displaySeconds, and the rotation checks scale it by 60*1000. With 30,
	 * a word rotates once more than 29*60*1000 = 1,740,000 ms have passed since the last rotation.
	 */
	static int refreshMinutes = -1;

	/**
	 * Reset to "" by loadHotwords and attached as the "reportLog" extra of the search button.
	 */
	static String reportLog = null;

	private static ConstellationNotification instance = null;

	/** The one instance: it listens for hot words and registers the receiver of its actions. */
	public static synchronized ConstellationNotification getInstance()
	{
		if (instance == null)
		{
			instance = new ConstellationNotification(AppContext.getContext());
		}
		return instance;
	}

	/**
	 * getInstance calls this once. Besides the listener, it creates and registers a fresh receiver
	 * whose back-reference is set before registration, so broadcasts can reach
	 * refreshConstellation.
	 */
	ConstellationNotification(Context context)
	{
		this.context = context;
		HotWordManager.getInstance().addListener(this);
		receiver = new ResidentReceiver();
		receiver.me = this;
		NotificationUtils.registerReceiver(context, receiver, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT,
				Intent.ACTION_SCREEN_OFF, Intent.ACTION_CONFIGURATION_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION,
				"com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORD",
				"com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORDTIME",
				"com.tencent.QQBrowser.action.residentnotification.close",
				"com.tencent.QQBrowser.action.constellation.REFRESH", "com.tencent.QQBrowser.action.constellation.REFRESH.FAIL");
	}

	/** Redraws the notification from the latest constellation info, off the main thread. */
	public void refresh()
	{
		// The redraw runs on an IO thread, so the caller does not wait for the notification to be
		// built and posted.
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
		{
			@Override
			public void doRun()
			{
				refreshConstellation(true);
			}
		});
	}

	/**
	 * Shortcut for buttons without a hot word: the hot index is -1 and no report log is attached.
	 */
	private PendingIntent buildPendingIntent(Context mContext, int buttonid, String hot, String hoturl, int hottype, int id)
	{
		return buildPendingIntent(mContext, buttonid, hot, hoturl, hottype, id, -1, null);
	}

	/**
	 * Builds the broadcast behind a notification button. buttonid tells the buttons apart: 303 is
	 * search with a word, 300 is search without one, and 301 is settings. Each button also passes
	 * its own request code (0, 2 or 4). Android treats PendingIntents that differ only in extras
	 * as the same, so without distinct codes FLAG_UPDATE_CURRENT would overwrite another button's
	 * extras.
	 */
	private PendingIntent buildPendingIntent(Context mContext, int buttonid, String hot, String hoturl, int hottype, int id, int hotindex, String reportLog)
	{
		Intent intent = new Intent();
		intent.setAction("com.tencent.mtt.ResidentNotification");
		// Restricting the broadcast to the app's own package keeps other apps from receiving the
		// hot-word extras.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("buttonid", buttonid);
		intent.putExtra("hot", hot);
		intent.putExtra("hoturl", hoturl);
		intent.putExtra("hottype", hottype);
		intent.putExtra("hotindex", hotindex);
		if (reportLog != null)
			intent.putExtra("reportLog", reportLog);

		return PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Returns null when the context is null, when the service is missing, when the lookup throws,
	 * or when there is no active network. The connectivity handler uses null to mean offline.
	 */
	public static NetworkInfo getNetworkInfo(Context p_context)
	{
		NetworkInfo activeNet = null;
		if (p_context != null)
		{
			ConnectivityManager cm = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				try
				{
					activeNet = cm.getActiveNetworkInfo();
				}
				catch (Exception e)
				{
				}
			}
		}
		return activeNet;
	}

	/**
	 * Static, so it can be called from the receiver or from elsewhere; after it runs,
	 * updateNotification and the receiver return early.
	 */
	public static void close()
	{
		hotwords = null;
		closed = true;

		// This local list of listeners shadows the static hotwords field, which was already
		// cleared just above.
		CopyOnWriteArrayList<HotWordManager.HotWordListener> hotwords = HotWordManager.getInstance().getAllItems();
		if (hotwords != null)
		{
			// A CopyOnWriteArrayList iterator walks a snapshot, so removing entries inside the
			// loop throws no ConcurrentModificationException.
			for (HotWordManager.HotWordListener hw : hotwords)
			{
				if (hw instanceof ConstellationNotification)
				{
					hotwords.remove(hw);
				}
			}
		}

		// receiver may be null, or may not be registered; any exception from unregistering is
		// swallowed.
		unregisterReceiverQuietly(receiver);
	}

	private static void unregisterReceiverQuietly(BroadcastReceiver receiver)
	{
		try
		{
			AppContext.getContext().unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * First resets all five stars to empty, then fills the first `rating` of them. For example, 3
	 * fills stars 1 to 3 and leaves 4 and 5 empty. Values outside 1 to 5 leave all five empty.
	 */
	private void setStarRating(RemoteViews views, int rating)
	{
		views.setImageViewResource(R.id.star1, R.drawable.common_star_empty);
		views.setImageViewResource(R.id.star2, R.drawable.common_star_empty);
		views.setImageViewResource(R.id.star3, R.drawable.common_star_empty);
		views.setImageViewResource(R.id.star4, R.drawable.common_star_empty);
		views.setImageViewResource(R.id.star5, R.drawable.common_star_empty);

		switch (rating)
		{
		case 1:
			views.setImageViewResource(R.id.star1, R.drawable.common_star_full);
			break;
		case 2:
			views.setImageViewResource(R.id.star1, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star2, R.drawable.common_star_full);
			break;
		case 3:
			views.setImageViewResource(R.id.star1, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star2, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star3, R.drawable.common_star_full);
			break;
		case 4:
			views.setImageViewResource(R.id.star1, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star2, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star3, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star4, R.drawable.common_star_full);
			break;
		case 5:
			views.setImageViewResource(R.id.star1, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star2, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star3, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star4, R.drawable.common_star_full);
			views.setImageViewResource(R.id.star5, R.drawable.common_star_full);
			break;
		}
	}

	/**
	 * Picks one item from a non-empty list using the index stored in prefs, and copies its fields
	 * into slot 0 of the shared arrays. Callers ensure size > 0, because the modulo below would
	 * throw on an empty list. It returns null when the chosen item is null; the caller assigns
	 * that result to hotwords, so then no word is shown.
	 */
	private String[] loadHotwords(ArrayList<HotWordItem> hotwordList)
	{
		if (ConstellationNotification.hotwords == null)
		{
			ConstellationNotification.hotwords = new String[1];
			ConstellationNotification.hotwordUrls = new String[1];
			ConstellationNotification.hotwordIconUrls = new String[1];
			ConstellationNotification.hotwordIcons = new Bitmap[1];
		}
		else
		{
			// Existing arrays are reused, and their slot is cleared so no field of the previous
			// word survives a partial fill.
			ConstellationNotification.hotwords[0] = null;
			ConstellationNotification.hotwordUrls[0] = null;
			ConstellationNotification.hotwordIconUrls[0] = null;
			ConstellationNotification.hotwordIcons[0] = null;
		}
		ConstellationNotification.hotwordIndex = -1;
		reportLog = "";
		Context ctx = AppContext.getContext();

		SharedPreferences prefs = MultiProcPrefs.getPreferences(ctx, "residentNotification", Context.MODE_MULTI_PROCESS, false, true);
		int hindex = prefs.getInt("weatherHotwordIndex", 0);
		prefs.getString("festivalbg", "");
		prefs.getInt("effectivetime", 0);

		// The stored index may have grown past a shorter list. For example, a stored 7 with 3
		// items selects item 1.
		int validIndex = hindex % hotwordList.size();
		HotWordItem hotword = hotwordList.get(validIndex);

		if (hotword == null)
		{
			return null;
		}

		ConstellationNotification.hotwords[0] = hotword.word;
		ConstellationNotification.hotwordUrls[0] = hotword.url;
		// The icon URL slot holds the item's icon URL. hotwordIndex is set only when iconUrl is
		// non-empty and otherwise stays -1, which is what the search button intent then carries.
		ConstellationNotification.hotwordIconUrls[0] = hotword.iconUrl;
		ConstellationNotification.hotwordType = hotword.priority;
		refreshMinutes = hotword.displaySeconds;

		// A word without an icon URL keeps hotwordIndex at -1.
		if (!StringUtils.isEmpty(hotword.iconUrl))
		{
			hotwordIndex = validIndex;
		}

		// Each newly loaded word re-arms one icon download.
		canFetchIcon = true;
		iconFetchFlag = true;
		return ConstellationNotification.hotwords;
	}

	/**
	 * Maps the 0-based sign number to its drawable in the same order as constellationKeys. 0 and
	 * any value from 1 to 11 that has no case fall back to the first drawable; e.g. 9 gives
	 * capricorn.
	 */
	private int getConstellationIcon(int constellationNum)
	{
		int iconId = R.drawable.constellation_aries;

		switch (constellationNum)
		{
		case 1:
			iconId = R.drawable.constellation_taurus;
			break;
		case 2:
			iconId = R.drawable.constellation_gemini;
			break;
		case 3:
			iconId = R.drawable.constellation_cancer;
			break;
		case 4:
			iconId = R.drawable.constellation_leo;
			break;
		case 5:
			iconId = R.drawable.constellation_virgo;
			break;
		case 6:
			iconId = R.drawable.constellation_libra;
			break;
		case 7:
			iconId = R.drawable.constellation_scorpio;
			break;
		case 8:
			iconId = R.drawable.constellation_sagittarius;
			break;
		case 9:
			iconId = R.drawable.constellation_capricorn;
			break;
		case 10:
			iconId = R.drawable.constellation_aquarius;
			break;
		case 11:
			iconId = R.drawable.constellation_pisces;
			break;
		}
		return iconId;
	}

	/**
	 * returns the cached icon; if missing, starts a download from web
	 * 
	 * @param url
	 */
	public Bitmap loadIcon(final String url, byte iconRefreshType)
	{
		Bitmap bitmap = NotificationUtils.getCachedBitmap(url);
		if (bitmap == null)
		{
			final File cacheFile = NotificationUtils.getCacheFile(url);
			// Only a type-0 call with downloads armed queues a task. Clearing canFetchIcon before
			// addTask keeps a second call from queueing a duplicate while this one is in flight.
			if (iconRefreshType == 0 && canFetchIcon)
			{
				IconTask task = new IconTask(url, new TaskListener()
				{
					@Override
					public void onTaskCompleted(Task t)
					{
						IconTask iconTask = (IconTask) t;
						byte[] data = iconTask.getData();
						// The bytes are cached whatever happens next, so a later call finds this
						// URL in the cache.
						FileUtils.save(cacheFile, data);
						// The icon is redrawn only if the finished URL still matches the current
						// word's icon URL, compared case-insensitively. An icon for a word that
						// has since rotated away is cached but not shown.
						if (hotwordIconUrls != null && iconTask.getTaskUrl().equalsIgnoreCase(hotwordIconUrls[0]))
						{
							hotwordIcons[0] = NotificationUtils.getCachedBitmap(url);
							if (hotwordIcons[0] != null)
							{
								refreshConstellation(true);
							}
						}
					}
				});
				canFetchIcon = false;
				TaskManager.getInstance().addTask(task);
			}
			else if (iconRefreshType == 1 && iconFetchFlag)
			{

			}
		}
		// Returns null on a cache miss, so the first draw has no icon; the download callback
		// redraws once the bitmap is cached.
		return bitmap;
	}

	@Override
	public void onHotWordEvent(int event)
	{
		if (closed)
		{
			return;
		}

		// Only event 12 is handled, and it is the same type the hot-word list is read with.
		if (event == 12)
		{
			NotificationUtils.clearImageCache();
			Context ctx = AppContext.getContext();
			/**
			 * 当Channel改变的时候, 强制刷新时间
			 */
			long time = System.currentTimeMillis();
			// Backdates the last rotation time by the full interval so the next update rotates.
			// With refreshMinutes 30, the stored time lies 30 minutes back, which exceeds the
			// 29-minute threshold.
			NotificationUtils.setLastHotwordTime(ctx, time - refreshMinutes * 60 * 1000);
			hotwordRefreshPending = true;

			/**
			 * 清除本地存储的hotword的index
			 */
			SharedPreferences prefs = MultiProcPrefs.getPreferences(ctx, "residentNotification", Context.MODE_MULTI_PROCESS,
					false, true);
			SharedPreferences.Editor editor = prefs.edit();
			// Restarting at index 0 means the new list is shown from its first item.
			editor.putInt("weatherHotwordIndex", 0);
			editor.putString("festivalbg", "");
			editor.putInt("effectivetime", 0);
			editor.commit();

			ArrayList<HotWordItem> items = HotWordManager.getInstance().getItemsByType(12);
			// A redraw happens only if items already exist; otherwise the pending flag waits for a
			// later update.
			if (items != null && items.size() > 0)
			{
				hotwordRefreshPending = true;
				refreshConstellation(true);
			}
			/**
			 * 重启weather定时器
			 */
			BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
			{
				@Override
				public void doRun()
				{
					Intent intent = new Intent();
					intent.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.restart");
					AppContext.getContext().sendBroadcast(intent);
				}
			});
		}
	}

	public void updateNotification(AstroMsgInfo info, boolean lastChance)
	{
		// Each guard below ends the update without touching an already posted notification.
		if (!GeneralPrefs.getInstance().isNotificationShow())
		{
			return;
		}

		int sdkVersion = DeviceUtils.getAndroidSdkInt();
		if (sdkVersion < 14)
		{
			return;
		}

		if (GeneralPrefs.getInstance().getNotificationType() != 2)
		{
			return;
		}

		if (closed)
		{
			return;
		}

		if (closed)
		{
			return;
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.resident_notification_constellation);
		final Context ctx = AppContext.getContext();
		SharedPreferences prefs = MultiProcPrefs.getPreferences(ctx, "mulit_process_public_settings", Context.MODE_MULTI_PROCESS,
				true, true);
		// Used only when no info arrived; a default of 0 selects the first sign.
		int constellationNumber = prefs.getInt("key_notification_constellation_type", 0);
		int star = 3;
		String url = null;

		if (info == null)
		{
			if (lastChance)
			{
				infoMissing = true;
			}
		}
		else
		{
			if (lastChance)
			{
				infoMissing = false;
			}
			// astroId is 1-based. For example, astroId 5 gives index 4, which selects the leo
			// icon, the fifth name and the key "leo".
			constellationNumber = info.astroId - 1;
			if (constellationNumber > 12)
			{
				constellationNumber = 12;
			}
			else if (constellationNumber < 0)
			{
				constellationNumber = 0;
			}
			
			// A non-numeric star string throws here; refreshConstellation swallows the exception,
			// so nothing is posted for that call.
			star = Integer.parseInt(info.star);
			
			url = info.url;
		}
		/*
		 * 获取星座名字
		 */
		String constellation = ResourceUtils.getStringArray(R.array.constellation_name)[constellationNumber];

		// Without a server URL, the page address is the fixed base plus the sign key; for index 4
		// it ends in "leo".
		if (url == null)
		{
			url = "http://astro.example/g/s?aid=astro&g_ut=3&g_f=23785#fortune?astro=" + constellationKeys[constellationNumber];
		}

		Intent gotottIntent = new Intent();
		gotottIntent.setAction("com.tencent.QQBrowser.action.VIEW");
		gotottIntent.setData(Uri.parse(url));
		// Pins the VIEW intent to one package so the tap opens it there.
		gotottIntent.setPackage("com.tencent.mttkankan");

		gotottIntent.putExtra("internal_back", true);
		gotottIntent.putExtra("KEY_PID", "notification");
		gotottIntent.putExtra("key_entrance", "key_entrance_notification_constellation");
		gotottIntent.putExtra("fromWhere", (byte) 9);
		gotottIntent.putExtra("login_type", 32);

		/*
		 * 统计渠道
		 */
		gotottIntent.putExtra("PosID", "9");
		gotottIntent.putExtra("ChannelID", "NotificationToggle");

		PendingIntent clickIntent = PendingIntent.getActivity(ctx, 0, gotottIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationBuilder notificationBuilder = new NotificationBuilder(this.context);

		// Set icon in Resource ID
		notificationBuilder.setSmallIcon(getConstellationIcon(constellationNumber));
		notificationBuilder.setContent(views);

		notificationBuilder.setContentIntent(clickIntent);

		views.setImageViewResource(R.id.constellationIcon, getConstellationIcon(constellationNumber));
		views.setTextViewText(R.id.constellationText, constellation);
		setStarRating(views, star);

		/**
		 * 更新文字颜色
		 */
		int color = NotificationUtils.getTextColor(ctx);
		views.setTextColor(R.id.constellationText, color);
		views.setTextColor(R.id.constellaitonHotwordText, color);

		ArrayList<HotWordItem> hotwordList = HotWordManager.getInstance().getItemsByType(12);
		if (hotwordList != null && hotwordList.size() > 0)
		{
			long time = NotificationUtils.getLastHotwordTime(ctx);
			// A word is loaded when none is shown yet, or when a refresh is pending and either no
			// rotation time exists (-1) or more than refreshMinutes-1 minutes have passed.
			if (hotwords == null
					|| (hotwordRefreshPending && (time == -1 || (System.currentTimeMillis() - time) > (refreshMinutes - 1) * 60 * 1000)))
			{
				hotwordRefreshPending = false;
				// The index advances only when a time was recorded and the interval has passed.
				// For example, stored 2 with 3 items wraps to 0. With time -1, the current index
				// is loaded again and no time is stored.
				if (time != -1 && (System.currentTimeMillis() - time) > (refreshMinutes - 1) * 60 * 1000)
				{
					SharedPreferences pref = MultiProcPrefs.getPreferences(ctx, "residentNotification", Context.MODE_MULTI_PROCESS,
							false, true);
					int index = pref.getInt("weatherHotwordIndex", 0);

					index = (index + 1) % hotwordList.size();

					try
					{
						SharedPreferences.Editor editor = MultiProcPrefs.getPreferences(ctx, "residentNotification",
								Context.MODE_MULTI_PROCESS, false, true).edit();
						editor.putInt("weatherHotwordIndex", index);
						editor.commit();
					}
					catch (Exception e)
					{
					}

					// Restarts the interval from now, so the next rotation needs another full
					// period.
					NotificationUtils.setLastHotwordTime(ctx, System.currentTimeMillis());
				}
				hotwords = loadHotwords(hotwordList);
			}
		}
		else
		{
			// With no items and nothing shown, items are requested. The notification is still
			// drawn below with the no-word search button.
			if (hotwords == null)
			{
				HotWordManager.getInstance().requestItems(12);
			}
		}

		if (hotwords != null)
		{
			views.setViewVisibility(R.id.iconHotword, View.GONE);
			// The icon view becomes visible only when a bitmap is at hand. On a cache miss,
			// loadIcon starts the download and the view stays hidden until the callback redraws.
			if (ConstellationNotification.hotwordIconUrls != null && !StringUtils.isEmpty(hotwordIconUrls[0]))

			{
				if (ConstellationNotification.hotwordIcons[0] == null)
				{
					ConstellationNotification.hotwordIcons[0] = loadIcon(ConstellationNotification.hotwordIconUrls[0],
							(byte) 0);
				}

				if (ConstellationNotification.hotwordIcons[0] != null)
				{
					/**
					 * 这个是显示icon的地方。
					 */
					views.setViewVisibility(R.id.iconHotword, View.VISIBLE);
					views.setImageViewBitmap(R.id.iconHotword, ConstellationNotification.hotwordIcons[0]);
				}
			}

			views.setViewVisibility(R.id.iconSearch, View.VISIBLE);
			views.setViewVisibility(R.id.iconSearchNoWord, View.GONE);

			views.setTextViewText(R.id.constellaitonHotwordText, ConstellationNotification.hotwords[0]);

			/**
			 * 搜索热词
			 */
			views.setOnClickPendingIntent(R.id.iconSearch,
					buildPendingIntent(context, 303, ConstellationNotification.hotwords[0], ConstellationNotification.hotwordUrls[0],
							ConstellationNotification.hotwordType, 0, hotwordIndex, reportLog));
		}
		else
		{
			// No word to show: the hot-word area gets a plain background, and the search button
			// without a word is used, with request code 2.
			views.setInt(R.id.hotwordArea, "setBackgroundResource", R.drawable.resident_notification_hotword_bg);
			views.setImageViewBitmap(R.id.iconSearchHotword, ResourceUtils.getBitmap(47957688));

			views.setViewVisibility(R.id.iconSearch, View.GONE);
			views.setViewVisibility(R.id.iconSearchNoWord, View.VISIBLE);
			views.setOnClickPendingIntent(R.id.iconSearchNoWord, buildPendingIntent(context, 300, null, null, -1, 2));
		}

		// The settings icon has a variant chosen by isNotificationShowHot, tinted with the same
		// text color.
		if (!GeneralPrefs.getInstance().isNotificationShowHot())
		{
			views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingIcon(color));
		}
		else
		{
			views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingHotIcon(color));
		}

		/**
		 * 设置按钮
		 */
		views.setOnClickPendingIntent(R.id.iconSetting, buildPendingIntent(context, 301, null, null, -1, 4));

		Notification notification = notificationBuilder.build();
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being dismissed by
		// "clear all".
		notification.flags |= Notification.FLAG_NO_CLEAR;

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// The priority field exists only from API 16.
		if (DeviceUtils.getAndroidSdkInt() >= 16)
		{
			notification.priority = Notification.PRIORITY_MAX;
		}

		if (DeviceUtils.getAndroidSdkInt() >= 14 && !NotificationUtils.isTimeShown())
		{
			notification.when = 0; // zero date
		}
		SharedPreferences oPref0 = MultiProcPrefs.getPreferences(ctx, "residentNotification", Context.MODE_MULTI_PROCESS, false,
				true);
		// The key is read and written with this exact spelling; the count rises by one per post
		// and is shared through StatStubManager.lastCount.
		int count = oPref0.getInt("conut", 0) + 1;
		oPref0.edit().putInt("conut", count).commit();
		StatStubManager.lastCount = String.valueOf(count);
		// Each update posts with the same id, 83, so it replaces the existing notification rather
		// than adding one.
		NotificationHelper.notify(notification, 83);
		NotificationUtils.onNotificationShown(ctx);
	}

	/**
	 * Returns true for status 0 when the info's sign matches the chosen sign, and for status 2.
	 * Status 0 with a different sign, and status 1, draw the defaults and return false. Status 0
	 * with null info, or any other status, draws nothing. Example: chosen type 4 and astroId 5
	 * give 4 == 4, so the info is shown. An exception inside updateNotification is swallowed
	 * before true is set, so the call returns false.
	 */
	boolean refreshConstellation(boolean lastChance)
	{
		boolean requesteed = false;
		try
		{
			int astroStatus = AstroManager.getInstance().getStatus();

			if (astroStatus == 0)
			{
				AstroMsgInfo info = AstroManager.getInstance().getInfo();
				if (info != null)
				{
					if ((info.astroId - 1) != GeneralPrefs.getInstance().getNotificationConstellationType())
					{
						updateNotification(null, lastChance);
						requesteed = false;
					}
					else
					{
						updateNotification(info, lastChance);
						requesteed = true;
					}
				}
			}
			else if (astroStatus == 2)
			{
				updateNotification(null, lastChance);
				requesteed = true;
			}
			else if (astroStatus == 1)
			{
				updateNotification(null, lastChance);
			}
		}
		catch (Exception e)
		{
		}
		return requesteed;
	}

	@Override
	public void onHotWordUpdate(int types)
	{
		if (closed)
		{
			return;
		}
	}

	/**
	 * Its checks read the multi-process settings prefs rather than GeneralPrefs. The default for
	 * "key_notification_show" is the inverse of isNotificationDefault().
	 */
	class ResidentReceiver extends BroadcastReceiver
	{
		ConstellationNotification me;

		@Override
		public void onReceive(final Context context, Intent intent)
		{
			if (!ShortcutHelper.isEnabled())
			{
				return;
			}

			final SharedPreferences prefs = MultiProcPrefs.getPreferences(context, "mulit_process_public_settings",
					Context.MODE_MULTI_PROCESS, true, true);
			
			if (!prefs.getBoolean("key_notification_show", !ShortcutHelper.isNotificationDefault()))
			{
				return;
			}

			int sdkVersion = DeviceUtils.getAndroidSdkInt();
			if (sdkVersion < 14)
			{
				return;
			}

			if (prefs.getInt("key_notification_type", 0) != 2)
			{
				return;
			}

			if (closed)
			{
				return;
			}

			if ("com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORD".equals(intent.getAction()))
			{
				// Only marks a refresh as pending, so the word rotates only if the interval has
				// already passed.
				hotwordRefreshPending = true;

				BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
				{
					@Override
					public void doRun()
					{
						me.refreshConstellation(true);
					}
				});
			}
			else if ("com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORDTIME".equals(intent.getAction()))
			{
				// Backdates the last rotation by one interval, so the pending refresh rotates at
				// once.
				long time = System.currentTimeMillis();
				NotificationUtils.setLastHotwordTime(context, time - refreshMinutes * 60 * 1000);
				hotwordRefreshPending = true;

				BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
				{
					@Override
					public void doRun()
					{
						me.refreshConstellation(true);
					}
				});
			}
			else if ("com.tencent.QQBrowser.action.residentnotification.close".equals(intent.getAction()))
			{
				close();
			}
			else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()))
			{
				// Redraws with values read fresh, such as the text color, and asks for items if no
				// word is loaded.
				BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
				{
					@Override
					public void doRun()
					{
						me.refreshConstellation(true);
					}
				});

				if (hotwords == null)
				{
					HotWordManager.getInstance().requestItems(12);
				}
			}
			else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			{
				// Downloads are re-armed before the network check, so the retry below and later
				// draws may start a download again.
				canFetchIcon = true;
				BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
				{
					@Override
					public void doRun()
					{
						// Runs on the IO thread, and returns early when there is no active
						// network.
						if (getNetworkInfo(me.context) == null)
						{
							return;
						}

						// The constellation and hot-word registrations default to enabled. The
						// hot-word one also needs "key_notification_hotword_register" to be true.
						if (prefs.getBoolean("key_need_constellation_service_token_feature", true))
						{
							PushTipsManager.getInstance().registerConstellation(
									prefs.getInt("key_notification_constellation_type", 0));
						}

						if (prefs.getBoolean("key_need_hotwords_token_feature", true)
								&& prefs.getBoolean("key_notification_hotword_register", false))
						{
							PushTipsManager.getInstance().registerHotwords();
						}

						ArrayList<HotWordItem> items = HotWordManager.getInstance().getItemsByType(12);
						// The request is made only when the list is null; an empty list does not
						// trigger it.
						if (items == null)
						{
							HotWordManager.getInstance().requestItems(12);
						}

						if (hotwordIconUrls != null && !StringUtils.isEmpty(hotwordIconUrls[0]))
						{
							// Retries the icon of the current word. A redraw happens only on a
							// cache hit; a started download redraws through its callback.
							if (hotwordIcons[0] == null)
							{
								hotwordIcons[0] = me.loadIcon(hotwordIconUrls[0], (byte) 0);
								if (hotwordIcons[0] != null)
								{
									me.refreshConstellation(true);
								}
							}
						}
					}
				});

			}
			else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				// Screen on and unlock both start the timer; screen off stops it. Each is sent as
				// a broadcast rather than handled here.
				Intent service = new Intent();
				service.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.start");
				AppContext.getContext().sendBroadcast(service);
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				Intent service = new Intent();
				service.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.stop");
				AppContext.getContext().sendBroadcast(service);
			}
			else if ("com.tencent.QQBrowser.action.constellation.REFRESH".equals(intent.getAction()))
			{
				BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
				{
					@Override
					public void doRun()
					{
						me.refreshConstellation(true);
					}
				});
			}
			else if ("com.tencent.QQBrowser.action.constellation.REFRESH.FAIL".equals(intent.getAction()))
			{
				// Draws the defaults directly on the receiving thread with lastChance, which sets
				// infoMissing to true.
				me.updateNotification(null, true);
			}
		}
	}
}
