package com.tencent.mtt.browser.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;

/**
 * Hands a phone number or mail address found in a page to the system apps: dialer, messages,
 * mail and contacts.
 */
public class IntentActionHelper {
	private static IntentActionHelper sInstance;

	public static synchronized IntentActionHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IntentActionHelper();
		}
		return sInstance;
	}

	public void dialNumber(String number) {
		start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))), number);
	}

	public void sendSms(String number) {
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))), number);
	}

	public void sendEmail(String address) {
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)), address);
	}

	public void addPhoneContact(String number) {
		start(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
				.putExtra(ContactsContract.Intents.Insert.PHONE, number), number);
	}

	public void addEmailContact(String address) {
		start(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
				.putExtra(ContactsContract.Intents.Insert.EMAIL, address), address);
	}

	/** Starts the intent unless the value is empty; a missing app is ignored. */
	void start(Intent intent, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		Context context = AppContext.getContext();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
