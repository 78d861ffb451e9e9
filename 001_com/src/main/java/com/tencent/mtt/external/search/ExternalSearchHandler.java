package com.tencent.mtt.external.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.search.SearchActivity;

/** A search asked for from outside (qb://search…): the search screen opens with the address. */
public class ExternalSearchHandler {
	public static void handle(String url) {
		Context ctx = AppContext.getContext();
		Intent intent = new Intent(ctx, SearchActivity.class);
		if (url != null) {
			intent.setData(Uri.parse(url));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
