/*
 * QrCodeProxy.resultIntent chooses the target from the decoded text. An http address becomes a
 * VIEW intent for MainActivity, a WIFI string goes to NormalResultActivity with qrtype WIFI and a
 * password extra, and any other text is typed TEXT.
 */
package com.tencent.mtt.external.qrcode.inhost;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrCodeProxyTest {

	@Test
	public void aWebAddressOpensInTheBrowserAndOtherTextOnTheResultPage() {
		Context context = RuntimeEnvironment.getApplication();
		Intent web = QrCodeProxy.resultIntent(context, "http://a.example/");
		assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, web.getAction());

		Intent wifi = QrCodeProxy.resultIntent(context, "WIFI:T:WPA;S:home;P:secret;;");
		assertEquals(NormalResultActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals(QrcodeType.WIFI, wifi.getSerializableExtra("qrtype"));
		// The password extra holds the value of the P: field of the WIFI string, here "secret".
		assertEquals("secret", wifi.getCharSequenceExtra("password").toString());

		Intent text = QrCodeProxy.resultIntent(context, "just words");
		assertEquals(QrcodeType.TEXT, text.getSerializableExtra("qrtype"));
	}
}
