/*
 * Keeps an ongoing notification that cannot be cleared, showing the current weather with a
 * rotating hot word, or an error layout when no weather can be shown. refreshWeather asks
 * WeatherManager for the weather state. It then passes live or cached data to
 * updateWeatherNotification, and updateNotification draws the error view when none is usable. Both
 * drawing methods pick the hot word through loadHotwords and the static one-slot arrays, and they
 * keep the rotation index and a saved background in the residentNotification preferences. Image
 * downloads started by loadNotificationImage call refreshWeather again when they finish.
 * WeatherActionReceiver turns screen, connectivity, configuration and custom broadcasts into
 * redraws on the IO executor, and closeNotification raises the static closed flag that stops all
 * of this.
 */
package com.tencent.mtt.browser.notification.weather;

import MTT.CityWeather2;
import MTT.PM25Data;
import MTT.RspWeatherInfoEx;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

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
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import com.taf.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.net.BytesDownloadTask;
import com.tencent.mtt.base.net.TaskEngine;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.hotword.HotWordItem;
import com.tencent.mtt.browser.hotword.HotwordManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.notification.NotificationUtils;
import com.tencent.mtt.browser.push.token.HotwordTokenManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.uifw2.base.ui.util.BitmapUtils2;
import com.tencent.mttkankan.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the hot-word listener so HotwordManager can report when list position 12 has loaded;
 * the constructor adds this object to the listener list and closeNotification removes it again.
 */
public class WeatherNotification implements HotwordManager.HotwordListener
{

    /**
     * Fallback drawables: the icon and digit ids are what getWeatherIconRes and getWeatherNumRes
     * return when their switch matches no case, while the minus-sign and Celsius ids are tinted on
     * first use and kept in negativeSignBitmap and celsiusBitmap.
     */
    private static final int weatherIconRes = R.drawable.weather_0;
    private static final int weatherNumRes = R.drawable.home_nav_weather_num_0;
    private static final int weatherNegativeSignRes = R.drawable.home_nav_weather_num_negative;
    private static final int weatherCelsiusRes = R.drawable.home_nav_weather_celsius;

    /**
     * Error texts for the fallback layout, picked by the errorCode switch in updateNotification: 0
     * gives weatherErrorLocating, 1 weatherErrorLocationFailed, 2 weatherErrorNoNetwork and any
     * other value weatherErrorLocation.
     */
    private static final int weatherErrorLocating = R.string.notification_locating;
    private static final int weatherErrorLocation = R.string.notification_error_location;
    private static final int weatherErrorLocationFailed = R.string.notification_error_location_fail;
    private static final int weatherErrorNoNetwork = R.string.notification_error_no_network;

    /**
     * Horizontal padding in pixels put on both sides of the warning and pollution badges on Jelly
     * Bean and later; it is read once when the class is initialised, so resources must already be
     * loadable at that point.
     */
    static final int warningWordPadding = ResourceUtils.getDimensionPixelSize(R.dimen.resident_notification_warning_word_padding);

    /**
     * Context passed in by getInstance, used for the package name of the RemoteViews, for building
     * the click PendingIntents and for reaching the power service in updateScreenState.
     */
    Context context;

    /**
     * Set to true by closeNotification; while it is true both update methods, the hot-word
     * callbacks and the broadcast receiver return without doing anything.
     */
    static boolean closed = false;

    /**
     * Asks the next update to reload the hot word even though one is already chosen.
     * onHotwordsLoaded and the two hot-word refresh broadcasts raise it, and the update method
     * that uses it lowers it. The reload also needs the interval check on the last hot-word time
     * to pass, unless no time is recorded.
     */
    static boolean hotwordRefreshPending = false;

    /**
     * Current hot-word selection, each a one-element array where only slot 0 is used. loadHotwords
     * allocates all six together the first time and afterwards clears and refills slot 0. A null
     * hotwords means no word is chosen, which both update methods take as a reason to load one.
     */
    static String[] hotwords = null;
    private static String[] hotwordUrls = null;
    static String[] hotwordImageUrls = null;
    static Bitmap[] hotwordImages = null;
    static String[] festivalImageUrls = null;
    static Bitmap[] festivalImages = null;
    /**
     * One-shot permits for downloading the hot-word icon and the background. loadHotwords and a
     * connectivity change set them; loadNotificationImage clears one when it queues a download, so
     * redraws while that download runs do not queue it again.
     */
    static boolean hotwordImageNeedsLoad = false;
    static boolean festivalImageNeedsLoad = false;
    /**
     * hotType and hotIndex travel with the search click intent; hotIndex is the list position of
     * the shown word when that item has a background URL, and -1 otherwise.
     */
    private static int hotType = -1;
    private static int hotIndex = -1;
    /**
     * Minutes between hot-word rotations, copied from the chosen item; -1 until the first load.
     * The update methods rotate once more than (interval - 1) minutes have passed: with 30 that is
     * (30 - 1) * 60 * 1000 = 1,740,000 ms. With -1 the threshold is -120,000 ms. The product is
     * computed in int, which holds it exactly for intervals up to 35,792 minutes.
     */
    static int hotwordIntervalMinutes = -1;

    /**
     * Receiver created by the constructor and unregistered by closeNotification; each construction
     * replaces the reference held here.
     */
    private static WeatherActionReceiver actionReceiver = null;

    /**
     * Report string of the chosen item. It is reset to empty at the start of loadHotwords and sent
     * as the reportLog extra when the search area is clicked.
     */
    static String reportLog = null;

    private static WeatherNotification instance = null;

    /** The one instance: it listens for hot words and registers the receiver of its actions. */
    public static synchronized WeatherNotification getInstance()
    {
        // Checked and created under the class lock, so two threads asking at once cannot both run
        // the constructor.
        if (instance == null)
            instance = new WeatherNotification(AppContext.getContext());
        return instance;
    }

    /**
     * Sets up what every later update relies on: the digit cache used while drawing the
     * temperature, the hot-word listener registration, and the receiver whose owner field points
     * back here so its handlers can call refreshWeather and updateScreenState.
     */
    WeatherNotification(Context context)
    {
        this.context = context;
        this.digitBitmaps = new ArrayList<DigitBitmap>();
        HotwordManager.getInstance().getListeners().add(this);
        actionReceiver = new WeatherActionReceiver();
        actionReceiver.owner = this;
        // Every action listed here is dispatched by WeatherActionReceiver.onReceive; the custom
        // actions let other components ask for a weather refresh, a hot-word reload, an immediate
        // rotation or a close.
        NotificationUtils.registerReceiver(context, actionReceiver, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_OFF, Intent.ACTION_CONFIGURATION_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION,
                "com.tencent.QQBrowser.action.residentnotification.REFRESH",
                "com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORD",
                "com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORDTIME",
                "com.tencent.QQBrowser.action.residentnotification.close",
                "com.tencent.QQBrowser.action.weather.REFRESH", "com.tencent.QQBrowser.action.weather.REFRESH.FAIL");
    }

    /**
     * Overload for buttons that carry no hot word: hotIndex -1 and no reportLog extra. Used for
     * the search-without-word button (request code 2) and the settings button (request code 4).
     */
    private PendingIntent buildBroadcastIntent(Context context, int buttonId, String hotword, String hotwordUrl, int hotType,int requestCode)
    {
        return buildBroadcastIntent(context, buttonId, hotword, hotwordUrl, hotType, requestCode, -1, null);
    }

    /**
     * Wraps a broadcast, limited to this app's package, that carries the button id and the
     * hot-word fields. Intents that differ only in extras count as equal, so the request code
     * keeps each button's PendingIntent apart. Callers use 0, 2 and 4, and FLAG_UPDATE_CURRENT
     * renews the extras of the matching one on each redraw. If creation throws, it returns null
     * and the button gets no click action.
     */
    private PendingIntent buildBroadcastIntent(Context context, int buttonId, String hotword, String hotwordUrl, int hotType,int requestCode,int hotIndex,String reportLog)
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.mtt.ResidentNotification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("buttonid", buttonId);
        intent.putExtra("hot", hotword);
        intent.putExtra("hoturl", hotwordUrl);
        intent.putExtra("hottype", hotType);
        intent.putExtra("hotindex", hotIndex);
        // Added only when present, so the receiving side sees no reportLog extra at all for the
        // overload that passes null.
        if (reportLog != null)
            intent.putExtra("reportLog", reportLog);

        PendingIntent pendingIntent = null;
        try
        {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        catch (Exception e)
        {
        }
        return pendingIntent;
    }

    /**
     * Returns null for a null context, a missing connectivity service or a failing lookup; the
     * connectivity handler in the receiver treats null as no network and skips all its work.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        NetworkInfo networkInfo = null;
        if (context != null)
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null)
            {
                try
                {
                    networkInfo = connMgr.getActiveNetworkInfo();
                }
                catch (Exception e)
                {
                }
            }
        }
        return networkInfo;
    }

    /**
     * Adds p=widget to a page URL, choosing the separator by whether a query already exists: a/b
     * becomes a/b?p=widget and a/b?x=1 becomes a/b?x=1&p=widget. An empty URL yields null;
     * Uri.parse in the callers then throws inside their try, and the notification gets no content
     * intent.
     */
    private String appendWidgetParam(String url)
    {
        String urlWithWidgetParam = null;
        if (!StringUtils.isEmpty(url))
        {
            if (url != null && url.indexOf("?") != -1)
                urlWithWidgetParam = url.concat("&p=widget");
            else
                urlWithWidgetParam = url.concat("?p=widget");
        }
        return urlWithWidgetParam;
    }

    /**
     * Shuts the feature down for the whole process. closed is raised first so callbacks running
     * meanwhile already bail out. Then the chosen hot word is dropped, every WeatherNotification
     * is detached from HotwordManager and the receiver is unregistered.
     */
    public static void closeNotification()
    {
        closed = true;
        hotwords = null;

        CopyOnWriteArrayList<HotwordManager.HotwordListener> hotwordListeners = HotwordManager.getInstance().getListeners();
        if (hotwordListeners != null)
        {
            // Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
            // snapshot; the removal does not disturb it and cannot throw
            // ConcurrentModificationException.
            Iterator<HotwordManager.HotwordListener> it = hotwordListeners.iterator();
            while (it.hasNext())
            {
                HotwordManager.HotwordListener listener = it.next();
                if (listener instanceof WeatherNotification)
                    hotwordListeners.remove(listener);
            }
        }

        unregisterReceiverQuietly(actionReceiver);
    }

    /**
     * Unregisters through the application context and swallows any exception, including the one
     * Android throws for a receiver that is not registered, so a second closeNotification call
     * passes quietly.
     */
    private static void unregisterReceiverQuietly(BroadcastReceiver receiver)
    {
        try
        {
            AppContext.getAppContext().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Picks the hot word at the index stored under weatherHotwordIndex, wrapped by the list size:
     * 7 with 5 items gives index 2. The index is not advanced here; the update methods do that
     * before calling. An empty list makes the modulo throw ArithmeticException, which is why both
     * callers check size() > 0. Returns the static hotwords array itself, or null when the item is
     * null or slot 0 cannot be cleared.
     */
    private String[] loadHotwords(ArrayList<HotWordItem> hotwordList)
    {
        String result[] = null;

        if (hotwordList == null)
            return null;

        // First use, or the first use after closeNotification nulled hotwords: allocate all six
        // arrays together.
        if (hotwords == null)
        {
            hotwords = new String[1];
            hotwordUrls = new String[1];
            hotwordImageUrls = new String[1];
            hotwordImages = new Bitmap[1];
            festivalImageUrls = new String[1];
            festivalImages = new Bitmap[1];
        }
        else
        {
            // Clearing slot 0 of every array drops the previous item's URLs and bitmaps, so the
            // update methods find the images null and fetch the ones for the new item.
            try
            {
                hotwords[0] = null;
                hotwordUrls[0] = null;
                hotwordImageUrls[0] = null;
                hotwordImages[0] = null;
                festivalImageUrls[0] = null;
                festivalImages[0] = null;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        // Reset before the lookups below, so a null item leaves hotIndex at -1 and reportLog
        // empty.
        hotIndex = -1;
        reportLog = "";

        Context context = AppContext.getAppContext();
        SharedPreferences prefs = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
        int hotwordIndex = prefs.getInt("weatherHotwordIndex", 0);
        // A background saved earlier together with its validity stamp; while still effective it
        // takes priority over the chosen item's own background.
        String editorHotwordImageUrl = prefs.getString("festivalbg", "");
        int editorHotwordImageEffectiveTime = prefs.getInt("effectivetime", 0);

        // Wrapping keeps a stored index valid after the list shrinks, for example stored 4 with a
        // new list of 3 gives 1.
        hotwordIndex = hotwordIndex % hotwordList.size();

        HotWordItem item = hotwordList.get(hotwordIndex);

        if (item == null)
            return null;

        hotwords[0] = item.word;
        hotwordUrls[0] = item.url;
        hotwordImageUrls[0] = item.iconUrl;
        hotType = item.type;
        hotwordIntervalMinutes = item.refreshInterval;
        reportLog = item.reportLog;
        boolean needFallbackToDefaultPic = true;
        // Background choice: a stored background wins while NotificationUtils.isEffective accepts
        // its stamp; an expired one is wiped from the preferences and the item's own background is
        // tried instead. If item A carries a sticky background X and rotation moves to item B with
        // none, X is still read from festivalbg and shown until it expires.
        if (!StringUtils.isEmpty(editorHotwordImageUrl))
        {
            boolean isValid = NotificationUtils.isEffective(editorHotwordImageEffectiveTime);
            if (isValid)
            {
                festivalImageUrls[0] = editorHotwordImageUrl;
                needFallbackToDefaultPic = false;
            }
            else
            {
                SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
                editor.putString("festivalbg", "");
                editor.putInt("effectivetime", 0);
                editor.commit();
            }
        }
        // The item's background is used only while its own stamp is effective; with
        // backgroundSticky equal to 1 it is also saved as festivalbg, so the following items keep
        // showing it.
        if (needFallbackToDefaultPic && !StringUtils.isEmpty(item.backgroundUrl))
        {
            boolean isValid = NotificationUtils.isEffective(item.backgroundEffectiveTime);
            if (isValid)
            {
                if (item.backgroundSticky == 1)
                {
                    SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
                    editor.putString("festivalbg", item.backgroundUrl);
                    editor.putInt("effectivetime", item.backgroundEffectiveTime);
                    editor.commit();
                }
                festivalImageUrls[0] = item.backgroundUrl;
            }
        }
        // hotIndex follows whether the item has a background URL at all, whether or not that
        // background was chosen above.
        if (!StringUtils.isEmpty(item.backgroundUrl))
        {
            hotIndex = hotwordIndex;
        }
        // Grants loadNotificationImage one download of each new image.
        hotwordImageNeedsLoad = true;
        festivalImageNeedsLoad = true;

        result = hotwords;

        return result;
    }

    /**
     * Maps a weather type code to its drawable, used both as the small icon and as the large
     * weather image. Codes 0 to 19 have their own drawable; any other value, negatives included,
     * falls back to weather_0.
     */
    private int getWeatherIconRes (int code)
    {
        int resId = weatherIconRes;
        switch (code)
        {
            case 0 :
                resId = R.drawable.weather_0;
                break;
            case 1 :
                resId = R.drawable.weather_1;
                break;
            case 2 :
                resId = R.drawable.weather_2;
                break;
            case 3 :
                resId = R.drawable.weather_3;
                break;
            case 4 :
                resId = R.drawable.weather_4;
                break;
            case 5 :
                resId = R.drawable.weather_5;
                break;
            case 6 :
                resId = R.drawable.weather_6;
                break;
            case 7 :
                resId = R.drawable.weather_7;
                break;
            case 8 :
                resId = R.drawable.weather_8;
                break;
            case 9 :
                resId = R.drawable.weather_9;
                break;
            case 10 :
                resId = R.drawable.weather_10;
                break;
            case 11 :
                resId = R.drawable.weather_11;
                break;
            case 12 :
                resId = R.drawable.weather_12;
                break;
            case 13 :
                resId = R.drawable.weather_13;
                break;
            case 14 :
                resId = R.drawable.weather_14;
                break;
            case 15 :
                resId = R.drawable.weather_15;
                break;
            case 16 :
                resId = R.drawable.weather_16;
                break;
            case 17 :
                resId = R.drawable.weather_17;
                break;
            case 18 :
                resId = R.drawable.weather_18;
                break;
            case 19 :
                resId = R.drawable.weather_19;
                break;
        }

        return resId;
    }

    /**
     * Maps one decimal digit to its drawable, treating values outside 0 to 9 as 0. A temperature
     * of 105 gives a tens value of 10 in updateWeatherNotification, which is drawn as 0 followed
     * by 5.
     */
    private static int getWeatherNumRes (int num)
    {
        int resId = weatherNumRes;
        if ( num < 0 || num > 9)
            num = 0;

        switch (num)
        {
            case 0 :
                resId = R.drawable.home_nav_weather_num_0;
                break;
            case 1 :
                resId = R.drawable.home_nav_weather_num_1;
                break;
            case 2 :
                resId = R.drawable.home_nav_weather_num_2;
                break;
            case 3 :
                resId = R.drawable.home_nav_weather_num_3;
                break;
            case 4 :
                resId = R.drawable.home_nav_weather_num_4;
                break;
            case 5 :
                resId = R.drawable.home_nav_weather_num_5;
                break;
            case 6 :
                resId = R.drawable.home_nav_weather_num_6;
                break;
            case 7 :
                resId = R.drawable.home_nav_weather_num_7;
                break;
            case 8 :
                resId = R.drawable.home_nav_weather_num_8;
                break;
            case 9 :
                resId = R.drawable.home_nav_weather_num_9;
                break;
        }

        return resId;
    }

    /**
     * Builds the message object from a cached server response. Only pm25, weather and url are
     * copied, so warningLevel and warningText keep whatever a fresh WeatherHomeMsgInfo starts
     * with. Any exception, such as a null response, yields null, which updateWeatherNotification
     * turns into error code 1.
     */
    public WeatherHomeMsgInfo toHomeMsgInfo (RspWeatherInfoEx weatherInfo)
    {
        WeatherHomeMsgInfo weatherHomeMsgInfo = null;
        try
        {
            weatherHomeMsgInfo = new WeatherHomeMsgInfo();

            weatherHomeMsgInfo.pm25 = weatherInfo.pm25;
            weatherHomeMsgInfo.weather = weatherInfo.weather;
            weatherHomeMsgInfo.url = weatherInfo.url;
        }
        catch (Exception e)
        {
            weatherHomeMsgInfo = null;
        }

        return weatherHomeMsgInfo;
    }

    /**
     * Returns the image at url if NotificationUtils already has it cached; otherwise it may queue
     * a download and returns null for now. Type 0 is the hot-word icon and type 1 the background;
     * any other type just returns null. Callers store the result in slot 0, so null keeps the slot
     * empty until the download callback fills it.
     */
    public Bitmap loadNotificationImage (String url, byte type)
    {
        Bitmap bitmap = NotificationUtils.getCachedBitmap(url);
        if (bitmap != null)
            return bitmap;

        // Resolved before the download so the callback saves the bytes to the file chosen for this
        // url.
        final File cacheFile = NotificationUtils.getCacheFile(url);
        if (type == 0)
        {
            // Without a permit a download for this selection is already queued or finished, so
            // nothing new is queued and the uncached result, null, is returned.
            if (!hotwordImageNeedsLoad)
                return bitmap;

            BytesDownloadTask task = new BytesDownloadTask(url,
                    new TaskObserver()
                    {
                        @Override
                        public void onTaskCompleted(Task task)
                        {
                            BytesDownloadTask t = (BytesDownloadTask) task;
                            byte[] content = t.getResponseData();
                            FileUtils.save(cacheFile, content);

                            // The result is applied only if the icon URL is still the current one,
                            // compared ignoring case; a download that finishes after the hot word
                            // has rotated only leaves its file behind.
                            if (hotwordImageUrls != null && t.getTaskUrl().equalsIgnoreCase(hotwordImageUrls[0]))
                            {
                                hotwordImages[0] = NotificationUtils.getCachedBitmap(url);
                                // A successful read redraws through refreshWeather(true), which is
                                // how an image that was missing at draw time appears later.
                                if (hotwordImages[0] != null)
                                {
                                    refreshWeather(true);
                                }
                            }
                        }
                    });
            // Cleared right after queuing, so a redraw arriving before the download ends does not
            // queue a second one.
            hotwordImageNeedsLoad = false;

            task.setConnectionClose();
            TaskEngine.getInstance().addTask(task);
        }
        else if (type == 1)
        {
            if (!festivalImageNeedsLoad)
                return bitmap;

            BytesDownloadTask task = new BytesDownloadTask(url,
                    new TaskObserver()
                    {
                        @Override
                        public void onTaskCompleted(Task task)
                        {
                            BytesDownloadTask t = (BytesDownloadTask) task;
                            byte[] content = t.getResponseData();
                            FileUtils.save(cacheFile, content);

                            // Same rule for the background: it is applied only while its URL is
                            // still festivalImageUrls[0].
                            if (festivalImageUrls != null && t.getTaskUrl().equalsIgnoreCase(festivalImageUrls[0]))
                            {
                                festivalImages[0] = NotificationUtils.getCachedBitmap(url);
                                if (festivalImages[0] != null)
                                {
                                    refreshWeather(true);
                                }
                            }
                        }
                    });
            festivalImageNeedsLoad = false;

            task.setConnectionClose();
            TaskEngine.getInstance().addTask(task);
        }

        return bitmap;
    }

    /**
     * Draws the error layout: weather icon hidden, error icon and text shown, plus the same
     * hot-word and settings controls as the weather layout. With refresh true it first tries
     * refreshWeather(false) and draws the error only if that fails; with refresh false it draws
     * the error at once. refreshWeather calls this with false, so the two methods never call each
     * other in a loop.
     */
    public void updateNotification (byte errorCode, boolean refresh)
    {
        // Gate shared with updateWeatherNotification: the user has the notification on, the SDK is
        // Ice Cream Sandwich or later, notification type 0 is selected, and closed is false.
        if (GeneralPrefs.getInstance().isNotificationShow() && DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            && GeneralPrefs.getInstance().getNotificationType() == 0 && !closed)
        {
            if (closed)
                return;

            // Without a connection the no-network text replaces whatever code the caller passed.
            if (!Apn.isNetworkConnected())
                errorCode = 2;

            // Marks that weather still needs loading. While it is set, the receiver's connectivity
            // handler calls updateScreenState to request weather again. Only
            // updateWeatherNotification with resetRetry true clears it, and passing false to
            // refreshWeather below keeps it set even when that refresh succeeds.
            weatherRetryPending = true;

            boolean needRetry = !refresh;
            if (refresh)
                needRetry = !refreshWeather(false);

            if (needRetry)
            {
                // A fresh RemoteViews on every draw, so nothing set by an earlier weather draw
                // carries over into the error view.
                RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.resident_notification_weather);
                views.setViewVisibility(R.id.iconWeather, View.GONE);
                views.setViewVisibility(R.id.iconWeatherError, View.VISIBLE);
                Context context = AppContext.getAppContext();
                NotificationBuilder builder = new NotificationBuilder(this.context);
                try
                {
                    builder.setSmallIcon(R.drawable.weather_icon_error);
                }
                catch (Exception e)
                {
                }

                PendingIntent pendingIntent = null;
                SharedPreferences prefs = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
                try
                {
                    // Falls back to a fixed weather page when updateWeatherNotification has not
                    // stored a URL yet; p=widget is appended either way.
                    String url = prefs.getString("url", "http://weather.example/index?ch=003400");
                    url = appendWidgetParam(url);
                    Intent intent = new Intent();
                    intent.setAction("com.tencent.QQBrowser.action.VIEW");
                    intent.setData(Uri.parse(url));
                    intent.setPackage("com.tencent.mttkankan");
                    // Tapping the body opens the stored weather page; internal_back is false here
                    // but true in the weather layout.
                    intent.putExtra("internal_back", false);
                    intent.putExtra("KEY_PID", "notification");
                    intent.putExtra("key_entrance", "key_entrance_notification_weather");
                    intent.putExtra("fromWhere", (byte) 9);
                    intent.putExtra("login_type", 32);
                    intent.putExtra("PosID", "1");
                    intent.putExtra("ChannelID", "NotificationToggle");
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                catch (Exception e)
                {
                }

                builder.setContent(views);
                builder.setContentIntent(pendingIntent);

                try
                {
                    // If a string cannot be loaded the exception is swallowed and the error text
                    // stays as the layout defines it.
                    switch (errorCode)
                    {
                        case 0 :
                            views.setTextViewText(R.id.weatherErrorText, ResourceUtils.getString(weatherErrorLocating));
                            break;
                        case 1 :
                            views.setTextViewText(R.id.weatherErrorText, ResourceUtils.getString(weatherErrorLocationFailed));
                            break;
                        case 2 :
                            views.setTextViewText(R.id.weatherErrorText, ResourceUtils.getString(weatherErrorNoNetwork));
                            break;
                        default :
                            views.setTextViewText(R.id.weatherErrorText, ResourceUtils.getString(weatherErrorLocation));
                            break;
                    }
                }
                catch (Exception e)
                {
                }

                // Text color from NotificationUtils.getTextColor, also passed to the settings icon
                // below; the receiver resets it on configuration changes.
                int textColor = NotificationUtils.getTextColor(context);
                views.setTextColor(R.id.weatherErrorText, textColor);
                views.setTextColor(R.id.weatherHotwordText, textColor);

                // Hot-word selection, the same in both update methods. A new word is loaded when
                // none is chosen, or when a refresh is pending and either no last hot-word time is
                // recorded (-1) or more than interval - 1 minutes have passed.
                ArrayList<HotWordItem> hotwordList = HotwordManager.getInstance().getHotwords(12);
                if (hotwordList != null && hotwordList.size() > 0)
                {
                    long lastOpenTime = NotificationUtils.getLastHotwordTime(context);
                    if (hotwords == null || hotwordRefreshPending && (lastOpenTime == -1 || System.currentTimeMillis() - lastOpenTime > (hotwordIntervalMinutes - 1) * 60 * 1000))
                    {
                        hotwordRefreshPending = false;
                        // Rotation happens only when a time is recorded and the interval has
                        // passed. The stored index moves on by one and wraps, so index 4 in a list
                        // of 5 becomes (4 + 1) % 5 = 0, and the time is stamped now so the next
                        // rotation waits a full interval. Without a recorded time the word is
                        // reloaded at the same index.
                        if (lastOpenTime != -1 && System.currentTimeMillis() - lastOpenTime > (hotwordIntervalMinutes - 1) * 60 * 1000)
                        {
                            SharedPreferences noteSP = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
                            int hotwordIndex = noteSP.getInt("weatherHotwordIndex", 0);
                            hotwordIndex = (hotwordIndex + 1) % hotwordList.size();

                            try
                            {
                                SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
                                editor.putInt("weatherHotwordIndex", hotwordIndex);
                                editor.commit();
                            }
                            catch (Exception e)
                            {
                            }

                            NotificationUtils.setLastHotwordTime(context, System.currentTimeMillis());
                        }

                        try
                        {
                            // A null from loadHotwords makes hotwords null again, so this draw
                            // falls through to the plain search entry.
                            hotwords = loadHotwords(hotwordList);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                // Draws the chosen word. The icon view stays hidden until its bitmap exists, and a
                // missing bitmap is requested through loadNotificationImage, whose callback
                // redraws once it arrives.
                if (hotwords != null)
                {
                    views.setViewVisibility(R.id.iconHotword, View.GONE);
                    if (hotwordImageUrls != null && !StringUtils.isEmpty(hotwordImageUrls[0]))
                    {
                        if (hotwordImages[0] == null)
                            hotwordImages[0] = loadNotificationImage(hotwordImageUrls[0], (byte) 0);

                        if (hotwordImages[0] != null)
                        {
                            views.setViewVisibility(R.id.iconHotword, View.VISIBLE);
                            views.setImageViewBitmap(R.id.iconHotword, hotwordImages[0]);
                        }
                    }

                    // With a background URL the bitmap is shown once loaded; with none, any
                    // background left from an earlier redraw is cleared.
                    if (festivalImageUrls != null && !StringUtils.isEmpty(festivalImageUrls[0]))
                    {
                        if (festivalImages[0] == null)
                            festivalImages[0] = loadNotificationImage(festivalImageUrls[0], (byte) 1);

                        if (festivalImages[0] != null)
                        {
                            views.setImageViewBitmap(R.id.notificationBg, festivalImages[0]);
                        }
                    }
                    else
                        views.setImageViewBitmap(R.id.notificationBg, null);

                    views.setViewVisibility(R.id.iconSearch, View.VISIBLE);
                    views.setViewVisibility(R.id.iconSearchNoWord, View.GONE);

                    views.setTextViewText(R.id.weatherHotwordText, hotwords[0]);

                    // Button 103 carries the word, its URL, type, index and report string; request
                    // code 0 keeps this PendingIntent separate from the other buttons.
                    views.setOnClickPendingIntent(R.id.iconSearch, buildBroadcastIntent(this.context, 103, hotwords[0], hotwordUrls[0], hotType, 0,hotIndex,reportLog));
                }
                else
                {
                    // No hot word: show the plain search entry instead, wired to button 100 on
                    // request code 2.
                    views.setInt(R.id.hotwordArea, "setBackgroundResource", R.drawable.resident_notification_hotword_bg);
                    views.setImageViewBitmap(R.id.iconSearchHotword, ResourceUtils.getBitmap(R.drawable.theme_titlebar_inputbox_icon_search_normal));
                    views.setViewVisibility(R.id.iconSearch, View.GONE);
                    views.setViewVisibility(R.id.iconSearchNoWord, View.VISIBLE);

                    views.setOnClickPendingIntent(R.id.iconSearchNoWord, buildBroadcastIntent(this.context, 100, null, null, -1, 2));
                }
                // The settings icon variant follows isNotificationShowHot; both variants are drawn
                // in the text color.
                if (!GeneralPrefs.getInstance().isNotificationShowHot())
                    views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingIcon(textColor));
                else
                    views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingHotIcon(textColor));

                // Settings button 101 on request code 4.
                views.setOnClickPendingIntent(R.id.iconSetting, buildBroadcastIntent(this.context, 101, null, null, -1, 4));
                Notification notification = builder.build();
                // Ongoing and no-clear keep the notification from being swiped away or cleared;
                // priority is set only from Jelly Bean on, where the field exists.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                    notification.priority = Notification.PRIORITY_MAX;
                if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !NotificationUtils.isTimeShown())
                    notification.when = 0;

                SharedPreferences.Editor editor = prefs.edit();
                // Counts every posting under the preference key conut and mirrors the count into
                // StatManager.notificationCount as a string.
                int count = prefs.getInt("conut", 0);
                count++;
                editor.putInt("conut", count);
                editor.commit();
                StatManager.notificationCount = String.valueOf(count);

                // Both layouts post under id 83, so the error view and the weather view replace
                // each other rather than stacking.
                NotificationHelper.showNotification(notification, 83);
                NotificationUtils.onNotificationShown(context);
            }
        }
    }

    /**
     * Reacts only to the list at position 12, the one this class reads. It clears downloaded
     * images and backdates the last hot-word time by one interval so the next interval check
     * passes at once. It also restarts the index at 0 and drops any saved sticky background. If
     * the new list has entries it redraws on the IO executor and broadcasts a timer restart.
     */
    @Override
    public void onHotwordsLoaded (int position)
    {
        if (closed)
            return;

        if (position == 12)
        {
            NotificationUtils.clearImageCache();

            Context context = AppContext.getAppContext();
            NotificationUtils.setLastHotwordTime(context, System.currentTimeMillis() - hotwordIntervalMinutes * 60 * 1000);

            hotwordRefreshPending = true;

            SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
            editor.putInt("weatherHotwordIndex", 0);
            editor.putString("festivalbg", "");
            editor.putInt("effectivetime", 0);
            editor.commit();

            ArrayList<HotWordItem> hotwordList = HotwordManager.getInstance().getHotwords(12);
            if (hotwordList != null && hotwordList.size() > 0)
            {
                hotwordRefreshPending = true;

                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                {
                    @Override
                    public void doRun ()
                    {
                        refreshWeather(true);
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.restart");
                        AppContext.getAppContext().sendBroadcast(intent);
                    }
                });
            }
        }
    }

    /**
     * Draws the weather layout: icon, signed temperature built from digit images, city, a warning
     * or PM2.5 badge, and the hot-word and settings controls. A null info, or one without a first
     * city holding a first weather entry, falls back to the error layout with code 1. resetRetry
     * true clears weatherRetryPending, ending the connectivity-triggered retries.
     */
    public void updateWeatherNotification (WeatherHomeMsgInfo weatherInfo, boolean resetRetry)
    {
        if (GeneralPrefs.getInstance().isNotificationShow()  && DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            && GeneralPrefs.getInstance().getNotificationType() == 0 && !closed)
        {
            if (closed)
                return;

            if (weatherInfo == null)
            {
                updateNotification((byte) 1, false);
                return;
            }

            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.resident_notification_weather);

            Context context = AppContext.getAppContext();
            // The page URL is saved before the data is checked, so the error layout's tap target
            // also follows the latest URL; the same editor is reused for the show counter near the
            // end.
            SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
            editor.putString("url", weatherInfo.url);
            editor.commit();

            WeatherInfo2 weatherItem = null;
            // Only the first city and its first weather entry are shown. A null weather field
            // throws here, outside any try, and reaches the caller; refreshWeather catches it and
            // reports failure.
            ArrayList<CityWeather2> weather2List = weatherInfo.weather.cityWeathers;
            if (weather2List != null && weather2List.size() > 0)
            {
                ArrayList<WeatherInfo2> weathers = weather2List.get(0).weatherInfos;
                if (weathers != null && weathers.size() > 0)
                    weatherItem = weathers.get(0);
            }

            if (weatherItem == null)
            {
                updateNotification((byte) 1, false);
                return;
            }

            if (resetRetry)
                weatherRetryPending = false;

            views.setViewVisibility(R.id.iconWeather, View.VISIBLE);
            views.setViewVisibility(R.id.iconWeatherError, View.GONE);
            SharedPreferences prefs = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
            String url = prefs.getString("url", "http://weather.example/index?ch=003400");
            url = appendWidgetParam(url);

            int code = weatherItem.weatherType;
            // Codes above 16 are shown as code 0; negative codes reach getWeatherIconRes
            // unchanged, and it also maps them to weather_0.
            if (code > 16)
                code = 0;

            NotificationBuilder builder = new NotificationBuilder(this.context);
            try
            {
                builder.setSmallIcon(getWeatherIconRes(code));
            }
            catch (Exception e)
            {
            }
            views.setImageViewResource(R.id.weatherIcon, getWeatherIconRes(code));
            PendingIntent pendingIntent = null;
            try
            {
                Intent intent = new Intent();
                intent.setAction("com.tencent.QQBrowser.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.setPackage("com.tencent.mttkankan");
                intent.putExtra("internal_back", true);
                intent.putExtra("KEY_PID", "notification");
                intent.putExtra("key_entrance", "key_entrance_notification_weather");
                intent.putExtra("fromWhere", (byte) 9);
                intent.putExtra("login_type", 32);
                intent.putExtra("PosID", "1");
                intent.putExtra("ChannelID", "NotificationToggle");
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            catch (Exception e)
            {
            }

            builder.setContent(views);
            builder.setContentIntent(pendingIntent);

            // One try covers everything up to the settings button. An exception part way, for
            // instance from a null pm25, skips the rest of the view setup, but the notification is
            // still built and posted with what was set so far.
            try
            {
                int textColor = NotificationUtils.getTextColor(context);
                views.setTextColor(R.id.temperature, textColor);
                views.setTextColor(R.id.weatherText, textColor);
                views.setTextColor(R.id.city, textColor);
                views.setTextColor(R.id.weatherPollution, 0xffffffff);
                views.setTextColor(R.id.weatherwarning, 0xffffffff);
                views.setTextColor(R.id.weatherHotwordText, textColor);

                // The minus-sign image is shown only below zero; the digits below are drawn from
                // the absolute value.
                if (weatherItem.temperature >= 0)
                    views.setViewVisibility(R.id.weatherNumIcon, View.GONE);
                else
                {
                    if (negativeSignBitmap == null)
                        negativeSignBitmap = BitmapUtils2.tint(ResourceUtils.getBitmap(weatherNegativeSignRes), textColor);
                    views.setViewVisibility(R.id.weatherNumIcon, View.VISIBLE);
                    views.setImageViewBitmap(R.id.weatherNumIcon, negativeSignBitmap);
                }

                Bitmap bitmap = null;
                // Two digit images at most: -23 shows the sign, then 2 and 3; 7 hides the tens
                // view and shows only 7.
                int temperature = Math.abs(weatherItem.temperature);
                if (temperature > 9)
                {
                    views.setViewVisibility(R.id.weatherNum1, View.VISIBLE);
                    bitmap = getDigitBitmap(temperature / 10);
                    // Tinted digits are cached in digitBitmaps keyed by digit, so each digit is
                    // tinted once. The adds take the instance lock, the same lock getDigitBitmap
                    // holds while searching.
                    if (bitmap == null)
                    {
                        bitmap = BitmapUtils2.tint(ResourceUtils.getBitmap(getWeatherNumRes(temperature / 10)), textColor);
                        DigitBitmap digitBitmap = new DigitBitmap();
                        digitBitmap.digit = temperature / 10;
                        digitBitmap.bitmap = bitmap;
                        synchronized (this)
                        {
                            digitBitmaps.add(digitBitmap);
                        }
                    }
                    views.setImageViewBitmap(R.id.weatherNum1, bitmap);
                }
                else
                {
                    views.setViewVisibility(R.id.weatherNum1, View.GONE);
                }
                // The units image reuses the tens bitmap when both digits are equal: for 22 the
                // bitmap for 2 is drawn twice. When the tens view was skipped, bitmap is still
                // null and the units digit is looked up.
                if (bitmap == null || temperature / 10 != temperature % 10)
                {
                    bitmap = getDigitBitmap(temperature % 10);
                    if (bitmap == null)
                    {
                        bitmap = BitmapUtils2.tint(ResourceUtils.getBitmap(getWeatherNumRes(temperature % 10)), textColor);
                        DigitBitmap digitBitmap = new DigitBitmap();
                        digitBitmap.digit = temperature % 10;
                        digitBitmap.bitmap = bitmap;
                        synchronized (this)
                        {
                            digitBitmaps.add(digitBitmap);
                        }
                    }
                    views.setImageViewBitmap(R.id.weatherNum2, bitmap);
                }
                else
                    views.setImageViewBitmap(R.id.weatherNum2, bitmap);

                // Tinted on first use and reused on later draws, like the minus sign.
                if (celsiusBitmap == null)
                    celsiusBitmap = BitmapUtils2.tint(ResourceUtils.getBitmap(weatherCelsiusRes), textColor);
                views.setImageViewBitmap(R.id.weatherCelsius, celsiusBitmap);

                views.setTextViewText(R.id.city, weatherItem.city);
                // A warning with both a level and a text replaces the PM2.5 badge. Levels 1 to 4
                // pick the background; any other non-zero level keeps the layout's own background.
                if (weatherInfo.warningLevel != 0 && !StringUtils.isEmpty(weatherInfo.warningText))
                {
                    views.setViewVisibility(R.id.weatherPollution, View.GONE);
                    views.setViewVisibility(R.id.weatherwarning, View.VISIBLE);
                    switch (weatherInfo.warningLevel)
                    {
                        case 1 : {
                            views.setInt(R.id.weatherwarning, "setBackgroundResource", R.drawable.resident_notification_weather_warning_blue);
                            break;
                        }
                        case 2 : {
                            views.setInt(R.id.weatherwarning, "setBackgroundResource", R.drawable.resident_notification_weather_warning_yellow);
                            break;
                        }
                        case 3 : {
                            views.setInt(R.id.weatherwarning, "setBackgroundResource", R.drawable.resident_notification_weather_warning_orange);
                            break;
                        }
                        case 4 : {
                            views.setInt(R.id.weatherwarning, "setBackgroundResource", R.drawable.uifw_hollow_red_button_press);
                            break;
                        }
                        case 0 : {
                            break;
                        }
                    }

                    if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                        views.setViewPadding(R.id.weatherwarning, warningWordPadding, 0, warningWordPadding, 0);
                    views.setTextViewText(R.id.weatherwarning, weatherInfo.warningText);
                }
                else
                {
                    // PM2.5 badge: the quality text is matched by contains against six localized
                    // strings in a fixed order (good, normal, then warn0 to warn3), and the first
                    // match picks the background. The good and normal matches get the PM2.5 word
                    // as a prefix; the others show the quality text alone. No match sets neither
                    // text nor background.
                    PM25Data itemPMData = weatherInfo.pm25;
                    String normal = ResourceUtils.getString(R.string.notification_pm25_pollution_normal);
                    String good = ResourceUtils.getString(R.string.notification_pm25_pollution_good);
                    String villain = ResourceUtils.getString(R.string.notification_pm25_pollution_warn0);
                    String badvillain = ResourceUtils.getString(R.string.notification_pm25_pollution_warn1);
                    String baddervillain = ResourceUtils.getString(R.string.notification_pm25_pollution_warn2);
                    String worstvillain = ResourceUtils.getString(R.string.notification_pm25_pollution_warn3);
                    views.setViewVisibility(R.id.weatherPollution, View.VISIBLE);
                    views.setViewVisibility(R.id.weatherwarning, View.GONE);
                    if (itemPMData.aqi > 0)
                        String.valueOf(itemPMData.aqi);
                    if (itemPMData.quality != null)
                    {
                        if (itemPMData.quality.contains(good))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.resident_notification_weather_warning_green);
                            views.setTextViewText(R.id.weatherPollution, ResourceUtils.getString(R.string.notification_pm25_word) + itemPMData.quality);
                        }
                        else if (itemPMData.quality.contains(normal))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.resident_notification_weather_warning_yellow);
                            views.setTextViewText(R.id.weatherPollution, ResourceUtils.getString(R.string.notification_pm25_word) + itemPMData.quality);
                        }
                        else if (itemPMData.quality.contains(villain))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.resident_notification_weather_warning_orange);
                            views.setTextViewText(R.id.weatherPollution, itemPMData.quality);
                        }
                        else if (itemPMData.quality.contains(badvillain))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.uifw_hollow_red_button_press);
                            views.setTextViewText(R.id.weatherPollution, itemPMData.quality);
                        }
                        else if (itemPMData.quality.contains(baddervillain))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.resident_notification_weather_warning_deep_red);
                            views.setTextViewText(R.id.weatherPollution, itemPMData.quality);
                        }
                        else if (itemPMData.quality.contains(worstvillain))
                        {
                            views.setInt(R.id.weatherPollution, "setBackgroundResource", R.drawable.resident_notification_weather_warning_deep_red);
                            views.setTextViewText(R.id.weatherPollution, itemPMData.quality);
                        }
                        // Padding is applied whenever a quality text exists, matched or not.
                        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                            views.setViewPadding(R.id.weatherPollution, warningWordPadding, 0, warningWordPadding, 0);
                    }
                }
                // Same selection as in updateNotification, with one addition: when no list is held
                // and no word is chosen, hot words are requested, and onHotwordsLoaded redraws
                // once a non-empty list arrives.
                ArrayList<HotWordItem> hotwordList = HotwordManager.getInstance().getHotwords(12);
                if (hotwordList != null && hotwordList.size() > 0)
                {
                    long lastOpenTime = NotificationUtils.getLastHotwordTime(context);
                    if (hotwords == null || hotwordRefreshPending && (lastOpenTime == -1 || System.currentTimeMillis() - lastOpenTime > (hotwordIntervalMinutes - 1) * 60 * 1000))
                    {
                        hotwordRefreshPending = false;
                        if (lastOpenTime != -1 && System.currentTimeMillis() - lastOpenTime > (hotwordIntervalMinutes - 1) * 60 * 1000)
                        {
                            SharedPreferences noteSP = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
                            int hotwordIndex = noteSP.getInt("weatherHotwordIndex", 0);
                            hotwordIndex = (hotwordIndex + 1) % hotwordList.size();

                            try
                            {
                                SharedPreferences.Editor editor1 = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true).edit();
                                editor1.putInt("weatherHotwordIndex", hotwordIndex);
                                editor1.commit();
                            }
                            catch (Exception e)
                            {
                            }

                            NotificationUtils.setLastHotwordTime(context, System.currentTimeMillis());
                        }

                        try
                        {
                            hotwords = loadHotwords(hotwordList);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                else if (hotwords == null)
                    HotwordManager.getInstance().requestHotwords(12);
                // A failure while drawing the hot word is swallowed here, so the weather part and
                // the settings button are still set.
                if (hotwords != null)
                {
                    try
                    {
                        views.setViewVisibility(R.id.iconHotword, View.GONE);

                        if (hotwordImageUrls != null && !StringUtils.isEmpty(hotwordImageUrls[0]))
                        {
                            if (hotwordImages[0] == null)
                                hotwordImages[0] = loadNotificationImage(hotwordImageUrls[0], (byte) 0);
                            if (hotwordImages[0] != null)
                            {
                                views.setViewVisibility(R.id.iconHotword, View.VISIBLE);
                                views.setImageViewBitmap(R.id.iconHotword, hotwordImages[0]);
                            }
                        }
                        if (festivalImageUrls != null && !StringUtils.isEmpty(festivalImageUrls[0]))
                        {
                            if (festivalImages[0] == null)
                                festivalImages[0] = loadNotificationImage(festivalImageUrls[0], (byte) 1);
                            if (festivalImages[0] != null)
                                views.setImageViewBitmap(R.id.notificationBg, festivalImages[0]);
                        }
                        else
                        {
                            views.setImageViewBitmap(R.id.notificationBg, null);
                        }
                        views.setViewVisibility(R.id.iconSearch, View.VISIBLE);
                        views.setViewVisibility(R.id.iconSearchNoWord, View.GONE);
                        views.setTextViewText(R.id.weatherHotwordText, hotwords[0]);
                        // Same click wiring as in the error layout: button 103 on request code 0.
                        views.setOnClickPendingIntent(R.id.iconSearch, buildBroadcastIntent(this.context, 103, hotwords[0], hotwordUrls[0], hotType, 0,hotIndex,reportLog));
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    views.setInt(R.id.hotwordArea, "setBackgroundResource", R.drawable.resident_notification_hotword_bg);
                    views.setImageViewBitmap(R.id.iconSearchHotword, ResourceUtils.getBitmap(R.drawable.theme_titlebar_inputbox_icon_search_normal));
                    views.setViewVisibility(R.id.iconSearch, View.GONE);
                    views.setViewVisibility(R.id.iconSearchNoWord, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.iconSearchNoWord, buildBroadcastIntent(this.context, 100, null, null, -1, 2));
                }
                if (!GeneralPrefs.getInstance().isNotificationShowHot())
                    views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingIcon(textColor));
                else
                    views.setImageViewBitmap(R.id.settingIcon, NotificationUtils.getSettingHotIcon(textColor));

                views.setOnClickPendingIntent(R.id.iconSetting, buildBroadcastIntent(this.context, 101, null, null, -1, 4));
            }
            catch (Exception e)
            {
            }

            // Built and posted even if the view setup above threw, with the same flags, priority
            // and id as the error layout.
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                notification.priority = Notification.PRIORITY_MAX;

            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !NotificationUtils.isTimeShown())
            {
                notification.when = 0;
            }

            int count = prefs.getInt("conut", 0);
            count++;
            editor.putInt("conut", count);
            editor.commit();
            StatManager.notificationCount = String.valueOf(count);

            NotificationHelper.showNotification(notification, 83);
            NotificationUtils.onNotificationShown(context);
        }
    }

    /**
     * Fetches weather from WeatherManager and draws it. State 0 draws the live info. State 5 reads
     * the cached response file and draws it if it is under a day old, or draws the error layout
     * with code 0 if older. A missing file, state 2, any other state or any exception returns
     * false. True only means a draw was attempted, since the gates inside
     * updateWeatherNotification may still skip posting.
     */
    boolean refreshWeather (boolean resetRetry)
    {
        boolean success = false;
        try
        {
            int result = WeatherManager.getInstance().getWeatherState(true);
            if (result == 0)
            {
                updateWeatherNotification(WeatherManager.getInstance().getWeatherInfo(), resetRetry);
                success = true;
            }
            else if (result == 5)
            {
                // The cache file written elsewhere under this name; a null file gives false
                // without drawing anything.
                File file = HomeFileCache.getConfigFile("file_notification_weather.dat");
                if (file != null)
                {
                    long modifyTime = file.lastModified();
                    // Age in seconds since the file was last written: a file written two hours ago
                    // gives 7,200.
                    long delta = (long) Math.ceil((System.currentTimeMillis() - modifyTime) / 1000L);

                    // cached weather is only used while it is less than a day old
                    if (delta < 86400L)
                    {
                        ByteBuffer buffer = FileUtils.read(file);
                        try
                        {
                            // Decodes the file as a JCE response with UTF-8 strings. A decoding
                            // failure still passes through the finally block, which hands the
                            // buffer back to FileUtils, and then ends in the outer catch as false.
                            JceInputStream jis = new JceInputStream(buffer);
                            jis.setServerEncoding("UTF-8");
                            RspWeatherInfoEx rsp = new RspWeatherInfoEx();
                            rsp.readFrom(jis);

                            WeatherHomeMsgInfo weatherHomeMsgInfo = toHomeMsgInfo(rsp);
                            updateWeatherNotification(weatherHomeMsgInfo, resetRetry);
                            success = true;
                        }
                        finally
                        {
                            FileUtils.getInstance().releaseByteBuffer(buffer);
                        }
                    }
                    else
                        updateNotification((byte) 0, false);
                }
            }
            else if (result == 2)
            {
                success = false;
            }

        }
        catch (Exception e)
        {
            success = false;
        }

        return success;
    }

    /**
     * Requests weather only when the screen is on and no request is already running; a missing
     * power service or a failing query counts as screen off. screenOff records the off state so
     * the next screen-on or user-present broadcast calls this again.
     */
    void updateScreenState ()
    {
        boolean on = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
            try
            {
                on = pm.isScreenOn();
            }
            catch (Exception e)
            {
            }
        }

        if (on)
        {
            screenOff = false;

            if (!WeatherManager.getInstance().isRequesting())
            {
                WeatherManager.getInstance().requestWeather();
            }
        }
        else
        {
            screenOff = true;
        }
    }

    /**
     * A cache entry pairing one digit with its tinted image.
     */
    class DigitBitmap
    {
        public int digit;
        public Bitmap bitmap;
    }

    /**
     * Instance state: the digit image cache, the tinted sign and Celsius images, whether weather
     * still needs a retry when the network returns, and whether updateScreenState last saw the
     * screen off.
     */
    ArrayList<DigitBitmap> digitBitmaps;
    Bitmap negativeSignBitmap;
    Bitmap celsiusBitmap;
    boolean weatherRetryPending;
    boolean screenOff;

    @Override
    public void onHotwordsLoadFailed(int position) {
        if (closed)
            return;
    }

    /**
     * Linear search of the digit cache. It returns the first entry for the digit, or null when
     * none exists, and runs under the same lock as the adds in updateWeatherNotification.
     */
    synchronized Bitmap getDigitBitmap (int digit)
    {
        Bitmap bitmap = null;
        if (digitBitmaps != null)
        {
            for (int i = 0; i < digitBitmaps.size(); i++)
            {
                DigitBitmap digitBitmap = digitBitmaps.get(i);
                if (digitBitmap.digit == digit)
                    return digitBitmap.bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Handles every action registered in the constructor and routes it to the owner instance and
     * the static state.
     */
    class WeatherActionReceiver extends BroadcastReceiver
    {
        WeatherNotification owner;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Nothing is done until the browser engine is ready.
            if (!BrowserEngine.isReady()) {
                return ;
            }

            // Gate read from the multi-process settings file: the show flag (defaulting to the
            // opposite of isNotificationHiddenByDefault), an SDK of at least Ice Cream Sandwich,
            // and notification type 0.
            SharedPreferences preferences = MultiProcPrefs.getSharedPreferences(context, "mulit_process_public_settings", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE, true, true);
            if ((preferences.getBoolean("key_notification_show", !BrowserEngine.isNotificationHiddenByDefault())) && (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && preferences.getInt("key_notification_type", 0) == 0) {
                if (closed)
                    return;
                // Screen on or unlock starts the refresh timer by broadcast; if updateScreenState
                // last saw the screen off, it runs again to request weather.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
                {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.start");
                    AppContext.getAppContext().sendBroadcast(intent1);
                    if (owner.screenOff)
                        owner.updateScreenState();
                }
                else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                {
                    // Screen off stops the refresh timer by broadcast.
                    Intent intent1 = new Intent();
                    intent1.setAction("com.tencent.QQBrowser.action.residentnotification.weather.timer.stop");
                    AppContext.getAppContext().sendBroadcast(intent1);
                }
                else if ("com.tencent.QQBrowser.action.residentnotification.REFRESH".equals(intent.getAction()))
                {
                    // Refresh request: ask for weather again if the screen is on.
                    owner.updateScreenState();
                }
                else if ("com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORD".equals(intent.getAction()))
                {
                    // Hot-word refresh: the pending flag lets the next draw reload the word, but
                    // rotation still waits for the interval.
                    hotwordRefreshPending = true;
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                    {
                        @Override
                        public void doRun()
                        {
                            owner.refreshWeather(true);
                        }
                    });
                }
                else if ("com.tencent.QQBrowser.action.residentnotification.REFRESHHOTWORDTIME".equals(intent.getAction()))
                {
                    // Immediate rotation: backdating the last time by one interval makes the
                    // interval check pass, so the redraw moves to the next word at once.
                    hotwordRefreshPending = true;
                    NotificationUtils.setLastHotwordTime(context, System.currentTimeMillis() - hotwordIntervalMinutes * 60 * 1000);
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                    {
                        @Override
                        public void doRun()
                        {
                            owner.refreshWeather(true);
                        }
                    });
                }
                else if ("com.tencent.QQBrowser.action.residentnotification.close".equals(intent.getAction()))
                {
                    closeNotification();
                }
                else if ("com.tencent.QQBrowser.action.weather.REFRESH".equals(intent.getAction()))
                {
                    // Weather refresh: redraw from WeatherManager on the IO executor, since
                    // refreshWeather may read the cache file and write preferences.
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                    {
                        @Override
                        public void doRun()
                        {
                            owner.refreshWeather(true);
                        }
                    });
                }
                else if ("com.tencent.QQBrowser.action.weather.REFRESH.FAIL".equals(intent.getAction()))
                {
                }
                else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()))
                {
                    // Configuration change: drop the cached text color so the redraw picks it
                    // again.
                    NotificationUtils.resetTextColor();
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                    {
                        @Override
                        public void doRun()
                        {
                            owner.refreshWeather(true);
                        }
                    });
                }
                else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                {
                    // Connectivity change: renew both download permits. Then, on the IO executor
                    // and only with an active network, it retries pending weather and registers
                    // the hot-word token when both settings allow it. It also requests hot words
                    // if none are held and retries any missing image. An image already cached
                    // comes back at once and triggers a redraw here; otherwise the download
                    // callback redraws.
                    hotwordImageNeedsLoad = true;
                    festivalImageNeedsLoad = true;

                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                    {
                        @Override
                        public void doRun()
                        {
                            try
                            {
                                NetworkInfo networkInfo = getActiveNetworkInfo(owner.context);
                                if (networkInfo != null && owner.weatherRetryPending)
                                {
                                    owner.updateScreenState();
                                }

                                if (networkInfo != null)
                                {
                                    if (preferences.getBoolean("key_need_hotwords_token_feature", true))
                                    {
                                        if (preferences.getBoolean("key_notification_hotword_register", false))
                                        {
                                            HotwordTokenManager.getInstance().registerToken();
                                        }
                                    }

                                    ArrayList<HotWordItem> hotwordList = HotwordManager.getInstance().getHotwords(12);
                                    if (hotwordList == null)
                                        HotwordManager.getInstance().requestHotwords(12);

                                    if (hotwordImageUrls != null && !StringUtils.isEmpty(hotwordImageUrls[0]) && hotwordImages[0] == null)
                                    {
                                        hotwordImages[0] = owner.loadNotificationImage(hotwordImageUrls[0], (byte) 0);
                                        if (hotwordImages[0] != null)
                                            owner.refreshWeather(true);
                                    }

                                    if (festivalImageUrls != null && !StringUtils.isEmpty(festivalImageUrls[0]) && festivalImages[0] == null)
                                    {
                                        festivalImages[0] = owner.loadNotificationImage(festivalImageUrls[0], (byte) 1);
                                        if (festivalImages[0] != null)
                                            owner.refreshWeather(true);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                }
            }
        }
    }

}
