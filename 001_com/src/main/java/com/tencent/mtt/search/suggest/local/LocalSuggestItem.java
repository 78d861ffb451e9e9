package com.tencent.mtt.search.suggest.local;

import android.content.Intent;

/** A match on this device (an installed app): its label and the intent that opens it. */
public class LocalSuggestItem {
	public String title;
	public Intent intent;

	public LocalSuggestItem(String title, Intent intent) {
		this.title = title;
		this.intent = intent;
	}
}
