/*
 * Builds three alert dialogs for update downloads. The first is a non-cancelable restart prompt.
 * The second is a progress dialog whose bar and percentage label setProgress updates. The third is
 * an install-ready prompt. In the restart and install prompts, any button click exits the app.
 */
package com.tencent.mtt.browser.update.dialog;

import android.view.View;

import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBProgressBar;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class DownloadDialog {

    /**
     * These three are set only by showDownloadProgress. Until then setProgress skips each one that
     * is still null, so calling it earlier does nothing.
     */
    AlertDialog dialog;
    QBTextView percentText;
    QBProgressBar progressView;

    /**
     * The prompt has no title and one button, and any click exits the app. Because it is not
     * cancelable, exiting is the only way out.
     */
    public void showRestartPrompt(){

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle((String)null);
        builder.setSubMessageRes(ResourceIds.Strings.restart_required_message);
        builder.addButton(ResourceIds.Strings.upgrade_dialog_cancel,1);
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserEngine2.getInstance().exitApp();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Example: n = 42 sets the bar to 42 and the label to "42%".
     */
    public void setProgress(int n) {
        if(progressView != null) progressView.setProgressValue(n);
        if(percentText != null) percentText.setText(n + "%");
    }

    /**
     * Returns with nothing shown and the fields unchanged when there is no activity. The caller's
     * listener handles the button. The label is added before the first setProgress call so it
     * shows the task's current progress right away.
     */
    public void showDownloadProgress(final DownloadTask2 dt,View.OnClickListener listener) {

        if(BrowserEngine2.getInstance().hasNoActivity()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setMessageRes(ResourceIds.Strings.download_dialog_message);

        builder.addButton(ResourceIds.Strings.download_dialog_button,1);
        builder.setOnClickListener(listener);
        dialog = builder.create();

        percentText = dialog.addTextView("");
        progressView = dialog.getProgressView();
        setProgress(dt.getProgress());
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Cancelability is left at the builder default, unlike the restart prompt. The dialog is kept
     * in a local only, so setProgress never touches it.
     */
    public void showInstallPrompt() {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessageRes(ResourceIds.Strings.install_ready_message);
        builder.setSubMessageRes(ResourceIds.Strings.install_ready_sub_message);
        builder.addButton(ResourceIds.Strings.upgrade_dialog_cancel,1);
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserEngine2.getInstance().exitApp();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
