/*
 * Reacts to share events by driving the progress dialog and notifications inherited from
 * ShareNotifier. startShare picks one of three paths from the current ShareData: refuse it with a
 * toast, launch it directly, or take the controller's lock and open a progress dialog. Later
 * callbacks move that dialog's progress, close it, or post completed and failed notifications. For
 * sent or received files they also push a one-item list through ShareListManager into
 * FileListManager. The dialog reference, the last request time and the data source live in the
 * base class, so every path here reads or clears that shared state.
 */
package com.tencent.mtt.browser.share.export.notify;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.browser.share.ShareItem;
import com.tencent.mtt.browser.share.export.core.ShareController;
import com.tencent.mtt.browser.share.export.core.ShareHistory;
import com.tencent.mtt.browser.share.export.core.ShareLauncher;
import com.tencent.mtt.browser.share.export.core.ShareListManager;
import com.tencent.mtt.external.res.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于Notification和Dialog的交互，更新Dialog和Notify中进度和结果。
 * 
 */
public class ShareActionHandler extends ShareNotifier {

   public ShareActionHandler(ShareDataSource dataSource) {
      super(dataSource);
   }

   @Override
   public void onConnectError(int connectReadyState) {
      Toast.makeText(AppContext.getContext(), "连接错误:" + connectReadyState,
            Toast.LENGTH_SHORT).show();

   }

   @Override
   public void onShareStateChanged(int eventType, int target, ShareEvent.Info param) {
      // STARTED resets the bar to 0. COMPLETED closes the dialog and posts type 5, which shows the
      // shareTargetType5 text. FAILED always marks the dialog with -1 and posts a notification
      // only when code is 0. Any other event moves the bar only for targets 1 to 99, so 0 and 100
      // are ignored.
      if (eventType == ShareEvent.STARTED) {
         updateProgress(0, param.name);
      } else if (eventType == ShareEvent.COMPLETED) {
         // 提示分享完成
         dismissDialog();
         Bundle bundle = new Bundle();
         bundle.putString("title", param.name);
         bundle.putInt("type", 5);
         bundle.putInt("nfid", NotificationHelper.DEFAULT_ID);
         
         showCompletedNotification(bundle);
      } else if (eventType == ShareEvent.FAILED) {
         // 失败，提示重试
         if (param.code == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", param.name);
            bundle.putInt("type", 0);
            bundle.putInt("nfid", NotificationHelper.DEFAULT_ID);

            // delay is true, so the aborted text is shown and the notification is cancelled after
            // 2000 ms.
            showStatusNotification(bundle, true);
         }
         updateProgress(-1, param.name);
     }
     else if (target > 0 && target < 100) {
         updateProgress(target, param.name);
     }
   }
   
   public void startShare(int target) {
      final ShareData shareData = ShareController.getInstance().getShareData();

      // This is checked first, so type 5 or target 10 is refused even when another branch would
      // match.
      if (shareData.getShareType() == 5
            || shareData.getTarget() == 10) {

         Toast.makeText(AppContext.getContext(),
               ResourceUtils.getString(StringRes.shareNotSupported), Toast.LENGTH_SHORT).show();
      } 
      else if (shareData.getShareType() == 0
            || shareData.getShareType() == 3) {
         // Types 0 and 3 skip the dialog: the stale reference is dropped, the data launched and
         // the share finished at once.
         ShareController.getInstance().getShareNotifier().clearDialog();
         ShareLauncher.launch(shareData);
         ShareController.getInstance().finishShare();
      } else if (ShareController.getInstance().tryAcquire(this)) {
         // 重置显示
         ShareController.getInstance().getShareNotifier().clearDialog();

         // Reached only after tryAcquire succeeds; with no current window, no dialog or listener
         // is set.
         QbActivityBase activity = FunctionWindowManager.getInstance()
                 .getCurrent();
         if (null != activity) {
            showShareDialog(activity, shareData);
            // The dialog must exist before this call and the listener call, because both do
            // nothing while shareDialog is null.
            updateProgress(0, null);

            setDialogListener(new ShareDialog.ShareDialogListener() {

               public void onConfirm() {
               }

               public void onCancel() {
                     // Cancel drops the reference without closing, so later progress updates no
                     // longer reach that dialog.
                     ShareController.getInstance().getShareNotifier().clearDialog();
               }

               public void onRetry() {
                    // Retry closes the dialog but keeps the reference.
                    ShareController.getInstance().getShareNotifier().dismissDialog();
               }
            });
         }
      }
   }

   @Override
   public void onShareAction(int eventType, ShareEvent.Info param) {
      // Type 0 matches no special case in showCompletedNotification, so the default target text is
      // used.
      if (eventType == ShareEvent.PEER_FINISHED) {
         // 提示分享完成
        dismissDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", param.name);
        bundle.putInt("type", 0);
        bundle.putInt("nfid", NotificationHelper.DEFAULT_ID);
        
        showCompletedNotification(bundle);
      } else if (eventType == ShareEvent.PEER_SENT) {
         List<ShareItem> shareList = new ArrayList<ShareItem>();
         ShareItem item = new ShareItem("PC", param.name, param.path);
         item.type = 0;

         shareList.add(item);

         // FileListManager gets the list as read back from ShareListManager, not the local one.
         ShareListManager.getInstance().setList(shareList);
         List<ShareItem> list = ShareListManager.getInstance().getList();

         FileListManager.getInstance().setFileList(list);
      }
   }

   @Override
   public void onShareRequested(int eventType, ShareEvent.Info param,
         int shareType, int nid) {
      //double click filter
      long currentClickTime = System.currentTimeMillis();
      // Example: requests at 1000 and 1500 ms differ by 500, so the second REQUESTED is dropped
      // and lastClickTime stays 1000. A third at 2100 differs by 1100 and passes. Other event
      // types, and zero or negative differences, always pass.
      long actualTimeDifference = currentClickTime - lastClickTime;
      if (0 < actualTimeDifference && actualTimeDifference < 1000 && eventType == ShareEvent.REQUESTED) {
         return;
      }
      lastClickTime = currentClickTime;
      
      //show progress notification
      showProgressNotification(param.name, eventType, shareType, nid);
      //save to share history
      if (eventType == ShareEvent.RECEIVED) {
         
           List<ShareItem> shareList = new ArrayList<ShareItem>();

           // The path is the share directory plus the name; the item is registered before the
           // controller is reset and the name recorded in history.
           ShareItem item = new ShareItem("PC", param.name, ShareFileUtils.getShareDir()
                 + "/" + (param.name));
           item.type = 5;
           shareList.add(item);

           ShareListManager.getInstance().setList(shareList);
           List<ShareItem> list = ShareListManager.getInstance().getList();

           FileListManager.getInstance().setFileList(list);

           ShareController.getInstance().reset();
           ShareHistory.add(param.name, true);
      }
   }

   @Override
   public void onShareSuccess(Object data) {
      // This goes through the controller's notifier with "ok", so a completed notification is
      // posted, titled from data when it is a ShareData.
      ShareController.getInstance().getShareNotifier().onShareResult("ok", data);
   }

   public void onShareFinished(boolean success) {
      //更新状态
      ShareController.getInstance().setShareData(null);
      // The share data is cleared before the dialog's share is cancelled. The toast gets the
      // failure suffix only when success is false.
      onDialogCancel();

      String alert = AppContext.getContext().getString(StringRes.shareFinished);
      if (!success) {
         alert += "，" + AppContext.getContext().getString(StringRes.shareFinishedFailed);
      }
      Toast.makeText(AppContext.getContext(), alert, Toast.LENGTH_SHORT).show();
   }

   @Override
   public boolean isReady() {
      if (dataSource.getCount() == 0) {
         //没有要分享的数据
         super.showErrorDialog(StringRes.shareNoData);
         return false;
      }
      return true;
   }

   /**
    * Shown only when a window is current. A click first dismisses the dialog; button id 100 then
    * passes data to onShareSuccess, and id 101 does nothing more.
    */
   public void showConfirmDialog(final Object data) {
      final QbActivityBase natvie = FunctionWindowManager.getInstance().getCurrent();
      if (null != natvie) {
         final AlertDialog dialog = new AlertDialog(natvie, null,
               ResourceUtils.getString(StringRes.dialogConfirm),
               1,
               ResourceUtils.getString(StringRes.dialogCancel),
               3, null,0,AlertDialog.ButtonStyle.DEFAULT,true,(byte)101,-1);
         dialog.setMessage(ResourceUtils.getString(StringRes.shareConfirmMessage));
         dialog.setOnButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               dialog.dismiss();
               if (v.getId() == 100) {
                  onShareSuccess(data);
               } else if (v.getId() == 101) {
                  //取消
                  return;
               }
            }
         });
         dialog.show();
      }
   }

   public void showBusyToast() {
      Toast.makeText(AppContext.getContext(),
            AppContext.getContext().getString(StringRes.shareBusy), Toast.LENGTH_SHORT)
            .show();
   }

   public void onReset() {
   }
}
