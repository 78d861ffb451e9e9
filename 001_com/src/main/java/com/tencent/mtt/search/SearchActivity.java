/*
 * Search entry point that either hands each incoming intent to FunctionWindowManager or, when the
 * browser state is negative, builds a SearchPanel as its own content view. The mode is chosen once
 * in onCreate and kept in legacyLaunch, so onNewIntent sends later intents down the same path. On
 * the panel path it may broadcast a hot-word refresh, and it triggers a login when today's date
 * string differs from the stored last-login date.
 */
package com.tencent.mtt.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.search.panel.SearchPanel;

/**
 * Either forwards the intent to FunctionWindowManager, or hosts a search panel itself and finishes
 * when that panel is dismissed.
 */
public class SearchActivity extends QbActivityBase implements SearchPanel.DismissListener
{	    
	SearchPanel searchView = null;
	/**
	 * Set only in onCreate; onNewIntent reads it to keep later intents on the path chosen at
	 * creation.
	 */
	boolean legacyLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs on the launch intent before super.onCreate; onNewIntent applies the same check to
		// each later intent.
		ActivityUtils.checkIntent(getIntent());
		super.onCreate(savedInstanceState);

		if (BrowserConfig.getBrowserState() >= 0)
			FunctionWindowManager.openFromIntent(this, getIntent());
		else
		{
			// show the search view in this activity
			legacyLaunch = true;

			DeviceUtils.initActivity(this);
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		ActivityUtils.checkIntent(intent);
		
		if (legacyLaunch)
			handleIntent(intent);
		else
			FunctionWindowManager.openFromIntent(this, intent);
	}

	private void handleIntent(Intent intent) {
		String recogName = intent.getStringExtra("search_recog_name");

		// Each call builds a new panel, including calls from onNewIntent, and setContentView below
		// swaps it in.
		searchView = new SearchPanel(this, 1, recogName);
		searchView.intent = intent;
		try {
			boolean hotwordClicked = false;
			String pid = null;
			String entranceId = null;
			Bundle bundle = intent == null ? null : intent.getExtras();
			pid = bundle == null ? null : bundle.getString("KEY_PID");
			// Both extras must match, case-insensitively, for the broadcast to go out; e.g.
			// KEY_PID "WidgetB" with key_entrance "key_entrance_widget_search" sends it.
			if (pid != null && pid.equalsIgnoreCase("widgetb")) {
				entranceId = (bundle == null ? null : bundle.getString("key_entrance"));
				if (entranceId != null && entranceId.equalsIgnoreCase("key_entrance_widget_search")) {
					hotwordClicked = true;
				}
			}
			
			if (hotwordClicked) {
				Intent api = new Intent("com.tencent.mtt.widget.hotword_refresh");
				AppContext.getContext().sendBroadcast(api);
			}
		} catch (Exception e) {}
		
		setContentView(searchView);
		// The listener is this activity, so dismissing the panel reaches onDismiss and finishes
		// the activity.
		searchView.setDismissListener(this);
		searchView.show(false);

		AppSettings appsetting = AppSettings.getInstance();
		String strToday = ActivityUtils.getTodayString();
		String strLastDay = appsetting.getString("key_last_login_date", "");
		// An empty today string also takes the login path; when the stored date equals today,
		// login is skipped and only the shortcut stat may be recorded.
		if (TextUtils.isEmpty(strToday) || strToday.equalsIgnoreCase(strLastDay) == false)
		{
			// The local service is set on the proxy before doLogin is called on the same instance.
			QBServiceProxy.getInstance(this).setLoacalService(new WupBinder());
			QBServiceProxy.getInstance(this).doLogin((byte) 0x21);
		} 
		else 
		{
			try 
			{
				if (intent != null && intent.hasExtra("shortcut_type"))
					StatManager.getInstance().statKey("H70");
			} 
			catch (Exception e) 
			{
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDismiss()
	{
		finish();
	}
}
