/*
 * Answers a launcher's inquiry broadcast by broadcasting an update action that carries the
 * frequent-visit shortcut intent, serialised with toUri(0). Other actions and null input are
 * ignored.
 */
package com.tencent.mtt.browser.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.shortcut.ShortcutManager;

public class FrequentVisitReceiver extends BroadcastReceiver {

    String inquiryAction = "com.tencent.qlauncher.action.ACTION_INQUIRY_QQBrowser_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            if (inquiryAction.equals(intent.getAction())) {
                Intent replyNewIntent = new Intent("com.tencent.qlauncher.action.ACTION_UPDATE_QQBrowser_SHORTCUT");
                replyNewIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ShortcutManager.getFrequentVisitIntent().toUri(0));
                // The reply goes out through the application context rather than the receiver's
                // context.
                AppContext.getAppContext().sendBroadcast(replyNewIntent);
            }

        }
    }
}
