/*
 * Builds the main settings page: a logo, a column of items for update check, core versions,
 * feedback and help, and a version label kept at the bottom, and routes their clicks. initItems
 * creates each view only while its field is null, so the constructor and each onPageActive can
 * both call it; a repeat call mostly refreshes the new-version flag and the feedback subtext. A
 * manual update check shows a wait dialog and registers this page as the UpgradeManager listener.
 * The listener callbacks post to uiHandler, which on the main thread either fills the wait dialog
 * with a result or opens the upgrade sub page. Hidden gestures on the logo and the version label
 * open debug tools, packet-capture setup and server info.
 */
package com.tencent.mtt.external.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.LogUploadHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.homepage.data.HomePageManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.x5.settings.X5Settings;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

final class SettingMainView extends BaseSettingPage implements View.OnClickListener, com.tencent.mtt.browser.update.UpgradeManager.UpdateListener {
   /**
    * Pinned to the bottom in onLayout, and its taps (id 1009) drive the server-info gesture in
    * onClick.
    */
   HeadTextView versionLabel;
   /**
    * The current update-check dialog, or null; its dismiss listener clears this field only if it
    * still points at the dialog being dismissed.
    */
   BaseDialog waitDialog;
   /**
    * Logo tap counter and the time of the last counted tap; a gap over 2000 ms restarts the count
    * at 1.
    */
   int tapCount = 0;
   long lastTapTime = 0L;
   /**
    * Non-null only while a PACKAGE_ADDED receiver is registered for the capture tool, so
    * installPacketCapture never registers a second one.
    */
   BroadcastReceiver packageReceiver = null;
   /**
    * Start of the current 20-second window for version-label taps and the taps counted in it; both
    * return to 0 after a hit or an expired window.
    */
   private long easterEggStartTime = 0L;
   private int easterEggCount = 0;
   private Context context;
   private QBImageView logoView;
   final int MSG_SET_ICON_NORMAL = 1;
   final int MSG_SET_ICON_NIGHT = 2;
   final int MSG_UPGRADE = 3;
   SettingSwitch updateItem;
   SettingSwitch gpuItem;
   SettingSwitch x5CoreItem;
   SettingSwitch coreItem;
   SettingSwitch feedbackItem;
   SettingSwitch helpItem;
   SettingSwitch aboutItem;
   SettingSwitch shareItem;
   /**
    * Bound to the main looper, so the update callbacks can come from any thread and still touch
    * views safely. The switch reads literal codes: 1 fills the wait dialog with the no-update
    * result, 2 with the failure result, and 3 carries an UpgradeRsp in msg.obj and opens the
    * upgrade page.
    */
   Handler uiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         switch(msg.what) {
         case 1:
            SettingMainView.this.updateWaitDialog(ResourceUtils.getDrawable(SettingRes.drawable.noUpdateIcon), ResourceUtils.getString(SettingRes.string.noUpdateText));
            break;
         case 2:
            SettingMainView.this.updateWaitDialog(ResourceUtils.getDrawable(SettingRes.drawable.updateFailedIcon), ResourceUtils.getString(SettingRes.string.updateFailedText));
            break;
         case 3:
            UpgradeRsp upgradeParam = (UpgradeRsp)msg.obj;
            SettingMainView.this.showUpgradeDialog(upgradeParam);
         }

      }
   };

   public SettingMainView(Context context, FunctionWindow fWindow) {
      super(context);
      this.context = context;
      // Builds the items right away; onPageActive runs initItems again later, and the null checks
      // keep that from adding duplicates.
      this.initItems();
   }

   /**
    * Each block is guarded by its field being null, so views are built and added once. Lines
    * outside the guards (new-version flag, feedback subtext) run on every call and keep those two
    * items current.
    */
   private void initItems() {
      if(this.logoView == null) {
         this.logoView = new QBImageView(this.getContext());
         // five quick taps on the logo open the debug dialog
         this.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ++SettingMainView.this.tapCount;
               long tmpTime = System.currentTimeMillis();
               // Trace: taps at 0, 1.5, 3, 4 and 5.5 s count 1 to 5 and the fifth opens the
               // dialog. A tap 2.5 s after the previous one resets the count to 1 and starts over.
               // The first tap never resets, because lastTapTime is still 0.
               if(SettingMainView.this.lastTapTime > 0L && tmpTime - SettingMainView.this.lastTapTime > 2000L) {
                  SettingMainView.this.tapCount = 1;
                  SettingMainView.this.lastTapTime = tmpTime;
               } else if(SettingMainView.this.tapCount < 5) {
                  SettingMainView.this.lastTapTime = tmpTime;
               } else {
                  // Clearing both fields makes the next tap start a fresh sequence of five.
                  SettingMainView.this.tapCount = 0;
                  SettingMainView.this.lastTapTime = 0L;
                  SettingMainView.this.showCaptureChoiceDialog();
               }

            }
         });
         this.logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
               // Returning true consumes the long press, so the ordinary click handler does not
               // also count it as a tap.
               LogUploadHelper.showLogDialog();
               return true;
            }
         });
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(SettingRes.dimen.logoHeight));
         this.logoView.setLayoutParams(lp);
         this.logoView.setUseMaskForNightMode(true);
         this.logoView.setImageNormalIntIds(SettingRes.drawable.logo);
         this.addView(this.logoView);
      }

      boolean flag;
      if(this.updateItem == null) {
         this.updateItem = new SettingSwitch(this.getContext(), 100, this.settingStyle);
         this.updateItem.setId(1000);
         this.updateItem.setOnClickListener(this);
         this.updateItem.setMainText(ResourceUtils.getString(SettingRes.string.checkUpdateTitle));
         // true only below SDK 15: API 14 gives true, API 15 and above give false.
         flag = DeviceUtils.getSdkVersion() >= 15?false:true;
         String name = ResourceUtils.getString(SettingRes.string.updateDescHead) + ResourceUtils.getString(SettingRes.string.updateDescTail);
         this.updateItem.setDescription(name, flag);
         this.addView(this.updateItem);
      }

      // Outside the null guard so that each time the page becomes active the flag follows
      // SettingUtils.hasNewVersion again.
      this.updateItem.setNewFlag(SettingUtils.hasNewVersion(), null);
      // Created only while X5 is enabled; if X5 is off, coreItem below shows the core version
      // instead.
      if(BrowserEngine3.getInstance().isX5Enabled() && this.gpuItem == null) {
         this.gpuItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.gpuItem.setId(1001);
         this.gpuItem.setMainText(ResourceUtils.getString(SettingRes.string.coreTitle));
         // The subtext joins the core version, "GPU" when the boot state reports the GPU enabled,
         // and the video decoder info; with no GPU the middle part is empty.
         String flag2 = BrowserBootManager.getInstance().bootState.gpuEnabled?"GPU":"";
         flag2 = flag2 + VideoManager.getInstance().getDecoderInfo();
         this.gpuItem.setSubText(BrowserEngine3.getInstance().getCoreVersion() + flag2);
         this.gpuItem.setOnClickListener(this);
         // long press forces software video decoding
         this.gpuItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               // commit writes the preference synchronously, so it is stored before the toast
               // appears; the setting takes effect after a restart, as the toast says.
               AppContext.getContext().getSharedPreferences("qb_video_settings", Context.MODE_PRIVATE).edit().putBoolean("video_force_sw_decodec", true).commit();
               TipsToast.showTextTip("sw set OK! reset qqbrowser", 0);
               return true;
            }
         });
         this.addView(this.gpuItem);
      }

      // Built with id 1005 and a click listener but not added to the layout here, and onClick has
      // no case for 1005.
      if(this.x5CoreItem == null) {
         this.x5CoreItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.x5CoreItem.setId(1005);
         this.x5CoreItem.setMainText(ResourceUtils.getString(SettingRes.string.x5CoreTitle));
         this.x5CoreItem.setSubText(X5Settings.getInstance(AppContext.getContext()).getCoreVersionName());
         this.x5CoreItem.setOnClickListener(this);
      }

      // Only used when X5 is disabled, so at most one of gpuItem and coreItem exists at a time.
      if(!BrowserEngine3.getInstance().isX5Enabled() && this.coreItem == null) {
         this.coreItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.coreItem.setId(1006);
         this.coreItem.setMainText(ResourceUtils.getString(SettingRes.string.coreVersionTitle));
         String flag1 = BrowserEngine3.getInstance().getCoreVersion();
         if(!TextUtils.isEmpty(flag1)) {
            // The prefix picks the label: a version starting "03" gets the core title put in front
            // of it, one starting "01" is replaced by the system-core text, and any other value is
            // shown unchanged. An empty version leaves no subtext.
            if(flag1.startsWith("03")) {
               flag1 = ResourceUtils.getString(SettingRes.string.coreTitle) + flag1;
            } else if(flag1.startsWith("01")) {
               flag1 = ResourceUtils.getString(SettingRes.string.systemCoreText);
            }

            this.coreItem.setSubText(flag1);
         }

         this.addView(this.coreItem);
      }

      if(this.feedbackItem == null) {
         this.feedbackItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.feedbackItem.setId(1099);
         this.feedbackItem.setOnClickListener(this);
         this.feedbackItem.setMainText(ResourceUtils.getString(SettingRes.string.feedbackTitle));
         this.addView(this.feedbackItem);
      }

      // Runs on every initItems call, so the subtext switches to the replied text once
      // SettingUtils reports a reply.
      if(this.feedbackItem != null) {
         if(SettingUtils.isFeedbackReplied()) {
            this.feedbackItem.setSubText(ResourceUtils.getString(SettingRes.string.feedbackSubtextOn));
         } else {
            this.feedbackItem.setSubText(ResourceUtils.getString(SettingRes.string.feedbackSubtextOff));
         }
      }

      if(this.helpItem == null) {
         this.helpItem = new SettingSwitch(this.getContext(), 102, this.settingStyle);
         this.helpItem.setId(1002);
         this.helpItem.setMainText(ResourceUtils.getString(SettingRes.string.helpTitle));
         this.helpItem.setOnClickListener(this);
         this.addView(this.helpItem);
      }

      // aboutItem (1007) and shareItem (1004) get listeners and onClick cases, but neither is
      // added to the layout here.
      if(this.aboutItem == null) {
         this.aboutItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.aboutItem.setId(1007);
         this.aboutItem.setMainText(ResourceUtils.getString(SettingRes.string.aboutTitle));
         this.aboutItem.setOnClickListener(this);
      }

      if(this.shareItem == null) {
         this.shareItem = new SettingSwitch(this.getContext(), 101, this.settingStyle);
         this.shareItem.setId(1004);
         this.shareItem.setMainText(ResourceUtils.getString(SettingRes.string.shareTitle));
         this.shareItem.setOnClickListener(this);
      }

      if(this.versionLabel == null) {
         this.versionLabel = new HeadTextView(this.getContext());
         this.versionLabel.setTextSize(ResourceUtils.getDimensionPixelSize(SettingRes.dimen.versionTextSize));
         this.versionLabel.setGravity(Gravity.CENTER);
         this.versionLabel.setText(ResourceUtils.getString(SettingRes.string.versionText));
         this.versionLabel.setId(1009);
         // Routed to onClick case 1009, the three-tap server-info gesture.
         this.versionLabel.setOnClickListener(this);
         this.versionLabel.setTextColorNormalIds(SettingRes.color.versionTextColor);
         LinearLayout.LayoutParams versionLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         versionLp.topMargin = ResourceUtils.getDimensionPixelOffset(SettingRes.dimen.versionMargin);
         versionLp.bottomMargin = ResourceUtils.getDimensionPixelOffset(SettingRes.dimen.versionMargin);
         this.versionLabel.setLayoutParams(versionLp);
         this.addView(this.versionLabel);
      }

   }

   /**
    * Called on the main thread through uiHandler, so the new Handler posts to the main looper. The
    * dialog switches from spinner to result, shows the icon and text, and closes itself 1000 ms
    * later. Does nothing if the dialog was already closed.
    */
   public void updateWaitDialog(Drawable icon, String text) {
      if(this.waitDialog != null) {
         this.waitDialog.stopProgress();
         this.waitDialog.showResult();
         this.waitDialog.setContent(icon, text);
         (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               // The field is read again when the delay ends, since the user may have dismissed
               // the dialog in that second and the dismiss listener would then have set it to
               // null.
               if(SettingMainView.this.waitDialog != null) {
                  SettingMainView.this.waitDialog.hide();
                  SettingMainView.this.waitDialog.dismiss();
               }

            }
         }, 1000L);
      }

   }

   /**
    * UpdateListener callback; it hands the response to uiHandler as message 3 with the response as
    * obj, so showUpgradeDialog runs on the main thread.
    */
   public void onUpdateFound(UpgradeRsp upgradeParam) {
      this.uiHandler.sendMessage(this.uiHandler.obtainMessage(3, upgradeParam));
   }

   /**
    * true means the capture tool has just been installed through the package receiver; false means
    * it was already present. Only the message text differs between the two.
    */
   public void showCaptureStartDialog(boolean isInstallSucss) {
      String str = ResourceUtils.getString(SettingRes.string.captureStartMessage);
      if(isInstallSucss) {
         str = ResourceUtils.getString(SettingRes.string.captureInstalledMessage);
      }

      DialogBuilder builder = new DialogBuilder();
      builder.setPositiveButton(ResourceUtils.getString(SettingRes.string.captureStartButton), 1);
      builder.setNegativeButton(ResourceUtils.getString(SettingRes.string.cancelButton), 3);
      final AlertDialog dialog = builder.create();
      dialog.addMessageText(str, ResourceUtils.getColor(SettingRes.color.dialogMessageColor), ResourceUtils.getDimensionPixelSize(SettingRes.dimen.dialogMessageTextSize));
      dialog.setButtonClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch(v.getId()) {
            // Starts the capture tool by intent action, passing the browser user agent as "qua"
            // and the GUID as "qguid"; id 101 only closes the dialog.
            case 100:
               Intent intent = new Intent();
               intent.setAction("com.tencent.mttpacketcapture.mttCaptureService");
               intent.putExtra("qua", UserAgentUtils2.getUserAgent(false, null, null));
               intent.putExtra("qguid", WupConfig.getInstance().getGuid());
               AppContext.getContext().startActivity(intent);
               dialog.dismiss();
               break;
            case 101:
               dialog.dismiss();
            }

         }
      });
      dialog.show();
   }

   /**
    * Both callbacks post to uiHandler with message 1 (no update) or 2 (failure), and the handler
    * turns each into a result shown in the wait dialog.
    */
   public void onNoUpdate() {
      this.uiHandler.sendEmptyMessage(1);
   }

   public void onUpdateFailed() {
      this.uiHandler.sendEmptyMessage(2);
   }

   /**
    * Closes the spinner first, then passes the response in a Bundle under "upgradeRsp" to the
    * upgrade sub page, which reads it from that key.
    */
   void showUpgradeDialog(UpgradeRsp upgradeParam) {
      this.dismissWaitDialog();
      Bundle args = new Bundle();
      args.putSerializable("upgradeRsp", upgradeParam);
      this.openSubPage(SettingWindow.PAGE_UPGRADE, args);
   }

   @Override
   public void onPageActive() {
      super.onPageActive();
      this.initItems();
   }

   public void showWaitDialog() {
      // Each call makes a new dialog and replaces the field, so any earlier dialog is no longer
      // reachable through waitDialog.
      this.waitDialog = new BaseDialog(this.context);
      this.waitDialog.setContent(null, ResourceUtils.getString(SettingRes.string.checkingUpdateText));
      this.waitDialog.setCancelable(true);
      ClickableView clickView = new ClickableView(this.context);
      clickView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(SettingMainView.this.waitDialog != null) {
               SettingMainView.this.waitDialog.hide();
               SettingMainView.this.waitDialog.dismiss();
            }

         }
      });
      this.waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // The identity check stops a late dismissal of an older dialog from clearing the field
            // while it points at a newer one.
            if(SettingMainView.this.waitDialog == dialog) {
               SettingMainView.this.waitDialog = null;
            }

         }
      });
      this.waitDialog.show();
   }

   /**
    * Used before opening the upgrade page so the spinner does not stay over it; hide then dismiss,
    * which fires the listener that nulls the field.
    */
   public void dismissWaitDialog() {
      if(this.waitDialog != null) {
         this.waitDialog.hide();
         this.waitDialog.dismiss();
      }

   }

   /**
    * Opened by the five-tap logo gesture. Ids 2 (close button) and 100 or 101 (the two choices)
    * pick close, debug tools or the packet-capture install flow.
    */
   public void showCaptureChoiceDialog() {
      DialogBuilder builder = new DialogBuilder();
      builder.setPositiveButton(ResourceUtils.getString(SettingRes.string.debugToolsButton), 3);
      builder.setNegativeButton(ResourceUtils.getString(SettingRes.string.packetCaptureButton), 3);
      final AlertDialog dialog = builder.create();
      dialog.addMessageText(ResourceUtils.getString(SettingRes.string.debugDialogMessage), ResourceUtils.getColor(SettingRes.color.dialogMessageColor), ResourceUtils.getDimensionPixelSize(SettingRes.dimen.dialogMessageTextSize));
      dialog.setShowCloseButton(true);
      dialog.setButtonClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch(v.getId()) {
            case 2:
               dialog.dismiss();
               break;
            case 100:
               BrowserEngine2.getInstance().openDebugTools();
               dialog.dismiss();
               break;
            case 101:
               SettingMainView.this.installPacketCapture();
               dialog.dismiss();
            }

         }
      });
      dialog.show();
      // Debug mode is entered as soon as the dialog shows on X5, whatever the user then picks,
      // including close.
      if(BrowserEngine3.getInstance().isX5Enabled()) {
         BrowserEngine3.getInstance().enterDebugMode();
      }

   }

   /**
    * If the capture package is installed, the start dialog opens at once. Otherwise the plugin
    * service gives the download info, a receiver waits for the install, and a download starts. If
    * the plugin info is null or has an empty package name, nothing happens.
    */
   public void installPacketCapture() {
      Toast toast = null;
      HomePageManager hpMgr = HomePageManager.getInstance();
      String packageName = "com.tencent.mttpacketcapture";
      if(PackageUtils.getInstalledPackageInfo(packageName, AppContext.getContext()) != null) {
         this.showCaptureStartDialog(false);
      } else {
         IQBPluginService plugin = PluginBinderProvider.getInstance();

         try {
            QBPluginItemInfo pluginInfo = plugin.getPluginInfo(packageName);
            if(pluginInfo != null && !TextUtils.isEmpty(pluginInfo.mPackageName)) {
               if(this.packageReceiver == null) {
                  // shows the start dialog once the capture tool has been installed
                  this.packageReceiver = new BroadcastReceiver() {
                     @Override
                     public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // PACKAGE_ADDED data has the form "package:<name>"; substring(8) drops the
                        // eight-character "package:" prefix, so
                        // "package:com.tencent.mttpacketcapture" yields the bare name compared
                        // here.
                        if("android.intent.action.PACKAGE_ADDED".equals(action) && intent.getDataString().substring(8).equals("com.tencent.mttpacketcapture")) {
                           SettingMainView.this.showCaptureStartDialog(true);
                           // The receiver unregisters itself after the first match, so a later
                           // install of any package does not reopen the dialog.
                           AppContext.getContext().unregisterReceiver(SettingMainView.this.packageReceiver);
                           SettingMainView.this.packageReceiver = null;
                        }

                     }
                  };
                  IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                  filter.addDataScheme("package");
                  AppContext.getContext().registerReceiver(this.packageReceiver, filter);
               }

               // A null result is treated as a failed download. A toast is shown and the
               // receiver is removed.
               if(hpMgr.downloadPlugin(pluginInfo.mUrl, pluginInfo.mPackageName) == null) {
                  AppContext.getContext().unregisterReceiver(this.packageReceiver);
                  this.packageReceiver = null;
                  toast = Toast.makeText(AppContext.getContext(), ResourceUtils.getString(SettingRes.string.pluginDownloadFailedTip), Toast.LENGTH_SHORT);
                  toast.show();
               }
            }
         } catch (RemoteException ignored) {
         }
      }

   }

   @Override
   public void onClick(View v) {
      // Clicks within 300 ms of the last accepted click are dropped: clicks at 0, 200 and 350 ms
      // run 0 and 350, because 200 − 0 is not over 300. Only accepted clicks move lastClickTime.
      int id = v.getId();
      long currentTimeMillis = System.currentTimeMillis();
      if(currentTimeMillis - this.lastClickTime > 300L) {
         this.lastClickTime = currentTimeMillis;
         String url;
         String title;
         String text;
         String pageUrl;
         switch(id) {
         case 1000:
            StatManager.getInstance().countAction(374);
            // The wait dialog shows before the check starts, and this page becomes the listener
            // whose callbacks later fill or close it. The new-version badge is cleared at once,
            // before any result.
            this.showWaitDialog();
            UpgradeManager.getInstance().startManualUpdate();
            UpgradeManager.getInstance().setListener(this);
            StatManager.getInstance().userAction("N71");
            if(this.updateItem != null) {
               this.updateItem.setNewFlag(false, null);
            }
            break;
         case 1001:
            StatManager.getInstance().countAction(375);
            // Tapping the core-version item runs the same manual update check as the update item,
            // with its own stat code.
            this.showWaitDialog();
            UpgradeManager.getInstance().startManualUpdate();
            UpgradeManager.getInstance().setListener(this);
            if(this.gpuItem != null) {
               this.gpuItem.setNewFlag(false, null);
            }
            break;
         default:
            break;
         case 1002:
            StatManager.getInstance().countAction(379);
            // The help page URL depends on whether X5 is enabled; both open with type 1 from
            // source 13.
            if(BrowserEngine3.getInstance().isX5Enabled()) {
               (new OpenRequest(ResourceUtils.getString(SettingRes.string.x5HelpUrl))).setOpenType(1).setFromWhere((byte)13).open();
            } else {
               TabWindowManager.getInstance();
               (new OpenRequest(ResourceUtils.getString(SettingRes.string.helpUrl))).setOpenType(1).setFromWhere((byte)13).open();
            }
            break;
         case 1004:
            StatManager.getInstance().countAction(380);
            title = ResourceUtils.getString(SettingRes.string.shareAppTitle);
            text = ResourceUtils.getString(SettingRes.string.shareAppText);
            pageUrl = ResourceUtils.getString(SettingRes.string.shareAppUrl);
            // The share payload combines the title, text, URL and icon from resources, with share
            // type 10 and source 9, and BrowserEngine handles the share.
            ShareData shareData = new ShareData(0);
            shareData.setTitle(title).setText(text).setUrl(pageUrl).setShareType(10);
            shareData.setIcon(ResourceUtils.getBitmap(SettingRes.drawable.shareIcon));
            shareData.setFromWhere(9);
            if(shareData != null) {
               BrowserEngine.getInstance().share(shareData);
            } else {
               TipsToast.showResourceTip(SettingRes.string.shareFailedTip, 0);
            }
            break;
         case 1007:
            StatManager.getInstance().countAction(378);
            StatManager.getInstance().userAction("N72");
            url = ResourceUtils.getString(SettingRes.string.aboutUrl);
            (new OpenRequest(url)).setOpenType(1).setFromWhere((byte)13).open();
            break;
         case 1008:
            url = "http://downloads.example/index?aid=act13&cid=qbdownload";
            (new OpenRequest(url)).setOpenType(2).setFromWhere((byte)13).open();
            break;
         case 1009:
            // three taps on the version label within 20 seconds show debug info
            if(this.easterEggStartTime == 0L) {
               this.easterEggStartTime = System.currentTimeMillis();
            }

            ++this.easterEggCount;
            if(System.currentTimeMillis() - this.easterEggStartTime <= 20000L && this.easterEggCount >= 3) {
               // The result of getWupClient is not used; only GuidUtils.getServerInfo goes into
               // the toast text.
               UserAgentUtils2.getWupClient();
               text = ResourceUtils.getString(SettingRes.string.debugInfoPrefix) + GuidUtils.getServerInfo();
               TipsToast.showTextTip(text, 0);
               this.easterEggStartTime = 0L;
               this.easterEggCount = 0;
            } else if(System.currentTimeMillis() - this.easterEggStartTime > 20000L) {
               this.easterEggStartTime = 0L;
               this.easterEggCount = 0;
            }
            break;
         case 1099:
            // The feedback item opens sub page 50 with no arguments.
            this.openSubPage(50, null);
         }

      }
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      // keep the version label pinned to the bottom of the page
      if(this.versionLabel.getBottom() < this.getHeight() - ResourceUtils.getDimensionPixelOffset(SettingRes.dimen.versionMargin)) {
         this.versionLabel.layout(this.versionLabel.getLeft(), this.getHeight() - ResourceUtils.getDimensionPixelOffset(SettingRes.dimen.versionMargin) - this.versionLabel.getHeight(), this.versionLabel.getRight(), this.getHeight() - ResourceUtils.getDimensionPixelOffset(SettingRes.dimen.versionMargin));
      }

   }
}
