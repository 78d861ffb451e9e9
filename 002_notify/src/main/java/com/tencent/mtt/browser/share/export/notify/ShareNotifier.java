package com.tencent.mtt.browser.share.export.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.common.imagecache.ImageCache;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.external.res.ResIds;
import com.tencent.mtt.external.res.StringRes;

/**
 * 负责分享进度显示，操作Notify和Dialog对象
 * 
 */
public abstract class ShareNotifier implements  ShareCallback {

   /**
    * Subclasses read its item count before a share may start.
    */
   protected ShareDataSource dataSource = null;

   /** Time of the last share request, used to filter repeated requests */
   protected long lastClickTime = 0;

   public ShareNotifier(ShareDataSource dataSource) {
      this.dataSource = dataSource;
   }

   /**
    * 弹出等待分享对话框
    */
   ShareDialog shareDialog;

   /**
    * pro is forwarded unchanged; callers here pass 0 to start, 1 to 99 for progress and -1 for
    * failure.
    */
   public void updateProgress(int pro, String title) {
      if (null != shareDialog) {
         shareDialog.updateProgress(pro, title);
      }
   }

   public void showShareDialog(Activity activity, com.tencent.mtt.browser.share.ShareData shareData) {
      shareDialog = new ShareDialog(activity, shareData);
      shareDialog.show();
   }

   public void setDialogListener(ShareDialog.ShareDialogListener listener) {
      if (null != shareDialog) {
         shareDialog.setListener(listener);
      }
   }

   public void dismissDialog() {
      if (null != shareDialog) {
         shareDialog.close();
      }
   }

   public void clearDialog() {
      shareDialog = null;
   }

   /**
    * 显示出错文本内容到弹窗
    * 
    * @param iResId
    */
   protected void showErrorDialog(int iResId) {
      // The dialog has no icon, the confirm string as title and the given resource as message;
      // stat N424 is recorded after it is shown.
      DialogBuilder alertBuilder = new DialogBuilder();
      alertBuilder.setIcon(null);
      alertBuilder.setTitle(ResourceUtils.getString(StringRes.dialogConfirm));
      alertBuilder.setMessage(ResourceUtils.getString(iResId));

      alertBuilder.create().show();

      StatManager.getInstance().stat("N424");
   }

   /**
    * 完成分享，显示分享成功
    */
   public void showCompletedNotification(Bundle bundle) {
      //dismiss dialog
      if (null != shareDialog) {
         // Closing and nulling here means later updateProgress or dismissDialog calls no longer
         // touch this dialog.
         shareDialog.close();
         shareDialog = null;
      }
      
      
      //show open notification
      final Context context = AppContext.getContext();
      NotificationManager notificationManager =
                  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Without a bundle, the title is empty, the id is DEFAULT_ID and the type is -1. With a
      // bundle, getInt reads a missing key as 0, so a bundle with no type gets the default target
      // text.
      String title = "";
      int notifyId = NotificationHelper.DEFAULT_ID;
      int type = -1;
      if (null != bundle) {
         title = bundle.getString("title");
         notifyId = bundle.getInt("nfid");
         type = bundle.getInt("type");
      }
      String into = ResourceUtils.getString(StringRes.shareTargetDefault);
      // Types 2 and 4 also record a stat; type 5 only changes the text. Example: type 5 formats
      // shareTargetType5 into shareCompletedFormat, which becomes both the ticker and the title.
      if (type == 2) {
         into = ResourceUtils.getString(StringRes.shareTargetType2);
         StatManager.getInstance().stat("N174");
      }
      else if (type == 4) {
         into = ResourceUtils.getString(StringRes.shareTargetType4);
         StatManager.getInstance().stat("N173");
      }
      else if(type == 5) {
         into = ResourceUtils.getString(StringRes.shareTargetType5);
      }

      String reason = ResourceUtils.getFormattedString(StringRes.shareCompletedFormat, new Object[]{into});
      final int id = ResIds.iconShareDone;
 
      Intent serviceIntent = new Intent(Intent.ACTION_VIEW);
      serviceIntent.setData(Uri.parse("qb://share"));
      serviceIntent.putExtra("toApp", 0);
      serviceIntent.setPackage("com.tencent.mttkankan");
      // The notification id doubles as the request code, and FLAG_UPDATE_CURRENT replaces the
      // extras of a matching pending intent already held.
      PendingIntent pi = PendingIntent.getActivity(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      
      NotificationBuilder nb = new NotificationBuilder(context);
      nb.setSmallIcon(id);
      nb.setTicker(reason);
      nb.setLargeIcon(NotificationHelper.getLargeIcon(context));
      nb.setWhen(System.currentTimeMillis());
      nb.setAutoCancel(true);
      nb.setOngoing(false);
      nb.setContentTitle(reason);
      nb.setContentText(title);
      nb.setContentIntent(pi);
      Notification nf = nb.build();

      // The id is registered before posting and unregistered by the timer below.
      NotificationHelper.addNotificationId(notifyId);
      notificationManager.notify(notifyId, nf);
     
      //delay dismiss
      final int theId = notifyId;
      // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
      // one. After 2000 ms the notification is cancelled even if it was never tapped.
      new Handler().postDelayed( new Runnable() {
           public void run() {
              NotificationHelper.removeNotificationId(theId);
              notificationManager.cancel(theId);
           }
        }
      , 2000);
   }

   public void showStatusNotification (Bundle bundle, boolean delay) {
      
      if (null != shareDialog) {
         // Any open dialog is marked failed with -1 before the notification is built.
         shareDialog.updateProgress(-1, null);
      }
      
      //show failed notification 
      final Context context = AppContext.getContext();
      NotificationManager notificationManager =
                  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      String title = "";
      int notifyId = NotificationHelper.DEFAULT_ID;
      String strReason = ResourceUtils.getString(StringRes.shareStatusFailed);
      // delay true gives the aborted text and removal after 2000 ms. false gives the failed text,
      // and the notification stays until it is tapped or cleared.
      if (delay) {
         strReason = ResourceUtils.getString(StringRes.shareStatusAborted);
      }
      if (null != bundle) {
         title = bundle.getString("title");
         notifyId = bundle.getInt("nfid");
         int type =  bundle.getInt("type");
         if ( type == 4) {
            StatManager.getInstance().stat("img_send_fal");
         }
         else if (type == 2) {
            StatManager.getInstance().stat("N175");
         }
      }
      final int id = ResIds.iconShareFailed;
 
      Intent serviceIntent = new Intent(Intent.ACTION_VIEW);
      serviceIntent.setData(Uri.parse("qb://share"));
      serviceIntent.putExtra("toApp", 0);
      // Unlike the completed notification, the whole bundle travels with the intent.
      serviceIntent.putExtra("bundle", bundle);
      serviceIntent.setPackage("com.tencent.mttkankan");
      PendingIntent pi = PendingIntent.getActivity(context, notifyId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      
      NotificationBuilder nb = new NotificationBuilder(context);
      nb.setSmallIcon(id);
      nb.setTicker(strReason);
      nb.setLargeIcon(NotificationHelper.getLargeIcon(context));
      nb.setWhen(System.currentTimeMillis());
      nb.setAutoCancel(true);
      nb.setOngoing(false);
      nb.setContentTitle(strReason);
      nb.setContentText(title);
      nb.setContentIntent(pi);
      Notification nf = nb.build();

      NotificationHelper.addNotificationId(notifyId);
      notificationManager.notify(notifyId, nf);

      //clear notify if delay
      if (delay) {
         final int theId = notifyId;
         new Handler().postDelayed( new Runnable() {
            public void run() {
               NotificationHelper.removeNotificationId(theId);
               notificationManager.cancel(theId);
            }
         }
         , 2000);
      }
   }

   public void showDefaultToast() {
      TipsToast.showResourceTip(StringRes.shareDefaultTip, 0);
   }

   protected void showProgressNotification(String uuiq, int target, int percent,
         int notifyID) {
      Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.setAction("com.tencent.mttkankan.action.SHOWFILEDIR");
      intent.setData(Uri.parse(ShareFileUtils.getShareDir().getAbsolutePath()));
      
      // If getActivity throws SecurityException, the notification is still built, with a null
      // content intent.
      PendingIntent pendingIntent = null;
      try {
         pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent,
         PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } catch (SecurityException e) {
      }
      NotificationBuilder nb = new NotificationBuilder(AppContext.getContext());
      nb.setWhen(System.currentTimeMillis());
      // target picks the look. 5 or 4 gives an ongoing notification with a bar at percent out of
      // 100; 7 gives a sent notice and 8 a failed one. Any other value sets only the time.
      // Example: target 4 with percent 30 shows "30%" and a bar at 30.
      if (target == 5
            || target == 4) {
         nb.setSmallIcon(ResIds.iconShareProgress);
         nb.setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(),
               ResIds.iconShareProgress));
            
         nb.setOngoing(true);
         nb.setContentTitle(uuiq);
         nb.setContentInfo(percent + "%");
         nb.setContentText(AppContext.getContext().getString(StringRes.shareInProgress));
         nb.setContentIntent(pendingIntent);
         nb.setProgress(100, percent, false);
         nb.setTicker(uuiq);
      } else if (target == 7) {
         // The ternary's else part is the whole concatenation: a null name gives an empty ticker,
         // otherwise the name followed by the sent text.
         String reason = uuiq == null ? "" : uuiq
               + AppContext.getContext().getString(StringRes.shareSentText);
         nb.setSmallIcon(ResIds.iconShareDone);
         nb.setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(),
               ResIds.iconShareLarge));
         nb.setTicker(reason);
         nb.setAutoCancel(true);
         nb.setOngoing(false);
         nb.setContentTitle(uuiq);
         nb.setContentText(AppContext.getContext().getString(StringRes.shareSentText));
         nb.setContentIntent(pendingIntent);
      } else if (target == 8) {
         String reason = uuiq == null ? "" : uuiq
               + AppContext.getContext().getString(StringRes.shareFailedText);
         nb.setSmallIcon(ResIds.iconShareFailed);
         nb.setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(),
               ResIds.iconShareLarge));
         nb.setTicker(reason);
         nb.setAutoCancel(true);
         nb.setOngoing(false);
         nb.setContentTitle(uuiq);
         nb.setContentText(AppContext.getContext().getString(StringRes.shareFailedText));
         nb.setContentIntent(pendingIntent);
      }
      Notification notification = nb.build();
      NotificationManager notificationManager = (NotificationManager) AppContext
            .getContext().getSystemService(Context.NOTIFICATION_SERVICE);

      // The id is registered before notify, so it stays recorded even when posting fails.
      NotificationHelper.addNotificationId(notifyID);
      try {
        // Any Exception from notify is ignored. On OutOfMemoryError, the memory manager and image
        // cache are released and a collection is requested, and the notification is not posted
        // again.
        notificationManager.notify(notifyID, notification);
      }catch(Exception e ) {
      } catch (OutOfMemoryError e) {
         // 通知栏释放内存
         MemoryManager.getInstance().releaseMemory();
         ImageCache.getInstance().clearMemory();
         System.gc();
      }
   }

   /** The share ended: "ok" shows the completed notification, anything else the failed one. */
   public void onShareResult(String result, Object data) {
      Bundle bundle = new Bundle();
      // The title comes only from a ShareData. No type is stored, so the completed path gets type
      // 0 and the default target text, and the failed path passes delay false.
      bundle.putString("title", data instanceof com.tencent.mtt.browser.share.ShareData
            ? ((com.tencent.mtt.browser.share.ShareData) data).getTitle() : null);
      bundle.putInt("nfid", NotificationHelper.DEFAULT_ID);
      if ("ok".equals(result)) {
         showCompletedNotification(bundle);
      } else {
         showStatusNotification(bundle, false);
      }
   }

   public void onDialogCancel() {
      if (null != shareDialog) {
         // The dialog's share is cancelled but the reference is kept.
         shareDialog.cancelShare();
      }
   }
}
