/*
 * Shows a dialog with a guide image and settings and cancel buttons, and reports the user's choice
 * through GuideResultListener. The settings choice opens the system settings at the security
 * fragment. showInstallGuide records a stat action, builds the dialog and keeps it in the static
 * field so the click handler can dismiss it. versionSupported is computed once when the class
 * loads.
 */
package com.tencent.mtt.browser.flowctrl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.download.dialog.DownloadDialogManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

public class NonMarketInstallGuide {
    public static boolean versionSupported;

    public static interface GuideResultListener {
        void onResult(boolean agreeGuide);
    }

    static {
        // True only on SDK versions above 15, evaluated once when the class is first loaded.
        versionSupported = DeviceUtils.getSdkVersion() > 15;
    }

    public static void showInstallGuide(Context context, final GuideResultListener listener) {
        DialogBuilder builder;

        StatManager.getInstance().reportAction(DownloadDialogManager.STAT_ARNX50);

        builder = new DialogBuilder();
        builder.setMessage(ResourceUtils.getString(R.string.download_miui_non_market_all_guid));
        dialog = builder.setPositiveButton(ResourceUtils.getString(R.string.menu_setting), 1)
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), 3).create(context);
        QBImageView imageView = new QBImageView(context);
        imageView.setUseMaskForNightMode(true);
        // With auto-dismiss off, the buttons leave the dialog open unless the click handler
        // dismisses it; the settings path does not dismiss it.
        dialog.setAutoDismiss(false);

        dialog.setTitleTextColor(ResourceUtils.getColor(R.color.theme_miui_guid_dialog_title_text));
        dialog.setTitleTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t2));
        dialog.setContentPadding(ResourceUtils.getDimensionPixelSize(R.dimen.dp_24), ResourceUtils.getDimensionPixelSize(R.dimen.dp_24),
                 ResourceUtils.getDimensionPixelSize(R.dimen.dp_24), ResourceUtils.getDimensionPixelSize(R.dimen.dp_24));
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgParams);
        imageView.setImageNormalIds(R.drawable.miui_install_non_market_app_guid);
        dialog.setCustomView(imageView);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code's own comments mark 100 as the settings button and 101 as the cancel
                // button; any other id does nothing.
                switch (v.getId()) {
                // 设置按钮
                case 100:
                    // The listener is told true before the settings screen is launched; listener
                    // is called without a null check, so it must be non-null.
                    listener.onResult(true);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings"));
                    // This extra asks the settings activity to open the SecuritySettings fragment
                    // directly.
                    intent.putExtra(":android:show_fragment",
                            "com.android.settings.SecuritySettings");
                    try {
                        // The activity is started from the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is added. A failed launch is ignored, after the
                        // listener has already been told true.
                        AppContext.getAppContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                   break;
                // 取消按钮
                case 101:
                    // Cancel dismisses the dialog first, then reports false.
                    dialog.dismiss();
                    listener.onResult(false);
                    break;
                default:
                    break;
                }

            }

        });
        dialog.show();
    }

    /**
     * Each showInstallGuide call overwrites this field, so it holds the most recently created
     * dialog.
     */
    public static AlertDialog dialog = null;
}
