/*
 * Calls PayManager.pay three times, each from a fresh plain Activity, and records each callback as
 * a string so the order of outcomes can be checked in one assertion. Config uses a plain
 * Application, so MainActivity's boot never runs, and setUp points AppContext at that application.
 * Between calls, the only change is the account saved through the AccountManager singleton.
 */
package com.tencent.mtt.browser.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Paying needs a signed-in account and an offer; with both, the payment service (not rebuilt)
 * answers unpaid, which the caller hears as a failure with the service's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayManagerTest {
	/**
	 * Holds one entry per callback in arrival order; three calls are expected to give exactly
	 * three entries.
	 */
	private final ArrayList<String> heard = new ArrayList<String>();
	private final PayCallback callback = new PayCallback() {
		@Override
		public void onSuccess() {
			heard.add("paid");
		}

		@Override
		public void onFailure(int code) {
			heard.add("failed " + code);
		}

		@Override
		public void onLoginRequired() {
			heard.add("login");
		}
	};

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The first idle runs posts delayed up to one second of looper time, and the second drains
	 * whatever those posts queued in turn.
	 */
	private void pay(PayRequestInfo info) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new PayManager().pay(a, null, info, callback);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loginThenOfferThenUnpaid() {
		// No account has been saved yet, so even with an offer the caller hears that a login is
		// required.
		pay(new PayRequestInfo("offer-1", "10"));
		AccountInfo qq = new AccountInfo();
		qq.qq = "10001";
		qq.skey = "skey-1";
		AccountManager.getInstance().saveAccount(qq);
		// With an account saved but no offer id, the payment fails with code -101 before reaching
		// the payment service.
		pay(new PayRequestInfo(null, "10"));
		// With both an account and an offer, the request reaches the payment service, whose
		// PAYRESULT_ERROR answer comes back as a failure with that code.
		pay(new PayRequestInfo("offer-1", "10"));
		assertEquals("[login, failed -101, failed " + APMidasResponse.PAYRESULT_ERROR + "]", heard.toString());
	}
}
