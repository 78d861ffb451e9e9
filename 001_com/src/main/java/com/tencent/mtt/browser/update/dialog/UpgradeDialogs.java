/*
 * Shows confirmation dialogs for upgrading and for installing a downloaded package, one at a time.
 * The dialog field tracks the last one shown. showConfirmDialog builds nothing when there is no
 * current activity or while that dialog is still showing. The restart dialog records statistics
 * and, by button id, installs the package or dismisses, exiting the app afterwards when asked.
 */
package com.tencent.mtt.browser.update.dialog;

import android.graphics.Color;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.external.ResourceIds;

public class UpgradeDialogs {
  /**
   * The last dialog created; a new one replaces it only once it is no longer showing.
   */
  AlertDialog dialog = null;

    void dismissDialog() {
        if(dialog != null) dialog.dismiss();
    }

    public void showUpgradeDialog(View.OnClickListener listener) {
        showConfirmDialog(listener, ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_title),
                ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_message),
                ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_confirm),
                ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_cancel));
    }



    /**
     * Auto-dismiss is off, so the click listener must dismiss the dialog itself. The dialog is
     * also not cancelable and always carries the red warning text.
     */
    void showConfirmDialog(View.OnClickListener listener, String title, String content,
                                  String button1,String button2) {


        if( FunctionWindowManager.getInstance().getCurrentActivity() == null ) return ;

        // A call while the held dialog is showing is ignored entirely, including its listener and
        // texts.
        if(dialog == null || !dialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder();

            builder.setMessage(content);
            builder.setAutoDismiss(false);
            builder.setTitle(title);
            builder.setPositiveButton(button1);
            builder.setNegativeButton(button2);
            builder.setOnClickListener(listener);

            dialog = builder.create();
            dialog.setWarningText(ResourceUtils.getString(ResourceIds.Strings.upgrade_dialog_warning), Color.RED, ResourceUtils.getDimension(ResourceIds.Dimens.upgrade_warning_text_size));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * STAT_KEY_24 is recorded on every call, even when showConfirmDialog then skips building the
     * dialog.
     */
    public void showRestartDialog(final String filePath,String title,String message,final boolean exitAfter) {

        StatManager.getInstance().recordStat(UpgradeManager.STAT_KEY_24);

        showConfirmDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 100 installs the file at filePath and leaves the dialog open unless the app
                // exits. Id 101 dismisses the dialog. Any other id does nothing. Both handled
                // branches exit the app afterwards when exitAfter is true.
                if(v.getId() == 100) {
                    StatManager.getInstance().recordStat(UpgradeManager.STAT_KEY_22);

                    DownloadStarter.installApk(filePath);
                    if(exitAfter) {
                        BrowserEngine2.getInstance().exitApp();
                    }
                }
                else if(v.getId() == 101) {
                    StatManager.getInstance().recordStat(UpgradeManager.STAT_KEY_23);

                    dismissDialog();
                    if(exitAfter) {
                        BrowserEngine2.getInstance().exitApp();
                    }
                }
            }
        },title,message,
                ResourceUtils.getString(ResourceIds.Strings.restart_dialog_confirm),
                ResourceUtils.getString(ResourceIds.Strings.dialog_later));
    }
}
