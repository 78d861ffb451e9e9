package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** Links in the safety texts. */
public class SafetyLinkSpan {
	/** Opens the safety report address (host and path, no scheme) in this browser. */
	public static class Link extends ClickableSpan {
		final String url;
		final int level;

		public Link(String url, int level) {
			this.url = url;
			this.level = level;
		}

		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			String address = url.startsWith("http") ? url : "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (RuntimeException e) {
			}
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);
			// Risky pages get the warning red.
			if (level > 0) {
				tp.setColor(0xFFE53935);
			}
		}
	}
}
