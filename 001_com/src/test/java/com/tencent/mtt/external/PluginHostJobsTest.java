/*
 * Reaches the host side of plug-in parts the way the program does: a MainActivity boot, a service
 * started by an intent, a broadcast, or a widget intent. waitFor polls real time while it idles
 * the main looper, because plug-in loading and push handling finish off the test thread. The
 * market tests read the service's handlingPush and pendingTasks fields to check that each push
 * leaves the service free. The assistant test drives the speech recognizer and TTS through their
 * Robolectric shadows.
 */
package com.tencent.mtt.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import MTT.TipsMsg;
import MTT.TipsMsgData;
import MTT.UpdateMTTSoft;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketContentProvider;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.market.inhost.QQMarketService;
import com.tencent.mtt.external.yiya.inhost.YiyaAsistantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;

/** The host sides of the smaller plug-in parts, each reached from the start as the program reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PluginHostJobsTest {

	/**
	 * Checks done up to 600 times, idling and sleeping 50 ms between checks (about 30 s in all).
	 * It returns quietly on timeout, so the caller's assert reports the failure.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/**
	 * Returns the notification posted with id, or null if the shadow has none.
	 */
	static Notification shown(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getNotification(id);
	}

	@Test
	public void theMarketShowsAPushedUpdate() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The boot loads the market part.
		waitFor(() -> QQMarketManager.getInstance().getMarketInterface() != null);
		TipsMsg tips = new TipsMsg();
		tips.title = "Version 7.1";
		tips.content = "An update is ready";
		tips.url = "http://update.example/7.1";
		tips.extra = new TipsMsgData();
		// The UpdateMTTSoft body goes in tips.extra.data, and the whole tips message, serialized
		// by PushMessageParser.toBytes, goes in the intent's tips extra.
		tips.extra.data = PushMessageParser.toBytes(new UpdateMTTSoft());
		Intent push = new Intent("com.tencent.mttkankan.qqmarket.engine.pushcmd");
		push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		push.putExtra("tips", PushMessageParser.toBytes(tips));
		// resolveService checks that the manifest routes the push action to QQMarketService before
		// the service is built directly.
		assertEquals(QQMarketService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(push, 0).serviceInfo.name);
		QQMarketService service = Robolectric.buildService(QQMarketService.class, push).create().startCommand(0, 1).get();
		// Notification 2401 is awaited. Its title, text and tap target must carry the tips' title,
		// content and url.
		waitFor(() -> shown(2401) != null);
		Notification n = shown(2401);
		assertNotNull("the update is shown", n);
		assertEquals("Version 7.1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("An update is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("a tap opens the update's page", "http://update.example/7.1",
				Shadows.shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertTrue("the push is done", !service.handlingPush && service.pendingTasks == 0);
	}

	@Test
	public void aPushThatDoesNotParseLeavesTheMarketServiceFreeForTheNext() {
		// Three bytes that do not parse as tips. The free state is checked straight after
		// startCommand, with no wait.
		Intent push = new Intent("com.tencent.mttkankan.qqmarket.engine.pushcmd").putExtra("tips", new byte[] { 9, 9, 9 });
		QQMarketService service = Robolectric.buildService(QQMarketService.class, push).create().startCommand(0, 1).get();
		assertTrue(!service.handlingPush && service.pendingTasks == 0);
	}

	@Test
	public void aPushBeforeTheMarketIsLoadedLeavesTheMarketServiceFreeForTheNext() throws Exception {
		// A push that starts the process before any boot: the market part is not loaded yet.
		IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
		// The library file is deleted so the push finds no market loaded. The interface saved
		// above is restored in finally for later tests.
		QQMarketManager.getInstance().deleteLibFile();
		TipsMsg tips = new TipsMsg();
		tips.extra = new TipsMsgData();
		tips.extra.data = PushMessageParser.toBytes(new UpdateMTTSoft());
		Intent push = new Intent("com.tencent.mttkankan.qqmarket.engine.pushcmd").putExtra("tips", PushMessageParser.toBytes(tips));
		try {
			QQMarketService service = Robolectric.buildService(QQMarketService.class, push).create().startCommand(0, 1).get();
			waitFor(() -> !service.handlingPush);
			assertTrue(!service.handlingPush && service.pendingTasks == 0);
		} finally {
			QQMarketManager.getInstance().setMarketInterface(market);
		}
	}

	@Test
	public void theMarketCountsAppUseOnItsAlarm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The boot's market loader starts the usage count.
		Intent[] usage = new Intent[1];
		// Started services are drained one by one until one with the usage action turns up. The
		// one-element array carries it out of the lambda, which cannot assign a local.
		waitFor(() -> {
			Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			while (i != null && !"com.tencent.mttkankan.qqmarket.updateusage".equals(i.getAction())) {
				i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			return (usage[0] = i) != null;
		});
		assertNotNull("the boot starts the usage count", usage[0]);
		// now is taken before the service runs, so the trigger must be within 60,000 ms of now +
		// 7,200,000 ms (two hours).
		long now = System.currentTimeMillis();
		Robolectric.buildService(QQMarketService.class, usage[0]).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		waitFor(() -> Shadows.shadowOf(alarms).peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm next = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull("the next count is set 2 hours on", next);
		assertTrue(Math.abs(next.getTriggerAtMs() - now - 7200000L) < 60000L);
		assertEquals("com.tencent.mttkankan.qqmarket.updateusage",
				Shadows.shadowOf(next.operation).getSavedIntent().getAction());
		// One count is expected to leave 1 in extend_int on the provider row for the app's own
		// package.
		Cursor c = app.getContentResolver().query(QQMarketContentProvider.queryUri, new String[] { "extend_int" },
				"pkgname = ?", new String[] { app.getPackageName() }, null);
		assertTrue("the running app's use is counted", c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	/**
	 * The home-screen widget's voice button opens the assistant page; a request heard is read back
	 * and opened, switching voice broadcast off stops the reading, and the floating window's HIDE
	 * closes the page.
	 */
	@Test
	public void theWidgetsVoiceButtonOpensTheAssistant() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device's speech recognizer.
		ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		// Registering a service with RecognitionService's interface filter makes a speech
		// recognizer present on the device.
		pm.addServiceIfNotPresent(recognizer);
		pm.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent voice = new Intent("com.tencent.QQBrowser.action.WIDGET");
		voice.putExtra("KEY_PID", "widgetb");
		voice.putExtra("key_entrance", "key_entrance_widget_voice");
		voice.putExtra("yiya_from_where", 3);
		// The widget intent goes to the running MainActivity, which is expected to start the
		// assistant activity.
		main.newIntent(voice);
		ShadowLooper.idleMainLooper();
		Intent started = PluginJobsTest.nextStarted();
		assertNotNull("the voice button opens the assistant", started);
		assertEquals(YiyaAsistantActivity.class.getName(), started.getComponent().getClassName());
		YiyaAsistantActivity page = Robolectric.buildActivity(YiyaAsistantActivity.class, started).setup().get();
		assertNotNull("the assistant page shows", page.getContentView());
		assertTrue(PluginJobsTest.contains(page.getContentView(), app.getString(com.tencent.mttkankan.R.string.yiya_listening)));

		Bundle heard = new Bundle();
		ArrayList<String> words = new ArrayList<String>();
		words.add("http://weather.example/today");
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, words);
		// The latest recognizer shadow delivers one heard string, and the page is then expected to
		// show it and start a VIEW of it.
		Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		ShadowLooper.idleMainLooper();
		assertTrue(PluginJobsTest.contains(page.getContentView(), "http://weather.example/today"));
		Intent open = PluginJobsTest.nextStarted();
		assertEquals("http://weather.example/today", open.getDataString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// onInit is completed by hand with SUCCESS, and only then is the spoken text read.
		Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("the request is read back", "http://weather.example/today", Shadows.shadowOf(tts).getLastSpokenText());

		// commit writes the setting synchronously, before the CHANGE broadcast, so the receiver
		// finds broadcast switched off.
		app.getSharedPreferences("setting_store", Context.MODE_PRIVATE).edit().putBoolean("key_voice_broadcast", false).commit();
		app.sendBroadcast(new Intent("com.tencent.mtt.yiya.assistant.voice.CHANGE"));
		ShadowLooper.idleMainLooper();
		assertTrue("voice broadcast off stops the reading", Shadows.shadowOf(tts).isStopped());

		app.sendBroadcast(new Intent("com.tencent.mtt.floatwindow.HIDE"));
		ShadowLooper.idleMainLooper();
		assertTrue("HIDE closes the assistant", page.isFinishing());
	}
}
