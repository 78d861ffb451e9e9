/*
 * Drives a home-screen widget that shows the clock, date, today's weather, a rotating hot word in
 * a search bar, and scan, voice and search shortcuts. Widget ids live in a static set that is
 * mirrored into multi-process preferences so they can be restored after the process restarts.
 * System and app broadcasts reach either this provider's onReceive or a receiver it registers at
 * runtime, and both end in updateAllWidgets. That method posts renderWidgets to an IO thread,
 * which refreshes hot words when they are stale and builds one RemoteViews per id from
 * updateDateTime and updateWeather. Hot word arrivals come back through onHotWordsUpdated as a
 * broadcast that triggers another render.
 */
package com.tencent.mtt.widget.androidwidget;

import MTT.CityWeather2;
import MTT.PM25Data;
import MTT.RspWeatherInfoEx;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.taf.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.hotword.HotWordItem;
import com.tencent.mtt.browser.hotword.HotWordManager;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mttkankan.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The platform usually creates a new provider instance for each broadcast, so state that must
 * outlive one callback is kept in static fields and only showingError stays per instance.
 */
public class QBAppWidgetProviderB extends AppWidgetProvider implements HotWordManager.HotWordListener {

    /**
     * Registered on the application context, so it outlives any one provider instance; static so
     * later instances can unregister it before registering again.
     */
    static BroadcastReceiver receiver;
    /**
     * Sent by onHotWordsUpdated and handled in onReceive, where it forces a re-render of every
     * tracked widget.
     */
    final private String updateAction = "com.tencent.mtt.widget.b.update";
    /**
     * Set by showErrorState and cleared by showWeather; the connectivity branch of
     * WeatherEventReceiver reads it to decide whether to request weather again once a network
     * appears.
     */
    boolean showingError = false;
    /**
     * Boxed Integer widget ids; being copy-on-write, renders on IO threads can iterate it while
     * lifecycle callbacks add or remove ids.
     */
    static Set widgetIds = new CopyOnWriteArraySet();
    private boolean debugEnabled = false;
    /**
     * Starts at -1 so that now minus this value is huge and the first render passes the 30-minute
     * staleness check in renderWidgets.
     */
    private static long lastRefreshTime = -1;
    private static String hotWord;
    /**
     * Holds the non-null items copied from hotWordCache; refreshHotWords picks the displayed word
     * from it by index.
     */
    static ArrayList<HotWordItem> hotWordList = new ArrayList<HotWordItem>();
    /**
     * Last list fetched from HotWordManager; a null or empty value makes renderWidgets and
     * onEnabled request words and listen for them.
     */
    static ArrayList<HotWordItem> hotWordCache = null;
    /**
     * Read on connectivity changes to decide whether hot words still need to be requested.
     */
    public static boolean hasHotWords = false;
    /**
     * Lets refreshHotWords avoid showing the same word twice in a row when more than one word is
     * available.
     */
    private static int lastHotWordIndex = -1;

    /**
     * Handles the actions registered in onEnabled, onUpdate and the active branch of onReceive;
     * the BDTIPS.network action in that filter has no branch here, so it is received without
     * effect.
     */
    class WeatherEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;

            // TIME_TICK arrives each minute, which keeps the clock text current; -1 means no
            // forced error, so live weather is used.
            if (intent.getAction().equals("android.intent.action.TIME_TICK")
                    || intent.getAction().equals("android.intent.action.TIME_SET")) {
                try {
                    updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
                } catch (Exception ex) {
                }
            } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (isHotWordDisabled()) {
                    return;
                }
                // Runs on the IO pool because it queries connectivity and may start weather and
                // hot word requests.
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        NetworkInfo activeNetwork = getActiveNetwork(AppContext.getAppContext());
                        // Only re-requests weather when the widget is currently showing an error
                        // and no request is already in flight.
                        if ((activeNetwork != null) && showingError) {
                            if (!WeatherManager.getInstance().isRequesting())
                                WeatherManager.getInstance().requestWeather();
                        }
                        // Requests the same hot word type 11 used everywhere in this class, and
                        // only while no words are known and the manager has none cached.
                        if ((activeNetwork != null) && !hasHotWords && HotWordManager.getInstance().getHotWords(11) == null) {
                            HotWordManager.getInstance().requestHotWords(11);
                        }
                    }
                });
            } else if (intent.getAction().equals("com.tencent.QQBrowser.action.weather.REFRESH")) {
                try {
                    updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
                } catch (Exception ex) {
                }
            } else if (intent.getAction().equals("com.tencent.QQBrowser.action.weather.REFRESH.FAIL")) {
                try {
                    updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
                } catch (Exception ex) {
                }
            }
        }
    }

    // Debug-only walk over the tracked widget ids.
    private void countWidgetIds() {
        if (debugEnabled) {
            int count = widgetIds.size();
            Iterator iter = widgetIds.iterator();
            while (iter.hasNext()) {
                int value = (Integer) iter.next();
            }
        }
    }

    /**
     * Builds the tap action for the weather area, opening the URL that showWeather last stored in
     * the residentNotification preferences, or the default when none is stored yet.
     */
    private PendingIntent createWeatherIntent(Context context) {
        String url = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_MULTI_PROCESS, false, true).getString("url", "http://weather.example/index?ch=003401");
        PendingIntent pendingIntentWeather = null;
        try {
            Intent weatherIntent = new Intent();
            weatherIntent.setAction("com.tencent.QQBrowser.action.VIEW");
            weatherIntent.setData(Uri.parse(url));
            weatherIntent.setPackage("com.tencent.mttkankan");
            weatherIntent.putExtra("internal_back", true);

            weatherIntent.putExtra("KEY_PID", "widgetb");
            weatherIntent.putExtra("key_entrance", "key_entrance_widget_weather");
            weatherIntent.putExtra("fromWhere", (byte) 120);
            weatherIntent.putExtra("login_type", 28);
            weatherIntent.putExtra("PosID", "6");
            weatherIntent.putExtra("ChannelID", "widget");
            // Request code 1 is shared with the search intent, but the two intents differ in
            // action, so the system keeps them as separate PendingIntents; FLAG_UPDATE_CURRENT
            // refreshes their extras on each render.
            pendingIntentWeather = PendingIntent.getActivity(context, 1, weatherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {

        }
        return pendingIntentWeather;
    }

    /**
     * Opens the voice entry; it shares request code 0 with the scan intent and is kept apart from
     * it by its different action.
     */
    private PendingIntent createVoiceIntent(Context context) {
        PendingIntent pendingIntentVoice = null;
        try {
            Intent voiceIntent = new Intent();
            voiceIntent.setAction("com.tencent.QQBrowser.action.WIDGET");
            voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            voiceIntent.putExtra("KEY_PID", "widgetb");
            voiceIntent.setPackage("com.tencent.mttkankan");
            voiceIntent.putExtra("yiya_from_where", 3);
            voiceIntent.putExtra("key_entrance", "key_entrance_widget_voice");
            voiceIntent.putExtra("login_type", 28);
            voiceIntent.putExtra("PosID", "5");
            voiceIntent.putExtra("ChannelID", "widget");
            pendingIntentVoice = PendingIntent.getActivity(context, 0, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {

        }
        return pendingIntentVoice;
    }

    private PendingIntent createScanIntent(Context context) {
        PendingIntent pendingIntentScan = null;
        try {
            Intent scanIntent = new Intent();
            scanIntent.setAction("com.tencent.mtt.zxing.SCAN");
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scanIntent.putExtra("KEY_PID", "widgetb");
            scanIntent.setPackage("com.tencent.mttkankan");
            scanIntent.putExtra("key_entrance", "key_entrance_widget_zxing");
            scanIntent.putExtra("login_type", 28);
            scanIntent.putExtra("PosID", "4");
            scanIntent.putExtra("ChannelID", "widget");
            pendingIntentScan = PendingIntent.getActivity(context, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {

        }
        return pendingIntentScan;
    }

    /**
     * Each render calls this again, and FLAG_UPDATE_CURRENT replaces the "key" extra, so a tap
     * always carries the hot word shown at that render, which may be null.
     */
    private PendingIntent createSearchIntent(Context context, String hotword) {
        PendingIntent pendingIntentSearch = null;
        try {
            Intent searchContactsIntent = new Intent();
            searchContactsIntent.setAction("com.tencent.QQBrowser.action.SEARCHINPUT");
            searchContactsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchContactsIntent.putExtra("KEY_PID", "widgetb");
            searchContactsIntent.setPackage("com.tencent.mttkankan");
            searchContactsIntent.putExtra("key_entrance", "key_entrance_widget_search");
            searchContactsIntent.putExtra("fromWhere", (byte) 0x79);
            searchContactsIntent.putExtra("login_type", 28);
            searchContactsIntent.putExtra("PosID", "1");
            searchContactsIntent.putExtra("ChannelID", "widget");

            searchContactsIntent.putExtra("key", hotword);
            pendingIntentSearch = PendingIntent.getActivity(context, 1, searchContactsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ex) {

        }
        return pendingIntentSearch;
    }

    /**
     * Starts the tips activity 100 ms later on the main looper; called only from onEnabled when
     * sendHotRequest was set.
     */
    private void sendBdTipsDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent tipsIntent = new Intent("com.tencent.mttkankan.action.BDTIPS");
                tipsIntent.putExtra("block_type", 4);
                tipsIntent.setPackage("com.tencent.mttkankan");
                AppContext.getAppContext().startActivity(tipsIntent);
            }
        }, 100L);
    }

    /**
     * Removes the deleted ids, then rewrites the stored list. Clearing first matters: with ids {5,
     * 9, 12} and 9 deleted, Count becomes 2 with IntValue_0=5 and IntValue_1=12, and the clear
     * drops the stale IntValue_2.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        StatManager.getInstance().userBehaviorStatistics("AWNW102");

        for (int i : appWidgetIds) {
            // The int is autoboxed to Integer, matching the elements added in onUpdate.
            widgetIds.remove(i);
        }

        countWidgetIds();

        super.onDeleted(context, appWidgetIds);

        int[] allIds = new int[widgetIds.size()];
        int index = 0;
        Iterator iter = widgetIds.iterator();
        while (iter.hasNext()) {
            int value = (Integer) iter.next();
            allIds[index] = value;
            index++;
        }

        clearWidgetPrefs(context);
        saveWidgetIds(context, allIds);
    }

    /**
     * Copies the pm25, weather and url references from a decoded cache record; a null argument
     * throws inside the try and yields null, which showWeather renders as error state 1.
     */
    public WeatherHomeMsgInfo toHomeMsgInfo(RspWeatherInfoEx weatherInfoEx) {
        WeatherHomeMsgInfo result = null;
        try {
            result = new WeatherHomeMsgInfo();
            result.pm25 = weatherInfoEx.pm25;
            result.weather = weatherInfoEx.weather;
            result.url = weatherInfoEx.url;
        } catch (Exception exp) {
            result = null;
        }

        return result;
    }

    /**
     * Codes 0 to 16 map to matching drawables; any other code, including negatives, keeps the icon
     * for code 0.
     */
    private int getWeatherIconRes(int code) {
        int icon = R.drawable.weather_icon_0;

        switch (code) {
            case 0:
                icon = R.drawable.weather_icon_0;
                break;
            case 1:
                icon = R.drawable.weather_icon_1;
                break;
            case 2:
                icon = R.drawable.weather_icon_2;
                break;
            case 3:
                icon = R.drawable.weather_icon_3;
                break;
            case 4:
                icon = R.drawable.weather_icon_4;
                break;
            case 5:
                icon = R.drawable.weather_icon_5;
                break;
            case 6:
                icon = R.drawable.weather_icon_6;
                break;
            case 7:
                icon = R.drawable.weather_icon_7;
                break;
            case 8:
                icon = R.drawable.weather_icon_8;
                break;
            case 9:
                icon = R.drawable.weather_icon_9;
                break;
            case 10:
                icon = R.drawable.weather_icon_10;
                break;
            case 11:
                icon = R.drawable.weather_icon_11;
                break;
            case 12:
                icon = R.drawable.weather_icon_12;
                break;
            case 13:
                icon = R.drawable.weather_icon_13;
                break;
            case 14:
                icon = R.drawable.weather_icon_14;
                break;
            case 15:
                icon = R.drawable.weather_icon_15;
                break;
            case 16:
                icon = R.drawable.weather_icon_16;
                break;

        }

        return icon;
    }

    /**
     * Shows the first day of the first city in weatherInfo; a null info or an empty city or day
     * list falls back to error state 1. Any exception thrown here reaches updateWeather's catch.
     */
    public void showWeather(WeatherHomeMsgInfo weatherInfo, RemoteViews rv, boolean isUpdate) {
        if (weatherInfo == null) {
            showErrorState((byte) 1, rv);
            return;
        }

        Context context = AppContext.getAppContext();
        // Saved first so that createWeatherIntent, for this and later renders, opens this
        // response's URL.
        SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "residentNotification", Context.MODE_MULTI_PROCESS, false, true).edit();
        editor.putString("url", weatherInfo.url);
        editor.commit();

        WeatherInfo2 todayInfo = null;
        if (weatherInfo.weather.cityWeathers != null && (weatherInfo.weather.cityWeathers.size() > 0)) {
            CityWeather2 tmpInfo = weatherInfo.weather.cityWeathers.get(0);
            if (tmpInfo.weatherInfos != null && (tmpInfo.weatherInfos.size() > 0)) {
                todayInfo = tmpInfo.weatherInfos.get(0);
            }
        }

        if (todayInfo == null) {
            showErrorState((byte) 1, rv);
            return;
        }

        // Only an update clears the error flag; renderWidgets always passes true through
        // updateWeather.
        if (isUpdate)
            showingError = false;

        rv.setViewVisibility(R.id.iconWeather, View.VISIBLE);
        rv.setViewVisibility(R.id.iconWeatherError, View.GONE);

        int weatherId = todayInfo.weatherCode;
        // Clamps codes above the drawable range, so a code of 23 shows icon 0.
        if (weatherId > 16)
            weatherId = 0;
        rv.setImageViewResource(R.id.weatherIcon, getWeatherIconRes(weatherId));

        rv.setTextViewText(R.id.temperature, "" + todayInfo.temperature + "\u00B0" + "  ");
        rv.setTextViewText(R.id.city, todayInfo.cityName);
        rv.setTextViewText(R.id.weatherText, todayInfo.weatherDesc);

        PM25Data pm25 = weatherInfo.pm25;
        String strNormal = ResourceUtils.getString(R.string.notification_pm25_pollution_normal);
        String strGood = ResourceUtils.getString(R.string.notification_pm25_pollution_good);
        String strWarn1 = ResourceUtils.getString(R.string.notification_pm25_pollution_warn0);
        String strWarn2 = ResourceUtils.getString(R.string.notification_pm25_pollution_warn1);
        String strWarn3 = ResourceUtils.getString(R.string.notification_pm25_pollution_warn2);
        String strWarn4 = ResourceUtils.getString(R.string.notification_pm25_pollution_warn3);

        rv.setViewVisibility(R.id.weatherPollution, View.VISIBLE);
        // A missing PM2.5 value or one of 0 or less hides the line. The good and normal
        // descriptions get a prefix word and the four warning levels show the description alone; a
        // description matching none of them leaves the layout's own text in the visible view.
        if (pm25 != null && pm25.value > 0) {
            if (pm25.desc.contains(strGood)) {
                rv.setTextViewText(R.id.weatherPollution,
                        ResourceUtils.getString(R.string.notification_pm25_word) + pm25.desc);
            } else if (pm25.desc.contains(strNormal)) {
                rv.setTextViewText(R.id.weatherPollution,
                        ResourceUtils.getString(R.string.notification_pm25_word) + pm25.desc);
            } else if (pm25.desc.contains(strWarn1)) {
                rv.setTextViewText(R.id.weatherPollution, pm25.desc);
            } else if (pm25.desc.contains(strWarn2)) {
                rv.setTextViewText(R.id.weatherPollution, pm25.desc);
            } else if (pm25.desc.contains(strWarn3)) {
                rv.setTextViewText(R.id.weatherPollution, pm25.desc);
            } else if (pm25.desc.contains(strWarn4)) {
                rv.setTextViewText(R.id.weatherPollution, pm25.desc);
            }
        } else {
            rv.setViewVisibility(R.id.weatherPollution, View.GONE);
        }

        rv.setOnClickPendingIntent(R.id.iconWeather, createWeatherIntent(context));
    }

    /**
     * A lost network overrides the given code with 2. Codes 0, 1 and 2 pick the locating,
     * location-failed and no-network texts, and anything else the generic location error; tapping
     * the error area opens the weather page as well.
     */
    public void showErrorState(byte errCode, RemoteViews rv) {
        byte err = errCode;
        if (!Apn.isNetworkConnected()) {
            err = 2;
        }

        showingError = true;
        rv.setViewVisibility(R.id.iconWeather, View.GONE);
        rv.setViewVisibility(R.id.iconWeatherError, View.VISIBLE);

        Context context = AppContext.getAppContext();
        switch (err) {
            case 0:
                rv.setTextViewText(R.id.weatherErrorText, ResourceUtils
                        .getString(R.string.notification_locating));
                break;
            case 1:
                rv.setTextViewText(R.id.weatherErrorText, ResourceUtils
                        .getString(R.string.notification_error_location_fail));
                break;
            case 2:
                rv.setTextViewText(R.id.weatherErrorText, ResourceUtils
                        .getString(R.string.notification_error_no_network));
                break;
            default:
                rv.setTextViewText(R.id.weatherErrorText, ResourceUtils
                        .getString(R.string.notification_error_location));
                break;
        }

        rv.setOnClickPendingIntent(R.id.iconWeatherError, createWeatherIntent(context));
    }

    /**
     * Returns null when the context or connectivity service is missing or the lookup throws;
     * callers read null as having no active network.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        if (context == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                return cm.getActiveNetworkInfo();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Fetches type 11 words, copies the non-null ones into hotWordList and picks one at random
     * into hotWord. lastRefreshTime is set only after a pick is attempted, so an empty result
     * leaves it unchanged and the refresh is retried at the next render.
     */
    private void refreshHotWords() {
        hotWordCache = HotWordManager.getInstance().getHotWords(11);
        if (hotWordCache == null || hotWordCache.size() <= 0)
            return;
        Iterator<HotWordItem> it = hotWordCache.iterator();

        HotWordItem tm = null;
        try {
            hotWordList.clear();
        } catch (Exception e) {

        }
        while (it.hasNext()) {
            HotWordItem item = it.next();
            if (item == null) {
                // Null entries are dropped from hotWordCache itself as well as being left out of
                // hotWordList.
                it.remove();
            } else {
                try {
                    hotWordList.add(item);
                } catch (Exception e) {
                    // A failed add stops the refresh before a word is picked or the time is
                    // recorded.
                    return;
                }
            }
        }

        if (hotWordList.size() <= 0)
            return;

        try {
            // Pick a different word than last time when there is more than one
            int randomIdx = new Random().nextInt(hotWordList.size());
            // Redraws while the draw equals the previous index: with 3 words and last index 1, a
            // draw of 1 is repeated until it gives 0 or 2. With a single word the guard lets index
            // 0 repeat.
            while (hotWordList.size() > 1 && lastHotWordIndex == randomIdx) {
                randomIdx = new Random().nextInt(hotWordList.size());
            }

            lastHotWordIndex = randomIdx;
            tm = hotWordList.get(lastHotWordIndex);

            if (tm != null) {
                hotWord = tm.word;
            }
        } catch (Exception e) {

        }
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Runs on the IO pool via updateAllWidgets. It refreshes stale hot words, ensures this
     * instance listens for new words when none are cached, then pushes a freshly built RemoteViews
     * to every id in widgetIds.
     */
    @SuppressWarnings("unchecked")
    void renderWidgets(Context context, AppWidgetManager appWidgetManager, Set widgetIds,
                      byte weatherState) {

        Iterator iter = widgetIds.iterator();

        if (debugEnabled)
            Toast.makeText(context, "widget size=" + widgetIds.size(), Toast.LENGTH_LONG).show();
        // 1800000 ms is 30 minutes; a missing word or an older refresh triggers a new pick.
        if (hotWord == null || ((System.currentTimeMillis()) - lastRefreshTime) >= 1800000L) {
            refreshHotWords();
        }

        if (hotWordCache == null || hotWordCache.size() == 0) {
            hasHotWords = false;
            if (!isHotWordDisabled()) {
                HotWordManager.getInstance().requestHotWords(11);
            }

            // Removes earlier provider instances from the listener list before adding this one, so
            // onHotWordsUpdated reaches the manager through at most one instance of this class.
            // The copy-on-write list allows removing while iterating.
            CopyOnWriteArrayList<HotWordManager.HotWordListener> listeners = HotWordManager.getInstance().getListeners();
            if (listeners != null) {
                Iterator<HotWordManager.HotWordListener> it = listeners.iterator();
                while (it.hasNext()) {
                    HotWordManager.HotWordListener listener = it.next();
                    if (listener instanceof QBAppWidgetProviderB) {
                        listeners.remove(listener);
                    }
                }
            }

            HotWordManager.getInstance().addListener(this);

            if (!Apn.isNetworkConnected()) {
            }
        } else {
            hasHotWords = true;
        }


        while (iter.hasNext()) {
            RemoteViews rv = null;
            int appWidgetId = 0;
            try {
                appWidgetId = (Integer) iter.next();
            } catch (Exception e) {
                // A failed read of the next id stops rendering all remaining widgets.
                return;
            }

            // SDK versions from 11 up use the main layout, and older ones use the alternate
            // layout.
            if (DeviceUtils.getSdkVersion() >= 11) {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_androidwidget_b);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.widget_androidwidget_b_23);
            }

            // An empty or missing hot word shows the default search prompt instead.
            if (StringUtils.isEmpty(hotWord)) {
                rv.setTextViewText(R.id.widgethotword, ResourceUtils
                        .getString(R.string.widget_text_search));
            } else {
                rv.setTextViewText(R.id.widgethotword, hotWord);
            }

            updateDateTime(rv);
            // weatherState of -1 selects live or cached weather; any other value shows that error
            // state directly.
            updateWeather(true, rv, weatherState);

            rv.setOnClickPendingIntent(R.id.qbSearchWidget, createSearchIntent(context, hotWord));
            rv.setOnClickPendingIntent(R.id.iconZxingNormal, createScanIntent(context));
            rv.setOnClickPendingIntent(R.id.iconVoiceNormal, createVoiceIntent(context));
            rv.setImageViewBitmap(R.id.iconSearchNormal, ResourceUtils.getBitmap(R.drawable.qb_widget_search));

            try {
                appWidgetManager.updateAppWidget(appWidgetId, rv);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the clock, date and weekday texts. Calendar.MONTH is zero-based, hence the +1, and
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, each mapped to its own character.
     */
    private void updateDateTime(RemoteViews updateViews) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone(c.getTimeZone().getID()));

        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String strWeekDay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        if ("1".equals(strWeekDay)) {
            strWeekDay = "\u5929";
        } else if ("2".equals(strWeekDay)) {
            strWeekDay = "\u4e00";
        } else if ("3".equals(strWeekDay)) {
            strWeekDay = "\u4e8c";
        } else if ("4".equals(strWeekDay)) {
            strWeekDay = "\u4e09";
        } else if ("5".equals(strWeekDay)) {
            strWeekDay = "\u56db";
        } else if ("6".equals(strWeekDay)) {
            strWeekDay = "\u4e94";
        } else if ("7".equals(strWeekDay)) {
            strWeekDay = "\u516d";
        }

        String curHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String curMinute = String.valueOf(c.get(Calendar.MINUTE));

        // Pads only the minute: 9 hours and 5 minutes become "9:05", and the hour keeps a single
        // digit.
        if (curMinute != null && curMinute.length() == 1) {
            curMinute = "0" + curMinute;
        }

        String time = curHour + ":" + curMinute;

        updateViews.setTextViewText(R.id.widgettime, time);
        updateViews.setTextViewText(R.id.widgetdate, month + ("\u6708") + day + ("\u65e5"));
        updateViews.setTextViewText(R.id.widgetweek, "\u661f\u671f" + strWeekDay);

    }

    /**
     * Returns false and shows the given error when errType is not -1. Otherwise state 0 renders
     * the manager's current info, and state 5 decodes the cached response file when it is recent;
     * every other state, and any exception, ends in error state 1.
     */
    private boolean updateWeather(boolean isUpdate, RemoteViews rv, byte errType) {
        boolean valid = false;

        if (errType != -1) {
            showErrorState(errType, rv);

            return valid;
        }

        try {
            int ret = WeatherManager.getInstance().checkWeatherState(true);
            if (ret == 0) {
                showWeather(WeatherManager.getInstance().getWeatherInfo(), rv, isUpdate);
                valid = true;

            } else if (ret == 5) {

                File cacheFile = HomeFileCache.getConfigDirFile("file_notification_weather.dat");

                if (cacheFile != null) {
                    long bt = cacheFile.lastModified();

                    // Converts the file age from milliseconds to seconds; a file modified 3 hours
                    // ago gives 10800, below the 86400-second day limit, so it is used.
                    long time = (long) Math.ceil((System.currentTimeMillis() - bt) / 1000L);
                    if (time < 60 * 60 * 24) {
                        ByteBuffer data = FileUtils.read(cacheFile);
                        try {
                            // Decodes the Jce-encoded cached response with UTF-8 strings into
                            // RspWeatherInfoEx before it is converted for showWeather.
                            JceInputStream ip = new JceInputStream(data);
                            ip.setServerEncoding("UTF-8");

                            RspWeatherInfoEx info = new RspWeatherInfoEx();
                            info.readFrom(ip);

                            showWeather(toHomeMsgInfo(info), rv, isUpdate);
                        } finally {
                            // Releases the buffer after decoding and rendering, even if decoding fails.
                            FileUtils.getInstance().releaseByteBuffer(data);
                        }
                        // Reached only when decoding and rendering did not throw; showWeather may
                        // already have drawn its own error state, and this keeps the final check
                        // from drawing another.
                        valid = true;
                    }
                }
            }

        } catch (Exception e) {

        }

        if (!valid)
            showErrorState((byte) 1, rv);

        return valid;
    }

    /**
     * Copies the arguments into finals for the anonymous task and posts the render to the IO pool,
     * so callers return at once and their try blocks only cover the posting.
     */
    void updateAllWidgets(Context context, AppWidgetManager appWidgetManager, Set widgetIds,
                          byte weatherState) {

        final Context fContext = context;
        final AppWidgetManager fAppWidgetManager = appWidgetManager;
        final Set fWidgetIds = widgetIds;
        final byte fWeatherState = weatherState;

        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                renderWidgets(fContext, fAppWidgetManager, fWidgetIds, fWeatherState);
            }
        });

    }

    /**
     * Stores Count plus one IntValue_i key per id; keys past the new count are not removed here,
     * which is why every caller runs clearWidgetPrefs first.
     */
    public void saveWidgetIds(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "x5widgetb"
                , Context.MODE_MULTI_PROCESS, false, true).edit();

        editor.putInt("Count", appWidgetIds.length);

        for (int i = 0; i < appWidgetIds.length; i++) {
            editor.putInt("IntValue_" + i, appWidgetIds[i]);
        }

        editor.commit();
    }

    /**
     * Reads back the layout written by saveWidgetIds; a missing Count gives an empty array, and a
     * missing IntValue_i key yields i itself.
     */
    public int[] loadWidgetIds(Context context) {
        SharedPreferences prefs = MultiProcPrefs.getSharedPreferences(context, "x5widgetb"
                , Context.MODE_MULTI_PROCESS, false, true);
        int count = prefs.getInt("Count", 0);
        int[] appWidgetIds = new int[count];

        for (int i = 0; i < count; i++) {
            appWidgetIds[i] = prefs.getInt("IntValue_" + i, i);
        }

        return appWidgetIds;
    }



    public void clearWidgetPrefs(Context context) {
        SharedPreferences.Editor editor = MultiProcPrefs.getSharedPreferences(context, "x5widgetb"
                , Context.MODE_MULTI_PROCESS, false, true).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Runs when the last widget of this provider is removed; nulling the receiver makes the next
     * enable create a new one.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        if (receiver != null) {
            try {
                AppContext.getAppContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }

            receiver = null;
        }
    }

    /**
     * Unregisters any earlier receiver before registering, so repeated enables do not leave two
     * registrations. TIME_TICK is only delivered to receivers registered at runtime, which is why
     * a receiver is registered here.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        if (receiver != null) {
            try {
                AppContext.getAppContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        } else {
            receiver = new WeatherEventReceiver();
        }

        StatManager.getInstance().userBehaviorStatistics("AWNW103");
        StatManager.getInstance().userBehaviorStatistics("AWNW105");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH");
        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH.FAIL");
        intentFilter.addAction("com.tencent.mttkankan.action.BDTIPS.network");
        try {
            AppContext.getAppContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {

        }

        // Set only when no words are cached and isHotWordDisabled returns true; it then makes the
        // method start the tips activity.
        boolean sendHotRequest = false;
        hotWordCache = HotWordManager.getInstance().getHotWords(11);
        if (hotWordCache == null || hotWordCache.size() == 0) {
            hasHotWords = false;
            if (isHotWordDisabled()) {
                sendHotRequest = true;
            } else {
                HotWordManager.getInstance().requestHotWords(11);
            }

            CopyOnWriteArrayList<HotWordManager.HotWordListener> listeners = HotWordManager.getInstance().getListeners();
            if (listeners != null) {
                Iterator<HotWordManager.HotWordListener> it = listeners.iterator();
                while (it.hasNext()) {
                    HotWordManager.HotWordListener listener = it.next();
                    if (listener instanceof QBAppWidgetProviderB) {
                        listeners.remove(listener);
                    }
                }
            }

            HotWordManager.getInstance().addListener(this);
        } else {
            hasHotWords = true;
        }

        if (sendHotRequest) {

            sendBdTipsDelayed();
        }
    }

    /**
     * Re-registers the receiver like onEnabled, but here a registration failure is not caught and
     * escapes onUpdate before the ids are saved.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (receiver != null) {
            try {
                AppContext.getAppContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        } else {
            receiver = new WeatherEventReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH");
        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH.FAIL");
        intentFilter.addAction("com.tencent.mttkankan.action.BDTIPS.network");
        AppContext.getAppContext().registerReceiver(receiver, intentFilter);

        // The set ignores ids it already holds, so repeated updates for the same widget do not
        // duplicate entries.
        for (int id : appWidgetIds) {
            widgetIds.add(id);
        }

        countWidgetIds();

        int[] allIds = new int[widgetIds.size()];
        int index = 0;
        Iterator iter = widgetIds.iterator();
        while (iter.hasNext()) {
            int value = (Integer) iter.next();
            allIds[index] = value;
            index++;
        }

        // Clears before saving so a shrunken id list leaves no stale keys, as in onDeleted.
        clearWidgetPrefs(context);
        saveWidgetIds(context, allIds);

        try {
            updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
        } catch (Exception ex) {

        }
    }

    /**
     * Handles this app's own actions and then passes every intent to the base class, which
     * dispatches the standard widget callbacks such as onUpdate.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        ThreadUtils.setIsMainProcess(false);
        ActivityUtils.checkIntent(intent);

        if ((intent != null)) {
            String action = intent.getAction();
            if (updateAction.equals(action)) {
                // An empty static set, as in a fresh process, is refilled from the saved
                // preferences before rendering.
                if (widgetIds.size() == 0) {
                    try {
                        int[] oldIds = loadWidgetIds(context);
                        for (int i = 0; i < oldIds.length; i++) {
                            widgetIds.add(oldIds[i]);
                        }
                    } catch (Exception e) {

                    }
                }

                try {
                    updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
                } catch (Exception e) {

                }
            } else if ("com.tencent.mtt.widget.hotword_refresh".equals(action)) {
                if (widgetIds.size() == 0) {
                    try {
                        int[] oldIds = loadWidgetIds(context);
                        for (int i = 0; i < oldIds.length; i++) {
                            widgetIds.add(oldIds[i]);
                        }
                    } catch (Exception e) {

                    }
                }

                // Backdates the last refresh by 40 minutes, past the 30-minute limit, so the
                // render picks a new hot word.
                lastRefreshTime = (System.currentTimeMillis()) - 2400000L;
                try {
                    updateAllWidgets(context, AppWidgetManager.getInstance(context), widgetIds, (byte) -1);
                } catch (Exception e) {

                }
            } else if ("com.tencent.mtt.widget.active".equals(action)) {

                // Restoring ids, re-registering the receiver and rendering all happen on the IO
                // pool for this action.
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        if (widgetIds.size() == 0) {
                            try {
                                int[] oldIds = loadWidgetIds(AppContext.getAppContext());
                                for (int i = 0; i < oldIds.length; i++) {
                                    widgetIds.add(oldIds[i]);
                                }
                            } catch (Exception e) {

                            }
                        }

                        if (receiver != null) {
                            try {
                                AppContext.getAppContext().unregisterReceiver(receiver);
                            } catch (Exception e) {

                            }
                        } else {
                            receiver = new WeatherEventReceiver();
                        }

                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("android.intent.action.TIME_TICK");
                        intentFilter.addAction("android.intent.action.TIME_SET");
                        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH");
                        intentFilter.addAction("com.tencent.QQBrowser.action.weather.REFRESH.FAIL");
                        intentFilter.addAction("com.tencent.mttkankan.action.BDTIPS.network");
                        try {
                            AppContext.getAppContext().registerReceiver(receiver, intentFilter);
                        } catch (Exception e) {

                        }

                        updateAllWidgets(AppContext.getAppContext(), AppWidgetManager.getInstance(AppContext.getAppContext()), widgetIds, (byte) -1);
                    }
                });

            }

            super.onReceive(context, intent);
        }
    }

    /**
     * Returns false in this class, so the hot word request branches run and the tips path in
     * onEnabled is not taken.
     */
    boolean isHotWordDisabled() {
        return false;
    }

    @Override
    public void onHotWordsFailed(int type) {
    }

    /**
     * Broadcasts updateAction, which onReceive turns into a full re-render; with no word shown
     * yet, hotWord is null and that render picks from the new list.
     */
    @Override
    public void onHotWordsUpdated(int type) {
        Intent intent = new Intent(updateAction);
        AppContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Delegates to the base implementation unchanged.
     */
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }
}
