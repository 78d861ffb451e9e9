/*
 * Places QBAppWidgetProviderB's widget through Robolectric's shadow AppWidgetManager, with the
 * browser's WUP server pointed at a local WupStandInServer. The tests poll the rendered view until
 * the server's weather and hot word show. Each wait runs up to 600 rounds of 50 ms, about 30
 * seconds, idling the main looper each round so that work the provider posts lands. Taps go
 * through the widget's click intents, which the tests resolve or hand to an activity they build.
 */
package com.tencent.mtt.widget.androidwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;
import com.tencent.mtt.search.SearchActivity;
import com.tencent.mtt.search.panel.SearchPanel;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mttkankan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home-screen widget of the manifest: once placed it shows the clock, asks the server for the
 * weather and the hot words, and shows them when its update broadcast comes; its buttons start the
 * browser's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class QBAppWidgetProviderBTest {
	/**
	 * Any one of these counts as the widget's hot word; the tests never ask which.
	 */
	static final List<String> HOT_WORDS = Arrays.asList("Spring festival trains", "Lantern riddles", "Weekend weather");
	WupStandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		// the provider renders on an IO thread; as on a device's home screen, each update then
		// shows a whole new view instead of being applied piece by piece to the one being tapped
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setAlwaysRecreateViewsDuringUpdate(true);
	}

	@After
	public void tearDown() {
		WupServerManager.setServerConfig("");
		server.stop();
	}

	static String text(View widget, int id) {
		return String.valueOf(((TextView) widget.findViewById(id)).getText());
	}

	@Test
	public void placedWidgetShowsClockWeatherAndHotWord() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(QBAppWidgetProviderB.class, R.layout.widget_androidwidget_b);
		View widget = null;
		// The clock is read before the wait and again after it, so a minute that turns over during
		// up to 30 seconds of polling does not fail the test.
		String before = new SimpleDateFormat("H:mm", Locale.ROOT).format(new Date());
		for (int i = 0; i < 600; i++) {
			if (i == 20) { // rendered without weather: its weather tap starts the browser, which fetches it
				widgets.getViewFor(id).findViewById(R.id.iconWeatherError).performClick();
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Robolectric.buildActivity(MainActivity.class, started).setup();
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			widget = widgets.getViewFor(id);
			// Stops waiting once the temperature begins with 23 and the hot-word view holds one of
			// HOT_WORDS; after 600 rounds the asserts below run on whatever is shown.
			if (text(widget, R.id.temperature).startsWith("23") && HOT_WORDS.contains(text(widget, R.id.widgethotword)))
				break;
		}
		String shown = text(widget, R.id.widgettime);
		assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("H:mm", Locale.ROOT).format(new Date())));
		assertTrue(text(widget, R.id.temperature).startsWith("23"));
		assertTrue("one of the server's hot words of the widget's type", HOT_WORDS.contains(text(widget, R.id.widgethotword)));
	}

	/** Places the widget with the browser running, and waits for the server's weather and hot word in it. */
	static int placeWithWeather(ShadowAppWidgetManager widgets) throws Exception {
		int id = widgets.createWidget(QBAppWidgetProviderB.class, R.layout.widget_androidwidget_b);
		// Reads the view anew each round, since with views recreated on each update an older view
		// would never change.
		for (int i = 0; i < 600 && !(text(widgets.getViewFor(id), R.id.temperature).startsWith("23")
				&& HOT_WORDS.contains(text(widgets.getViewFor(id), R.id.widgethotword))); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return id;
	}

	/** Taps a view of the widget: the activity its PendingIntent starts. */
	static Intent tap(View widget, int viewId) {
		// Empties the queue of started activities first, so the intent returned is the one this
		// click started, or null if it started none.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		widget.findViewById(viewId).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static boolean holds(View v, Class<?> type) {
		// Depth-first search of the view tree: true as soon as v or any descendant is an instance
		// of type.
		if (type.isInstance(v))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (holds(((ViewGroup) v).getChildAt(i), type))
				return true;
		return false;
	}

	static String resolved(Intent intent) {
		// Resolves the intent as a plain start would, taking only activities that accept the
		// default category, and returns the chosen activity's class name.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}

	@Test
	public void theWidgetsWeatherOpensTheWeatherPageOfItsCity() throws Exception {
		// The browser is set up before the widget is placed, so its fetch supplies the weather
		// that placeWithWeather waits for.
		ActivityController<MainActivity> browser = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = placeWithWeather(widgets);
		Intent weather = tap(widgets.getViewFor(id), R.id.iconWeather);
		assertEquals(MainActivity.class.getName(), resolved(weather));
		// The tapped intent reaches the running browser through newIntent, and the test expects
		// its current window to open the city's weather address.
		browser.newIntent(weather);
		ShadowLooper.idleMainLooper();
		assertEquals("http://weather.example/city/Beijing", TabWindowManager.getInstance().getCurrentWindow().getUrl());
	}

	@Test
	public void theWidgetsSearchBoxOpensTheBrowsersSearch() throws Exception {
		ActivityController<MainActivity> browser = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = placeWithWeather(widgets);
		// the hot word sits in the search box, whose tap it takes
		Intent search = tap(widgets.getViewFor(id), R.id.qbSearchWidget);
		assertEquals("com.tencent.QQBrowser.action.SEARCHINPUT", search.getAction());
		// Builds the search screen from the widget's intent; it should finish itself and leave the
		// already running browser showing a SearchPanel.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, search).setup();
		ShadowLooper.idleMainLooper();
		assertTrue("the search screen hands over to the browser", screen.get().isFinishing());
		assertTrue("the browser shows its search panel", holds(browser.get().getWindow().getDecorView(), SearchPanel.class));
	}

	@Test
	public void theWidgetsScanButtonOpensTheScanner() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(QBAppWidgetProviderB.class, R.layout.widget_androidwidget_b);
		// Waits only for the date text: this test needs the rendered widget, not the server's
		// weather, before tapping scan.
		for (int i = 0; i < 600 && text(widgets.getViewFor(id), R.id.widgetdate).isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Intent scan = tap(widgets.getViewFor(id), R.id.iconZxingNormal);
		assertEquals(CaptureActivity.class.getName(), resolved(scan));
		assertFalse("the scanner is up", Robolectric.buildActivity(CaptureActivity.class, scan).setup().get().isFinishing());
	}
}
