package com.tencent.mtt.widget.androidwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;
import com.tencent.mttkankan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home-screen widget of the manifest: once placed it shows the clock, asks the server for the
 * weather and the hot words, and shows them when its update broadcast comes.
 */
@RunWith(RobolectricTestRunner.class)
public class QBAppWidgetProviderBTest {
	static final List<String> HOT_WORDS = Arrays.asList("Spring festival trains", "Lantern riddles", "Weekend weather");
	WupStandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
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
		for (int i = 0; i < 100; i++) {
			if (i == 20) { // rendered without weather: its weather tap starts the browser, which fetches it
				widgets.getViewFor(id).findViewById(R.id.iconWeatherError).performClick();
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Robolectric.buildActivity(MainActivity.class, started).setup();
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			widget = widgets.getViewFor(id);
			if (text(widget, R.id.temperature).startsWith("23") && HOT_WORDS.contains(text(widget, R.id.widgethotword)))
				break;
		}
		assertEquals(new SimpleDateFormat("H:mm", Locale.ROOT).format(new Date()), text(widget, R.id.widgettime));
		assertTrue(text(widget, R.id.temperature).startsWith("23"));
		assertTrue("one of the server's hot words of the widget's type", HOT_WORDS.contains(text(widget, R.id.widgethotword)));
	}
}
