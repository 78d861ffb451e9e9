/*
 * Shows a one-line or two-line notification bubble as an overlay on the browser window, with an
 * optional icon, plain or rich text, an action button and a close button. Callers first store
 * content with setTipsInfo or setTipsInfoFull and setClickEvent, then call showTips,
 * showTipsOfType or showTipsWithData. Those calls route through showTipsByType, which sets
 * bubbleType, messageText and buttonText, and builds the views through showTipsWithBitmap. Button
 * and text clicks go to handleAction, keyed on bubbleType; dismiss animates the bubble out and
 * hideAndRelease removes the overlay and its window listener. uiHandler on the main looper drives
 * the auto-dismiss timeout and a backup hide after the exit animation.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.notification.NotificationToast;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.danger.SafetyConfig;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadNotifier;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.flowctrl.AppDownloadStatManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.recover.RecoverManager;
import com.tencent.mtt.browser.file.FileModuleManager;
import com.tencent.mtt.browser.file.IWeiyunManager;
import com.tencent.mtt.browser.layer.ChooserRequest;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WindowListener;
import com.tencent.mtt.browser.navbar.NavBarLayout;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.push.service.ProtocolDecoder;
import com.tencent.mtt.browser.push.tips.richtext.RichNode;
import com.tencent.mtt.browser.push.tips.richtext.RichParagraph;
import com.tencent.mtt.browser.push.tips.richtext.RichParser;
import com.tencent.mtt.browser.push.tips.richtext.RichStar;
import com.tencent.mtt.browser.push.tips.richtext.RichText;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.share.ShareItem;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.mtt.uifw2.base.ui.animation.ViewAnimation;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息气泡
 */
public class PushTipsBubble extends QBLinearLayout implements WindowListener, SkinChangeListener {
    /**
     * Resolved once when the class loads and shared by all instances; used as the left margin of
     * the plain text, the rich-text column and both side margins of the action button.
     */
    private static final int leftMargin = ResourceUtils.getDimen(R.dimen.push_tips_content_left_margin);
    /**
     * Static, so the demo cycle continues across bubble instances; showDemoTips keeps it in the
     * range 0 to 3.
     */
    private static int demoIndex = 0;

    /**
     * What codes for uiHandler: AUTO_DISMISS runs onAutoDismiss, and HIDE is posted by dismiss so
     * the bubble is released even if the exit animation's end callback never runs.
     */
    final private static int TIPS_MSG_AUTO_DISMISS = 1;
    final private static int TIPS_MSG_HIDE = 2;

    /**
     * positionMode values for applyBarHeight.
     */
    final private static int TYPE_LAYOUT_FULL = 0;
    /**
     * Selects the taller bar height in applyBarHeight, and on phones a close button pinned
     * top-right instead of centred in the bar.
     */
    final private static int TYPE_LAYOUT_HALF_SCREEN = 2;

    /**
     * bubbleType values that handleAction and the close listener switch on. TYPE_CONTENT has no
     * case in handleAction, so a click on such a bubble returns false and the caller releases it;
     * showActionButton also never shows a button for it.
     */
    final private static int TYPE_CONTENT = 0;
    final private static int TYPE_RECOVER = 0x01;
    final private static int TYPE_NORMAL_MSG = 0x02;
    final private static int TYPE_DEMO_TEST = 0x03;
    final private static int TYPE_DEFAULT_BROWSER = 0x04;
    final private static int TYPE_FAST_SPREAD_TIPS = 0x05;
    final private static int TYPE_CLIPBOARD = 0x06;
    final private static int TYPE_WEBVIEW_RELAYOUT = 0x0007;
    final private static int TYPE_YINGYONGBAO_TIPS = 0x0009;
    final private static int TYPE_WIFI_DOWNLOAD_TIPS = 0x000a;
    final private static int TYPE_PROTECT_EYE = 0x000b;
    final private static int TYPE_NEW_YEAR_SKIN = 12;
    final private static int TYPE_PUSH_AUTHORIZE = 13;
    final private static int TYPE_RESERVATION_INSTALL = 14;
    final private static int TYPE_INSTALL_APK = 15;
    final private static int TYPE_SKIN = 16;
    final private static int TYPE_QQMARKET_ENTER = 18;
    final private static int TYPE_ACCESSIBILITY_NOT_READY = 20;
    final private static int TYPE_SILENT_INSTALL_ERROR = 21;
    final private static int TYPE_VIDEO_PROMOTE = 22;
    final private static int TYPE_TRANSLATE_DO = 23;
    final private static int TYPE_TRANSLATE_REVERT = 24;
    final private static int TYPE_POPUP_BLOCK_SHOW = 25;
    final private static int TYPE_POPUP_BLOCK_UNDO = 26;
    /**
     * Unlike the small codes above, this bubble type has the same value as the raw tips type
     * 262144 that produces it in showTipsByType.
     */
    final private static int TYPE_SPACE_FULL = 262144;

    /**
     * Taken from layoutFlags in setTipsInfoFull. The value 7 makes createLayoutParams use the
     * full-width params, and makes refreshLayout skip pushing new params to the overlay.
     */
    private int layoutMode;
    /**
     * Last mode passed to applyBarHeight; showCloseButton reads it to choose the close button's
     * placement, so applyBarHeight must run before the buttons are built.
     */
    private int positionMode;

    /**
     * Bounding box for the icon; setIconBitmap keeps a bitmap at its own size only when it is
     * smaller than this box in both dimensions.
     */
    private int iconWidth = ResourceUtils.getDimen(R.dimen.push_tips_head_icon_width);
    private int iconHeight = ResourceUtils.getDimen(R.dimen.push_tips_head_icon_height2);

    /**
     * Raw type code of the last showTipsByType call, kept so refreshTipsBitmap can rebuild the
     * same bubble.
     */
    private int tipsType;
    /**
     * Either plain text for createTextContent or markup for buildRichContent, depending on the
     * path showTipsWithBitmap takes.
     */
    private String messageText;
    /**
     * Substring of the content text that createTextContent highlights in the link colours; only
     * the demo bubble sets it.
     */
    private String secondaryText = null;
    /**
     * Input data of the last data-driven type, replayed by refreshTipsBitmap; for popup-block
     * bubbles it also holds the ChooserRequest.Info whose callback handleAction invokes.
     */
    private Object payload;
    /**
     * Bit 0 set means the bubble belongs to the window that is current when showTips runs, and is
     * hidden when the user switches away.
     */
    private byte flags;

    private final int closeTopMargin = ResourceUtils.getDimen(R.dimen.push_tips_close_btn_top_margin);
    private final int closeRightMargin = ResourceUtils.getDimen(R.dimen.push_tips_close_btn_right_margin);

    /**
     * Overlay height used by both layout-param builders; zero until applyBarHeight runs.
     */
    private int barHeight = 0;

    /**
     * Last bitmap placed in iconView, used by refreshTipsBitmap when the view's drawable is not a
     * BitmapDrawable.
     */
    private Bitmap iconBitmap;
    private final int textSize = ResourceUtils.getDimen(R.dimen.textsize_14);
    /**
     * msgId and taskId identify the message in every TipsStatReporter report; a zero msgId
     * suppresses the close report for normal messages.
     */
    int msgId;
    int taskId;
    ClickEvent clickEvent = null;
    String sourceTag;

    /**
     * For the app-store download bubble: the app name, the size as a decimal string and the
     * download url, in that order, read back by handleAction.
     */
    private ArrayList<String> messageParts = new ArrayList<String>();
    private File tempFile = null;
    private QBImageView iconView;
    private QBLinearLayout contentLayout;
    /**
     * Per-type target of the action button, such as a download key, a DownloadTask or an address;
     * handleAction and the close listener clear it after use.
     */
    private Object actionData;
    private String buttonText = null;
    int bubbleType = TYPE_CONTENT;

    /**
     * Sizes of the action button: restoreWidth is the usual width and iKnowWidth the width chosen
     * by getTipsWidth for the clipboard and undo bubbles.
     */
    private final int restoreWidth = ResourceUtils.getDimen(R.dimen.message_bubble_restore_width);
    private final int iKnowWidth = ResourceUtils.getDimen(R.dimen.message_bubble_i_know_width);
    private final int restoreHeight = ResourceUtils.getDimen(R.dimen.message_bubble_restore_height);
    private HeadTextView contentText;
    private ClickableView actionButton;
    private QBImageView closeButton;

    /**
     * Bound to the main looper so the timeout and hide messages run on the UI thread whichever
     * thread posts them.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIPS_MSG_AUTO_DISMISS:
                    onAutoDismiss();
                    break;
                case TIPS_MSG_HIDE:
                    // The visibility check avoids releasing twice when the animation end callback
                    // has already hidden and released the bubble.
                    if (getVisibility() != View.GONE) {
                        hideAndRelease();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Id of the window the bubble is bound to; it is set only when flag bit 0 is on, and the three
     * window callbacks compare against it.
     */
    private int currentWindowId = 0;

    /**
     * Starts with no children; the content views are built on each show by showTipsWithBitmap. The
     * skin listener lets switchSkin restyle the bubble when the theme changes.
     */
    public PushTipsBubble(Context context) {
        super(context);
        resetViews();
        setOrientation(LinearLayout.HORIZONTAL);
        SkinManager.getInstance().addSkinListener(this);
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Left padding for a rich paragraph: the ep attribute times the star drawable's intrinsic
     * width, so ep="3" with a 20 px star gives 60 px, which lines the text up with a row of three
     * stars; a missing ep or drawable gives 0, and a non-numeric ep throws NumberFormatException.
     */
    private int computeStarsWidth(RichNode p) {
        int width = 0;
        String ep = p.getAttribute("ep");
        if (ep != null) {
            Drawable star = ResourceUtils.getDrawable(R.drawable.star);
            if (star != null) {
                width = Integer.valueOf(ep).intValue() * star.getIntrinsicWidth();
            }
        }

        return width;
    }

    /**
     * Builds the text view only when contentText is null, which resetViews guarantees on each
     * showTipsWithBitmap call; if contentText already exists, neither the text nor the highlight
     * is changed. Empty text adds no view and returns the current field.
     */
    private HeadTextView createTextContent(String text, String linkText) {
        if (!TextUtils.isEmpty(text)) {
            if (contentText == null) {

                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, -1, 1.0F);

                contentText = new HeadTextView(getContext());
                contentText.setGravity(Gravity.CENTER_VERTICAL);
                contentText.setTextSize(textSize);
                contentText.setTextColorIds(R.color.msg_tips_text_normal, R.color.msg_tips_text_pressed);
                contentText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setMaxLines(2);
                // Popup-block bubbles (raw type 8388608) get no click on the text, so only their
                // buttons act.
                if (tipsType != 8388608) {
                    contentText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reports action code 1 before acting; handleAction returns false when
                            // it has not dismissed the bubble itself, and the bubble is then
                            // released here.
                            TipsStatReporter.getInstance().report(taskId, msgId, 1, 0);
                            if (!handleAction()) {
                                hideAndRelease();
                            }
                        }
                    });
                }
                contentText.setText(text);
                if (!TextUtils.isEmpty(linkText)) {
                    contentText.setHighlightText(linkText, R.color.msg_tips_hight_light_text_normal,
                            R.color.msg_tips_hight_light_text_pressed);
                }
                contentParams.leftMargin = leftMargin;
                contentText.setLayoutParams(contentParams);

                addView(contentText);
            }
        } else {
            return contentText;
        }
        return contentText;
    }

    /**
     * The resource array alternates a language code with its display name, so only even indexes
     * are compared. For example, with {"en","English","fr","French"} the input "FR" matches index
     * 2 and returns "French". A null input or no match returns the unknown-language string.
     */
    private String translateLanguageName(String abbrivation) {
        String unknown = ResourceUtils.getString(R.string.transalte_unknown);
        if (abbrivation != null) {
            String[] languageList = ResourceUtils.getStringArray(R.array.transalte_language_list);
            for (int i = 0; i < languageList.length; i += 2) {
                if (abbrivation.equalsIgnoreCase(languageList[i]) && (i + 1) < languageList.length) {
                    return languageList[++i];
                }
            }
            return unknown;
        } else {
            return unknown;
        }
    }

    /**
     * Only ChooserRequest.Info data is shown; any other data leaves the bubble unchanged. An
     * undoable block gets the undo button and type, otherwise the show button and type.
     */
    private void showBlockBubble(Object data) {

        if (data instanceof ChooserRequest.Info) {

            payload = data;

            // Records whether the bubble was already fully shown, so a repeated block event
            // refreshes the text without replaying the fade-in.
            boolean alreadyVisible = getVisibility() == View.VISIBLE
                    && ViewAlphaUtils.getAlpha(this) == 1;

            ChooserRequest.Info reason = (ChooserRequest.Info) data;

            messageText = String.format(ResourceUtils.getString(R.string.window_block_bubble_message),
                    reason.blockedCount);

            if (reason.undoable) {
                bubbleType = TYPE_POPUP_BLOCK_UNDO;
                buttonText = ResourceUtils.getString(R.string.window_block_bubble_undo);
            } else {
                bubbleType = TYPE_POPUP_BLOCK_SHOW;
                buttonText = ResourceUtils.getString(R.string.window_block_bubble_show);
            }

            setVisibility(View.VISIBLE);
            showTipsAt(TYPE_LAYOUT_FULL);

            // Cancels the pending timeout before posting a new 10 second one, so each new block
            // event restarts the timer.
            uiHandler.removeMessages(TIPS_MSG_AUTO_DISMISS);
            if (alreadyVisible) {
                // Already on screen: only clear any leftover slide offset instead of fading in
                // again.
                ViewAlphaUtils.setTranslationY(this, 0);
            } else {
                animateShow();
            }

            uiHandler.sendEmptyMessageDelayed(TIPS_MSG_AUTO_DISMISS, 10000);
        }
    }

    /**
     * Stores the three parts for handleAction, which builds the download from them; the shown text
     * and button come from fixed resources.
     */
    private void showYingyongbaoTips(String tipsText, String length, String url) {
        messageParts.clear();
        messageParts.add(tipsText);
        messageParts.add(length);
        messageParts.add(url);
        this.messageText = ResourceUtils.getString(R.string.dl_yingyongbao_tips_message);
        bubbleType = TYPE_YINGYONGBAO_TIPS;
        this.buttonText = ResourceUtils.getString(R.string.dl_yingyongbao_tips_btn);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    /**
     * Does nothing for a null or empty list. The item label depends on the share tab type: 4
     * image, 2 video, 5 file, otherwise the page label; a file share whose first item is a web url
     * gets the receive button text. A single titled item appends "－" and its title, so one page
     * titled T reads as the formatted count message followed by "－T".
     */
    private void showFastSpreadTips(List<ShareItem> msgList) {
        if (msgList != null && msgList.size() > 0) {
            String type = ResourceUtils.getString(R.string.fast_spread_item_add_text_page);
            this.buttonText = ResourceUtils.getString(R.string.fast_spread_offline_msg_btn);
            int curTabType = ShareManager.getInstance().getCurType();
            if (4 == curTabType) {
                type = ResourceUtils.getString(R.string.fast_spread_item_add_text_image);
            } else if (2 == curTabType) {
                type = ResourceUtils.getString(R.string.fast_spread_item_add_text_video);
            } else if (5 == curTabType) {
                type = ResourceUtils.getString(R.string.fast_spread_item_add_text_file);
                if (UrlUtils.isWebUrl(msgList.get(0).url)) {
                    this.buttonText = ResourceUtils.getString(R.string.fast_spread_receive);
                }
            }
            String title = msgList.get(0).title;
            if (msgList.size() == 1 && !TextUtils.isEmpty(title)) {
                this.messageText = ResourceUtils.getFormattedString(R.string.fast_spread_offline_msg,
                        new Object[]{msgList.size(), type}) + "－" + title;
            } else {
                this.messageText = ResourceUtils.getFormattedString(R.string.fast_spread_offline_msg,
                        new Object[]{msgList.size(), type});
            }
            bubbleType = TYPE_FAST_SPREAD_TIPS;
            showTipsAt(TYPE_LAYOUT_FULL);
            animateShow();
        }

    }

    /**
     * Besides showing the bubble, reports an event whose name joins the stored wifi download mode
     * and the channel id, when AppSettings is available.
     */
    private void showWifiInstallTips(boolean show) {
        this.messageText = ResourceUtils.getString(R.string.wifi_weblogin_download_or_install_gj_tips);
        bubbleType = TYPE_WIFI_DOWNLOAD_TIPS;
        this.buttonText = ResourceUtils.getString(R.string.wifi_weblogin_gj_tips_install_btn);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
        if (AppSettings.getInstance() != null) {
            String wifiDlMode = "AHNG110_" + SafetyConfig.loadWifiDlMode() + "-" + GuidUtils.getChannelId();
            StatManager.getInstance().reportEvent(wifiDlMode);
        }

    }

    /**
     * Maps a raw type code to a bubble. It returns false only when case 1 fails to build its
     * content, or when case 16 has no data (the bubble is released first). Every other path
     * returns true, including codes it ignores and cases whose data checks fail without showing
     * anything.
     */
    private boolean showTipsByType(int type, Object data, byte[] bitmap) {
        removeAllViews();

        // Stored before branching so refreshTipsBitmap can rebuild the same type later.
        tipsType = type;

        switch (type) {
            case 1:
                show();
                return showTipsWithBytes(bitmap);
            case 2:
                show();
                showRecoverTips();
                return true;
            case 8:
                show();
                showClipboardTips();
                return true;
            case 16:
                if (data == null) {
                    hideAndRelease();
                    return false;
                }
                show();
                showFastSpreadTips((List<ShareItem>) data);
                StatManager.getInstance().reportEvent("N419");
                return true;
            case 32:
                show();
                showWebviewTips();
                return true;
            case 128:
                show();
                showDemoTips();
                return true;
            case 256:
                if (data != null) {
                    // Data is a String[] of name, size and url; the bubble is shown only when the
                    // name and size are both non-empty.
                    String[] parts = (String[]) data;
                    if (parts[0] != null && parts[1] != null && !TextUtils.isEmpty(parts[0])
                            && !TextUtils.isEmpty(parts[1])) {
                        show();
                        showYingyongbaoTips(parts[0], parts[1], parts[2]);
                        BrowserFlags.setFlag(67108864);
                        StatManager.getInstance().reportEvent("N440");
                    }
                    return true;
                }
                break;
            case 1024:
                if (ExternalFeatureManager.getInstance().getState(ExternalFeatureManager.FEATURE_ID) == 2) {
                    show();
                    showWifiInstallTips(false);
                    return true;
                }
                break;
            case 2048:
                show();
                showProtectEyeTips();
                StatManager.getInstance().reportEvent("AWHH009");
                return true;
            case 4096:
                show();
                showNewYearTips();
                return true;
            case 8192: {
                show();
                // Data is the message text itself, kept in payload for replay.
                this.payload = data;
                messageText = (String) data;
                bubbleType = TYPE_PUSH_AUTHORIZE;
                buttonText = ResourceUtils.getString(R.string.push_authorize_btn_manage);
                showTipsAt(TYPE_LAYOUT_FULL);
                animateShow();
                return true;
            }
            case 16384: {
                // Data is a download key looked up in DownloadProvider; no task means nothing is
                // shown. When bit 0x40000000 is set in the task flags, the message is formatted
                // with the app name; otherwise it uses the file name.
                this.payload = data;
                if (data instanceof String) {
                    DownloadTask2 task = DownloadProvider.getTask((String) data);
                    if (task != null) {
                        show();
                        actionData = data;
                        if ((0x40000000 & task.getFlags()) > 0) {
                            messageText = ResourceUtils.getFormattedString(
                                    R.string.download_business_game_reservation_msg_bubble_install_content,
                                    new Object[]{task.getAppName()});
                        } else {
                            messageText = ResourceUtils.getFormattedString(
                                    R.string.download_business_wifi_reservation_msg_bubble_install_content,
                                    new Object[]{task.getFileName()});
                        }
                        bubbleType = TYPE_RESERVATION_INSTALL;
                        buttonText = ResourceUtils.getString(R.string.install);
                        showTipsAt(TYPE_LAYOUT_FULL);
                        animateShow();
                    }
                    return true;
                }
                break;
            }
            case 32768:
                show();
                showDefaultBrowserTips();
                return true;
            case 65536:
                this.payload = data;
                if (data instanceof String) {
                    // Data is a ';'-separated record of message, label, name and extra, in that
                    // order. For example "Install now;lbl;file.apk;x" shows "Install now" and
                    // builds a task with label "lbl", name "file.apk" and extra "x". Fewer than
                    // four fields throws ArrayIndexOutOfBoundsException.
                    String tmp[] = ((String) data).split(";");
                    messageText = tmp[0];
                    DownloadTask task = new DownloadTask();
                    task.label = tmp[1];
                    task.name = tmp[2];
                    task.extra = tmp[3];
                    task.hidden = false;
                    actionData = task;
                    show();
                    bubbleType = TYPE_INSTALL_APK;
                    buttonText = ResourceUtils.getString(R.string.install);
                    showTipsAt(TYPE_LAYOUT_FULL);
                    animateShow();
                    return true;
                }
                break;
            case 131072:
                show();
                showSkinTips();
                return true;
            case 262144:
                this.payload = data;
                // Only a DownloadTask2 is accepted. Its notification icon gets the pause badge and
                // is shown in the half-screen layout with a two-line message.
                if (data instanceof DownloadTask2) {
                    DownloadTask2 task = (DownloadTask2) data;
                    show();
                    actionData = data;
                    Bitmap notificationIcon = DownloadNotifier.loadNotificationIcon(task);
                    if (notificationIcon != null) {
                        // The canvas draws into notificationIcon itself, so the badge lands
                        // bottom-right: with a 96 px icon and a 32 px badge it is drawn at offset
                        // 64,64.
                        Canvas canvas = new Canvas(notificationIcon);
                        Bitmap pauseIcon = ResourceUtils.getBitmap(R.drawable.common_icon_download_pause);
                        canvas.drawBitmap(pauseIcon, notificationIcon.getWidth() - pauseIcon.getWidth(),
                                notificationIcon.getHeight() - pauseIcon.getHeight(), null);
                    }
                    messageText = ResourceUtils.getString(R.string.download_space_full_tips) + "\r\n"
                            + ResourceUtils.getString(R.string.download_space_full_tips_push_tips);
                    bubbleType = TYPE_SPACE_FULL;
                    showTipsWithBitmap(TYPE_LAYOUT_HALF_SCREEN, BitmapUtils.Bitmap2Bytes(notificationIcon), false);
                    animateShow();
                    return true;
                }
                break;
            case 524288:
                // Fixed internal page address that handleAction opens when the enter button is
                // pressed.
                actionData = "qb://market/startpage";
                messageText = ResourceUtils.getString(R.string.qqmarket_show_enter_tips);
                show();
                bubbleType = TYPE_QQMARKET_ENTER;
                buttonText = ResourceUtils.getString(R.string.enter);
                showTipsAt(TYPE_LAYOUT_FULL);
                animateShow();
                return true;
            case 2097152:
                show();
                messageText = ResourceUtils.getString(R.string.auto_install_accessibility_error_tips);
                bubbleType = TYPE_ACCESSIBILITY_NOT_READY;
                buttonText = ResourceUtils.getString(R.string.menu_setting);
                showTipsAt(TYPE_LAYOUT_FULL);
                animateShow();
                return true;
            case 4194304:
                show();
                messageText = ResourceUtils.getString(R.string.auto_install_silent_install_error_tips);
                bubbleType = TYPE_SILENT_INSTALL_ERROR;
                buttonText = ResourceUtils.getString(R.string.setting_open);
                showTipsAt(TYPE_LAYOUT_FULL);
                animateShow();
                return true;
            // Four translation states share one builder, which picks the text and the button.
            case 6291456:
            case 6291472:
            case 6291712:
            case 6295552:
                showTranslateTips(type, data);
                return true;
            // Falls through to return true even when showBlockBubble ignores data that is not a
            // ChooserRequest.Info.
            case 8388608:
                showBlockBubble(data);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Order matters: applyBarHeight sets positionMode and barHeight before anything reads them,
     * resetViews drops the previous children, and showCloseButton runs after showActionButton
     * because its padding depends on the action button's visibility. Returns false only when rich
     * parsing yields nothing; the icon is then already added but no buttons are.
     */
    private synchronized boolean showTipsWithBitmap(int positionMode, byte[] icon, boolean rich) {
        applyBarHeight(positionMode);
        resetViews();

        setBackgroundDrawable(ResourceUtils.getSkinDrawable(R.drawable.theme_toolbar_bkg_normal));
        setIconBitmap(icon);

        if (rich) {
            if (!buildRichContent(messageText))
                return false;
        } else {
            createTextContent(messageText, secondaryText);
        }

        showActionButton();
        showCloseButton();

        return true;
    }

    private boolean showTipsWithBytes(byte[] icon) {
        bubbleType = TYPE_NORMAL_MSG;
        // Click event types 6, 8, 9 and 10 carry rich markup and get the taller half-screen bar;
        // everything else is plain text in the full bar.
        boolean isRichText = clickEvent != null
                && (clickEvent.type == 6 || clickEvent.type == 8 || clickEvent.type == 9
                        || clickEvent.type == 10);

        boolean showResult = showTipsWithBitmap(isRichText ? TYPE_LAYOUT_HALF_SCREEN : TYPE_LAYOUT_FULL, icon,
                isRichText);
        if (showResult) {
            // Slides in only when content was built; a failed rich parse leaves the bubble shown
            // but not animated.
            animateIn();
        }
        return showResult;
    }

    /**
     * Mode values other than the two known ones keep the previous barHeight. refreshLayout then
     * pushes the new height to the overlay.
     */
    private void applyBarHeight(int type) {
        positionMode = type;
        if (type == TYPE_LAYOUT_FULL) {
            barHeight = ResourceUtils.getDimen(R.dimen.push_tips_bar_height);
        } else if (type == TYPE_LAYOUT_HALF_SCREEN) {
            barHeight = ResourceUtils.getDimen(R.dimen.push_tips_bar_height_ext);
        }

        refreshLayout();
    }

    /**
     * Payload is a String[] of source and target language codes. The translating state sets an
     * empty button, so showActionButton shows none, and it keeps the previous bubbleType; the
     * success and error states both offer revert.
     */
    private void showTranslateTips(int type, Object payload) {
        show();
        if (type == 6291456) {
            if (payload != null) {
                messageText = String.format(ResourceUtils.getString(R.string.transalte_info),
                        translateLanguageName(((String[]) payload)[0]),
                        translateLanguageName(((String[]) payload)[1]));
            }
            buttonText = ResourceUtils.getString(R.string.transalte_btn_do);
            bubbleType = TYPE_TRANSLATE_DO;

        } else if (type == 6291472) {
            buttonText = "";
            messageText = ResourceUtils.getString(R.string.transalte_info_translating);
        } else if (type == 6291712) {
            if (payload != null) {
                messageText = String.format(ResourceUtils.getString(R.string.transalte_info_success),
                        translateLanguageName(((String[]) payload)[0]),
                        translateLanguageName(((String[]) payload)[1]));
            }
            bubbleType = TYPE_TRANSLATE_REVERT;
            buttonText = ResourceUtils.getString(R.string.transalte_btn_revert);

        } else if (type == 6295552) {
            messageText = ResourceUtils.getString(R.string.transalte_info_error);
            bubbleType = TYPE_TRANSLATE_REVERT;
            buttonText = ResourceUtils.getString(R.string.transalte_btn_revert);
        }
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    /**
     * Accepts only more than four bytes of image data; otherwise any existing icon view is hidden.
     * A decode that runs out of memory is reported and the icon hidden. Larger images are scaled:
     * with a 48×40 box, a 100×100 image becomes 48×48 and a 120×60 image 48×40, while the layout
     * params are always 48×40.
     */
    private void setIconBitmap(byte[] bitmap) {
        if (bitmap != null && bitmap.length > 4) {
            if (iconView == null) {
                iconView = new QBImageView(getContext());
                // Index 0 keeps the icon leftmost, ahead of the text and the buttons added later.
                addView(iconView, 0);
            }
            Bitmap newBmp = null;
            try {
                newBmp = BitmapUtils.getBitmaptemp(bitmap);
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().reportException(e);
            }

            if (newBmp != null) {

                // Disabled so the icon does not react to presses or show a pressed state.
                iconView.setEnabled(false);

                int original_width = newBmp.getWidth();
                int original_height = newBmp.getHeight();
                LinearLayout.LayoutParams iconLayout;

                int new_width = 0;
                int new_height = 0;
                Bitmap scaledBitmap = null;

                if (original_width < this.iconWidth && original_height < this.iconHeight) {
                    new_width = original_width;
                    new_height = original_height;

                    iconLayout = new LinearLayout.LayoutParams(new_width, new_height);
                    iconView.setImageBitmap(newBmp);
                    iconBitmap = newBmp;
                } else {
                    new_width = this.iconWidth;
                    if (original_width == original_height) {
                        new_height = this.iconWidth;
                    } else {
                        new_height = this.iconHeight;
                    }

                    iconLayout = new LinearLayout.LayoutParams(this.iconWidth, this.iconHeight);

                    try {
                        scaledBitmap = Bitmap.createScaledBitmap(newBmp, new_width, new_height, true);
                    } catch (OutOfMemoryError e) {
                        CrashReporter.getInstance().reportError(e);
                        return;
                    }

                    iconView.setImageBitmap(scaledBitmap);
                    iconBitmap = scaledBitmap;
                }

                iconLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                iconView.setLayoutParams(iconLayout);
                iconView.setUseMaskForNightMode(true);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        } else {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns markup into one text view per RichParagraph, stacked in a vertical column; other
     * top-level nodes are skipped. A parse exception leaves nodes null and the method returns
     * false, although the empty column has already been added.
     */
    private boolean buildRichContent(String content) {
        if (TextUtils.isEmpty(content))
            return false;

        List<RichNode> nodes = null;
        try {
            nodes = RichParser.parse(content);
        } catch (Exception e) {

        }

        if (contentLayout == null) {

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, -1, 1.0F);
            contentLayout = new QBLinearLayout(getContext());

            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentParams.leftMargin = leftMargin;
            contentLayout.setLayoutParams(contentParams);

            addView(contentLayout);

        }

        // Parse success
        if (nodes != null && 0 != nodes.size()) {

            if (nodes.size() > 0) {

                for (RichNode node : nodes) {
                    if (node instanceof RichParagraph) {
                        List<RichNode> slibings = node.getChildren();

                        if (slibings == null)
                            continue;

                        String sp = node.getAttribute("sp");
                        String ep = node.getAttribute("ep");

                        // 增加缩进，通过增加全角空格：　
                        if (sp != null && ep == null) {
                            int spNum = Integer.valueOf(sp).intValue();
                            for (int i = 0; i < spNum; i++) {
                                slibings.get(0).text = "　" + slibings.get(0).text;
                            }
                        }

                        SpannableStringBuilder ssb = new SpannableStringBuilder();

                        for (RichNode sNode : slibings) {
                            if (sNode instanceof RichText) {

                                RichText text = (RichText) sNode;
                                SpannableString ss = new SpannableString(text.text);
                                String size = text.getAttribute("size");
                                // A size attribute that cannot be converted keeps
                                // RichText.DEFAULT_SIZE.
                                int rawSize = RichText.DEFAULT_SIZE;
                                if (size != null) {
                                    try {
                                        rawSize = ResourceUtils.getSizePx(Integer.valueOf(size));
                                    } catch (Exception e) {

                                    }

                                }
                                ss.setSpan(new AbsoluteSizeSpan(rawSize), 0, text.text.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                String color = text.getAttribute("color");
                                int rawColor = 0;
                                if (color != null) {
                                    try {
                                        // The attribute is hex without '#', parsed by
                                        // Color.parseColor as RRGGBB or AARRGGBB; anything
                                        // unparseable falls back to the normal tips text colour.
                                        rawColor = Color.parseColor("#" + color);
                                    } catch (Exception e) {
                                        rawColor = getDefaultTextColor();
                                    }
                                } else {
                                    rawColor = getDefaultTextColor();
                                }
                                ss.setSpan(new ForegroundColorSpan(rawColor), 0, text.text.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                                String underline = text.getAttribute("ul");
                                boolean ul = false;
                                if (underline != null) {
                                    try {
                                        // Boolean.valueOf accepts "true" in any case; any other
                                        // value leaves the text without underline.
                                        ul = Boolean.valueOf(underline).booleanValue();
                                    } catch (Exception e) {

                                    }
                                }
                                if (ul) {
                                    ss.setSpan(new UnderlineSpan(), 0, text.text.length(),
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }

                                ssb.append(ss);
                            } else if (sNode instanceof RichStar) {
                                // 计算星星的数量
                                String img = "　";
                                String star = sNode.text;

                                for (int i = 0; i < sNode.text.length(); i++) {
                                    if (img.charAt(0) == star.charAt(i)) {
                                        ssb.append(img.charAt(0));
                                    } else {
                                        break;
                                    }
                                }

                                star = star.replace(img, "");
                                star = star.trim();
                                int starCount = Integer.valueOf(star);
                                for (int i = 0; i < starCount; i++) {

                                    Drawable drawable = ResourceUtils.getDrawable(R.drawable.star);

                                    if (null != drawable) {
                                        // Bounds must be set, or the ImageSpan has no size to lay
                                        // out.
                                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                                drawable.getIntrinsicHeight());
                                    }

                                    // Each star is a one-character placeholder that the ImageSpan
                                    // draws over, aligned to the text baseline.
                                    String stItem = "a";
                                    ImageSpan span;
                                    SpannableString ss = new SpannableString(stItem);
                                    span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

                                    ss.setSpan(span, 0, stItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    ssb.append(ss);

                                }
                            }

                        }

                        HeadTextView textView = new HeadTextView(getContext());
                        textView.setIncludeFontPadding(false);
                        // Left padding equals the width of ep stars, indenting the paragraph to
                        // line up with a star row.
                        textView.setPadding(computeStarsWidth(node), textView.getPaddingTop(),
                                textView.getPaddingRight(), textView.getPaddingBottom());

                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setMaxLines(2);
                        textView.setTextSize(textSize);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(textParams);
                        CharSequence styledText = ssb.subSequence(0, ssb.length());
                        textView.setText(styledText);
                        contentLayout.addView(textView);
                    }
                }
            }
            // True whenever parsing produced nodes, even if none of them was a paragraph and no
            // text view was added.
            return true;
        } else {
            return false;
        }

    }

    /**
     * Plain-text bubble without an icon, used by every fixed-message type.
     */
    private void showTipsAt(int positionMode) {
        showTipsWithBitmap(positionMode, null, false);

    }

    /**
     * Width is the shorter screen side, so a 1080×1920 screen gives 1080 in either orientation.
     */
    private ViewGroup.LayoutParams createFullLayoutParams() {
        return new FrameLayout.LayoutParams(
                Math.min(GdiMeasureImpl.getScreenWidth(getContext()), GdiMeasureImpl.getScreenHeight(getContext())),
                barHeight);
    }

    private void showRecoverTips() {
        this.messageText = ResourceUtils.getString(R.string.abnormal_recover_message);
        bubbleType = TYPE_RECOVER;
        this.buttonText = ResourceUtils.getString(R.string.abnormal_recover_ok);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    private void showProtectEyeTips() {
        this.messageText = ResourceUtils.getString(R.string.protece_eye_bubble_message);
        bubbleType = TYPE_PROTECT_EYE;
        this.buttonText = ResourceUtils.getString(R.string.protece_eye_bubble_btn_text);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    private void showDefaultBrowserTips() {
        this.messageText = ResourceUtils.getString(R.string.setting_default_browser_bubble_message);
        bubbleType = TYPE_DEFAULT_BROWSER;
        this.buttonText = ResourceUtils.getString(R.string.setting_default_browser_bubble_btn_text);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();

    }

    private void showSkinTips() {
        this.messageText = ResourceUtils.getString(R.string.setting_skin_bubble_message);
        bubbleType = TYPE_SKIN;
        this.buttonText = ResourceUtils.getString(R.string.setting_skin_bubble_btn_text);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    private void showNewYearTips() {
        this.messageText = ResourceUtils.getString(R.string.splash_new_year_eggs_skin_tip);
        bubbleType = TYPE_NEW_YEAR_SKIN;
        this.buttonText = ResourceUtils.getString(R.string.splash_new_year_eggs_tips_backup);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    private void showClipboardTips() {
        this.messageText = ResourceUtils.getString(R.string.clipboard_draft_tips);
        this.buttonText = ResourceUtils.getString(R.string.i_know);
        bubbleType = TYPE_CLIPBOARD;
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    private void showDemoTips() {
        bubbleType = TYPE_DEMO_TEST;
        this.buttonText = ResourceUtils.getString(R.string.menu_tab_settings);

        // Increments then wraps, cycling 0→1→2→3→0; starting from 0, the first demo shown is index
        // 1.
        demoIndex = ++demoIndex % 4;

        if (demoIndex == 0) {
            this.messageText = "设置我为默认浏览器，才有更快的上网速度哦！";
            showTipsAt(TYPE_LAYOUT_FULL);
        } else if (demoIndex == 1) {
            messageText = "这是消息类型的测试文字\r\n联系电话：123.\r\n%^&$^%&^^%xxxx\r\n笑嘻嘻笑嘻嘻笑嘻嘻系\r\njtajfdoahfdoafho\r\n这是内容类型为1的测试文字\r\n%^&$^%&^^%xxxx\r\n联系电话：.\r\n笑嘻嘻笑嘻嘻笑嘻嘻系\r\njtajfdoahfdoafho";
            secondaryText = "123";
            bubbleType = TYPE_CONTENT;
            showTipsAt(TYPE_LAYOUT_FULL);
        } else if (demoIndex == 2) {
            messageText = "<p sp=\"2\"><txt color=\"ffff0000\" size=\"14\" ul=\"true\">作者：韩寒（主编）</txt></p><p ep=\"3\"><txt>简介：14个月精心打磨，愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。</txt></p><p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";
            bubbleType = TYPE_CONTENT;
            showTipsWithBitmap(TYPE_LAYOUT_HALF_SCREEN, null, true);
        } else if (demoIndex == 3) {
            messageText = "<p><txt ul=\"true\">新书推荐：《一个：很高兴见到你》</txt></p><p><txt color=\"ffff0000\" size=\"14\">作者：韩寒（主编）</txt></p><p ep=\"3\"><txt>简介：14个月精心打磨，愿读者</txt><txt color=\"ff00ffff\" size=\"16\">享受</txt><txt>阅读的</txt><txt color=\"ffff00ff\">简单</txt><txt>快乐。</txt></p><p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";
            bubbleType = TYPE_CONTENT;
            showTipsWithBitmap(TYPE_LAYOUT_HALF_SCREEN, null, true);
        }

        animateIn();
    }

    private void showWebviewTips() {
        this.messageText = ResourceUtils.getString(R.string.webview_relayout);
        bubbleType = TYPE_WEBVIEW_RELAYOUT;
        this.buttonText = ResourceUtils.getString(R.string.menu_tab_settings);
        showTipsAt(TYPE_LAYOUT_FULL);
        animateShow();
    }

    /**
     * Starts transparent and offset by its own height, downward on phones and upward on pads, then
     * animates to rest in 250 ms. Before the first layout getHeight is 0, so the bubble only fades
     * in.
     */
    private void animateIn() {

        ViewAlphaUtils.setAlpha(this, 0);

        if (DeviceUtils.isPad()) {
            ViewAlphaUtils.setTranslationY(this, -1.0f * this.getHeight());
        } else {
            ViewAlphaUtils.setTranslationY(this, this.getHeight());
        }
        ViewAnimator.animate(this)
                .alpha(1)
                .translationY(0)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

    }

    /**
     * Fade-in only, with no slide, for fixed-message bubbles.
     */
    private void animateShow() {

        ViewAlphaUtils.setAlpha(this, 0);

        ViewAnimator.animate(this)
                .alpha(1)
                .setDuration(250)
                .start();

    }

    private int getTipsWidth() {
        return bubbleType == TYPE_CLIPBOARD || bubbleType == TYPE_POPUP_BLOCK_UNDO
                ? iKnowWidth : restoreWidth;
    }

    /**
     * No button when the text is empty or the bubble is TYPE_CONTENT. Otherwise a new button is
     * created each call; resetViews has already dropped the previous one.
     */
    private void showActionButton() {
        boolean show = TextUtils.isEmpty(buttonText) ? false : true;
        if (!show || bubbleType == TYPE_CONTENT) {
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }

            return;
        }

        int width = getTipsWidth();

        actionButton = new ClickableView(getContext(), 7);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, restoreHeight);
        buttonParams.leftMargin = leftMargin;
        buttonParams.rightMargin = buttonParams.leftMargin;
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        actionButton.setLayoutParams(buttonParams);
        actionButton.setText(buttonText);
        addView(actionButton);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // handleAction returns true when it has dismissed or released the bubble itself;
                // otherwise it is released here. The stat report with action code 2 follows either
                // way.
                boolean hide = handleAction();

                if (!hide) {
                    hideAndRelease();
                }
                TipsStatReporter.getInstance().report(taskId, msgId, 2, 0);
            }
        });

    }

    /**
     * Clipboard bubbles get no close button. In the full bar, or on any pad, the button fills the
     * bar height and is centred, with extra left padding only when no action button is visible. In
     * the phone half-screen bar it is pinned top-right.
     */
    private void showCloseButton() {
        if (bubbleType == TYPE_CLIPBOARD) {
            return;
        }

        closeButton = new QBImageView(getContext());
        LinearLayout.LayoutParams closeParams;

        if (positionMode != TYPE_LAYOUT_HALF_SCREEN || DeviceUtils.isPad()) {
            closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            closeParams.gravity = Gravity.CENTER;
            int startPadding = actionButton != null && actionButton.getVisibility() == View.VISIBLE
                    ? closeButton.getPaddingLeft() : closeRightMargin;
            closeButton.setPadding(startPadding, closeButton.getPaddingTop(), closeRightMargin,
                    closeButton.getPaddingBottom());
        } else {
            closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            closeParams.gravity = Gravity.TOP | Gravity.RIGHT;

            closeButton.setPadding(closeButton.getPaddingLeft(), closeTopMargin, closeRightMargin,
                    closeButton.getPaddingBottom());
        }

        closeButton.setLayoutParams(closeParams);

        closeButton.setImageNormalPressIntIds(DeviceUtils.isPad() ? R.drawable.theme_pushtips_pad_btn_close
                : R.drawable.theme_pushtips_btn_close, 0, 0, R.color.theme_common_color_b1);
        closeButton.setUseMaskForNightMode(true);

        addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Per-type cleanup before the common exit animation in dismiss.
                switch (bubbleType) {
                    case TYPE_RECOVER:

                        RecoverManager.getInstance().setRecoverEnabled(false);
                        StatManager.getInstance().reportEvent("H130");
                        StatManager.getInstance().setStatEnabled(false);
                        break;

                    case TYPE_NORMAL_MSG: {
                        // sourceTag values are compared literally against these two identifiers;
                        // any other tag runs the click event's close handling and reports the
                        // close.
                        if ("downoad_resume_push_msg".equals(sourceTag)) {
                            DownloadManager manager;

                            // Locks on the engine instance while fetching the download manager;
                            // handleAction follows the same pattern.
                            synchronized (BrowserEngine.getInstance()) {
                                manager = DownloadManager.getDefaultInstance();
                            }

                            manager.cancelRunningTasks();
                        } else if ("qb://filesystem/collectfile?continueinterrupted".equals(sourceTag)) {

                            IWeiyunManager weiyunMgr = FileModuleManager.getWeiyunManager();
                            if (weiyunMgr != null) {
                                boolean hasInterruptedUploadTask = weiyunMgr.hasInterruptedUploadTask();
                                if (hasInterruptedUploadTask)
                                    weiyunMgr.pauseInterruptedUploadTask();
                            }
                        } else {

                            if (clickEvent != null) {
                                TipsClickHandler.handleClick(clickEvent);
                            }

                            if (msgId != 0) {
                                // Action code 4 with subtype 1 is reported only for messages with
                                // a non-zero id.
                                TipsStatReporter.getInstance().report(taskId, msgId, 4, 1); //是用户关闭
                            }

                        }
                        break;
                    }
                    case TYPE_DEFAULT_BROWSER: {
                        StatManager.getInstance().reportEvent("AWNM3");
                        break;
                    }
                    case TYPE_FAST_SPREAD_TIPS: {
                        int count = ShareManager.getInstance().clearCurTips();
                        TipsStatReporter.getInstance().reportClearCount(count);
                        StatManager.getInstance().reportEvent("N179");
                        break;
                    }
                    case TYPE_PROTECT_EYE:
                        StatManager.getInstance().reportEvent("AWHH011");
                        break;
                    case TYPE_RESERVATION_INSTALL:
                        actionData = null;
                        break;
                    case TYPE_POPUP_BLOCK_SHOW:
                        actionData = null;
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        });
    }

    private int getDefaultTextColor() {
        return ResourceUtils.getColor(R.color.msg_tips_text_normal);
    }

    /**
     * Drops every child and view reference so the next build starts empty; the lazy checks in
     * createTextContent and buildRichContent rely on these nulls.
     */
    private void resetViews() {
        removeAllViews();
        contentText = null;
        contentLayout = null;
        iconView = null;
        iconBitmap = null;
        closeButton = null;
        actionButton = null;
    }

    public int getType() {
        return tipsType;
    }

    public void showTipsOfType(int type) {
        showTipsWithData(type, null);
    }

    /**
     * Same as setTipsInfoFull with type 0.
     */
    public void setTipsInfo(int taskId, int msgId, String tips, String tag, String clickText, int expiredUnit,
            int expiredTime,
            byte flags, int layoutFlags) {

        setTipsInfoFull(taskId, msgId, tips, tag, clickText, expiredUnit, expiredTime, flags, 0, layoutFlags);
    }

    /**
     * Decodes the tips text and stores the ids, tag, button text and flags. Only expiredUnit 0
     * schedules a timeout, in seconds capped at 300: 20 gives 20000 ms and 500 gives 300000 ms. A
     * negative time is treated by Handler as no delay. An earlier pending timeout is not removed
     * here. The type argument is not stored.
     */
    public void setTipsInfoFull(int taskId, int msgId, String tips, String tag, String clickText, int expiredUnit,
            int expiredTime,
            byte flags, int type, int layoutFlags) {
        this.taskId = taskId;
        this.msgId = msgId;
        this.messageText = ProtocolDecoder.decode(tips);
        this.sourceTag = tag;
        this.buttonText = clickText;
        this.flags = flags;

        // 有效期以秒为单位，最长300秒
        if (expiredUnit == 0) {
            int limitTime = expiredTime <= 300 ? expiredTime : 300;
            uiHandler.sendEmptyMessageDelayed(TIPS_MSG_AUTO_DISMISS, limitTime * 1000);
        }

        this.layoutMode = layoutFlags;
    }

    public void showTipsWithData(int type, Object data) {
        showTipsByType(type, data, null);
    }

    public void setClickEvent(ClickEvent event) {
        this.clickEvent = event;
    }

    /**
     * Resuming the bound window releases the bubble entirely.
     */
    @Override
    public void onTaskResumed(MainFrame task) {
        if (task != null && task.getWindowId() == currentWindowId) {
            hideAndRelease();
        }
    }

    /**
     * Switching to another window only hides the bubble, so onTaskStateChanged can show it again
     * when the bound window returns.
     */
    @Override
    public void onTaskChanged(MainFrame task, boolean exiting) {
        if (task != null && task.getWindowId() != currentWindowId) {
            hide();
        }
    }

    /**
     * With flag bit 0 set, binds the bubble to the current window and registers for window events;
     * hideAndRelease unregisters.
     */
    public boolean showTips(int type, byte[] bitmap) {
        // 切换窗口后隐藏
        if ((flags & 1) != 0) {

            TabWindowManager wm = TabWindowManager.getInstance();

            if (null != wm) {

                MainFrame f = wm.getCurrentWindow();

                if (f != null) {
                    currentWindowId = f.getWindowId();
                    wm.addListener(this);
                }
            }
        }

        return showTipsByType(type, null, bitmap);
    }

    /**
     * Skips the update when the bubble is not attached, or while a view Animation is running on a
     * visible bubble. With layoutMode 7 the overlay params are never updated here.
     */
    public void refreshLayout() {
        if (getParent() == null) {
            return;
        }

        if (getVisibility() == View.VISIBLE) {
            Animation animation = getAnimation();
            if (animation != null && animation.hasStarted() && !animation.hasEnded()) {

                return;
            }
        }
        if (layoutMode != 7) {
            ViewGroup.LayoutParams layoutParams = createLayoutParams();
            TabWindowManager.getInstance().updateOverlayLayout(this, layoutParams);
        }
    }

    @Override
    public void onTaskStateChanged(MainFrame task) {
        if (task != null) {
            if (task.getWindowId() == currentWindowId) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Pads get a fixed width at the top-right, below the nav bar when it is missing or visible.
     * Phones get the bar bottom-centred, lifted by the status bar height once the engine reports
     * ready.
     */
    public ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams result;

        if (layoutMode == 7) {
            result = createFullLayoutParams();
        } else {
            FrameLayout.LayoutParams tempResult = new FrameLayout.LayoutParams(
                    Math.min(GdiMeasureImpl.getScreenWidth(getContext()), GdiMeasureImpl.getScreenHeight(getContext())),
                    barHeight);

            if (DeviceUtils.isPad()) {
                tempResult.width = ResourceUtils.getDimen(R.dimen.pushtips_pad_width);
                tempResult.gravity = Gravity.TOP | Gravity.RIGHT;
                tempResult.rightMargin = ResourceUtils.getDimen(R.dimen.pushtips_pad_right_margin);
                NavBarLayout nb = ScreenUtils.getInstance().getNavBar();
                if (nb == null || nb.getVisibility() == View.VISIBLE) {
                    tempResult.topMargin = ScreenUtils.getNavBarHeight();
                } else {
                    tempResult.topMargin = 0;
                }

            } else {
                tempResult.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                if (BrowserEngine.getInstance().getEngine().isReady()) {
                    tempResult.bottomMargin = StatusBarHelper.getStatusBarHeight();
                }
            }
            result = tempResult;
        }

        return result;
    }

    // 使用当前图标重新显示提示
    public void refreshTipsBitmap() {
        // Rebuilds the current bubble with its existing icon: the bytes come from the view's
        // BitmapDrawable, or else from the cached iconBitmap. Type 16 re-reads the share list, the
        // data-driven types replay payload, and the rest go through showTips, which re-binds to
        // the current window when flag bit 0 is set.
        byte iconBitmap[] = null;
        if (iconView != null) {
            Drawable d = iconView.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                iconBitmap = BitmapUtils.Bitmap2Bytes(((BitmapDrawable) d).getBitmap());
            } else if (this.iconBitmap != null) {
                iconBitmap = BitmapUtils.Bitmap2Bytes(this.iconBitmap);
            }
        }

        if (tipsType == 16) {
            List<ShareItem> msgList = ShareManager.getInstance().getCurMsgList();
            if (msgList != null && msgList.size() > 0) {
                showTipsByType(tipsType, msgList, iconBitmap);
            }
        } else if (tipsType != 8192
                && tipsType != 16384
                && tipsType != 65536
                && tipsType != 524288
                && tipsType != 262144
                && tipsType != 8388608) {
            showTips(tipsType, iconBitmap);
        } else {
            showTipsWithData(tipsType, payload);
        }
    }

    /**
     * Runs the action for the current bubbleType. Returns true when it has already dismissed or
     * released the bubble; every case that breaks out of the switch returns false, and the caller
     * then releases it.
     */
    boolean handleAction() {
        switch (bubbleType) {
            case TYPE_RECOVER: // 异常恢复
                hideAndRelease();

                RecoverManager.getInstance().doRecover();
                StatManager.getInstance().reportEvent("H131");
                StatManager.getInstance().setStatEnabled(false);
                return true;
            case TYPE_NORMAL_MSG: // 普通消息
                TipsClickHandler.handleClick(clickEvent, sourceTag);
                dismiss();
                return true;
            case TYPE_DEMO_TEST: // demo
            {
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ViewID", 1);
                bundle.putInt("button", 9);
                FunctionWindowManager.getInstance().openWindow(104, bundle);
                StatManager.getInstance().reportEvent("N56");
                return true;
            }
            case TYPE_DEFAULT_BROWSER: // 设置默认浏览器
            {
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ViewID", 1);
                bundle.putInt("showSecondView", 13);
                bundle.putBoolean("needAnimation", false);
                FunctionWindowManager.getInstance().openWindow(104, bundle);
                StatManager.getInstance().reportEvent("AWNM2");
                return true;
            }
            case TYPE_FAST_SPREAD_TIPS: {
                List<ShareItem> msgList = ShareManager.getInstance().getCurMsgList();
                if (msgList != null) {
                    ShareManager.getInstance().openMultiPages(msgList, ShareManager.getInstance().getCurType());
                    int count = ShareManager.getInstance().clearCurTips();
                    TipsStatReporter.getInstance().reportClearCount(count);
                }
                dismiss();
                StatManager.getInstance().reportEvent("N420");
                return true;
            }
            case TYPE_CLIPBOARD: // 剪切板
                dismiss();
                return true;
            case TYPE_WEBVIEW_RELAYOUT: {
                StatManager.getInstance().reportEvent("N352");
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ViewID", 7);
                bundle.putInt("button", 43);
                FunctionWindowManager.getInstance().openWindow(104, bundle);
                return true;
            }
            case TYPE_YINGYONGBAO_TIPS: {
                hideAndRelease();
                String appName = null;
                long appSize = 0;
                String url = null;
                // The parts are present only when showYingyongbaoTips ran; otherwise name, size
                // and url stay at null, 0 and null.
                if (messageParts.size() > 0) {
                    if (messageParts.get(0) != null) {
                        appName = messageParts.get(0).toString();
                    }
                    if (messageParts.get(1) != null && messageParts.get(1).toString() != null) {
                        appSize = Long.parseLong(messageParts.get(1).toString());
                    }
                    if (messageParts.get(2) != null) {
                        url = messageParts.get(2).toString();
                    }
                }

                DownloadManager dm;
                synchronized (BrowserEngine.getInstance()) {
                    dm = DownloadManager.getDefaultInstance();
                }
                // An existing task under the same name is deleted before the new hidden,
                // resumable, foreground download starts in the configured download directory.
                DownloadTask2 existTask = DownloadProvider.getTask(appName);
                if (existTask != null) {
                    dm.deleteTask(existTask.getTask(), true);
                }
                DownloadTask task = new DownloadTask();
                task.name = appName;
                task.label = url;
                task.url = url;
                task.totalSize = appSize;
                task.extension = ConfigUtils2.getDownloadDir().getPath();
                task.hidden = true;
                task.resumable = true;
                task.foreground = true;
                dm.startDownload(task);
                StatManager.getInstance().reportEvent("N441");
                break;
            }
            case TYPE_WIFI_DOWNLOAD_TIPS: {
                byte value = ExternalFeatureManager.getInstance().getState(ExternalFeatureManager.FEATURE_ID);
                if (AppSettings.getInstance() != null) {
                    String wifiDlMode = "AHNG111_" + SafetyConfig.loadWifiDlMode() + "-" + GuidUtils.getChannelId();
                    StatManager.getInstance().reportEvent(wifiDlMode);
                }
                // Clears the feature state only when it is 2, the same state that gated showing
                // this bubble.
                if (value == 2) {
                    ExternalFeatureManager.getInstance().clearState(ExternalFeatureManager.FEATURE_ID);
                }
                break;
            }
            case TYPE_PROTECT_EYE:
                dismiss();
                PageToolBoxProxy.getInstance().showProtecteEyeDialog(true);
                StatManager.getInstance().reportEvent("AWHH010");
                break;

            case TYPE_NEW_YEAR_SKIN: {
                BrowserSettingHelper helper = BrowserSettingHelper.getInstance();
                if (helper != null) {
                    // Applies the skin, then shows a toast whose click opens the skin centre page.
                    helper.setSkinId("lsjd");
                    NotificationToast toast = new NotificationToast(ResourceUtils.getString(
                            R.string.splash_new_year_eggs_tips_backup_toast)
                            + ResourceUtils.getString(R.string.comma), ResourceUtils.getString(R.string
                            .home_nav_card_click_look_detail), 0);

                    toast.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserEngine.getInstance();
                            String url = "qb://setting/skin_center";
                            new OpenRequest(url).setFlags(33).setWindowType((byte) -1)
                                    .setExtras((Bundle) null).open();
                        }
                    });
                    toast.show();
                }
                break;
            }
            case TYPE_PUSH_AUTHORIZE: {
                FunctionWindowManager.getInstance().openWindow(102);
                break;
            }
            case TYPE_RESERVATION_INSTALL: {
                if (actionData instanceof String) {
                    // The key is looked up again at click time, because the task may have been
                    // removed since the bubble was shown; a missing task shows a not-found tip.
                    DownloadTask2 task = DownloadProvider.getTask((String) actionData);
                    if (task != null) {
                        DownloadStarter.startDownload(task.getFilePath());
                        AppDownloadStatManager.StatRecord record = new AppDownloadStatManager.StatRecord();
                        record.action = "4";
                        record.ext = "4";
                        record.packageName = task.getLabel();
                        record.url = task.getTaskUrl();
                        record.source = AppDownloadStatManager.getTaskStatType(task);
                        AppDownloadStatManager.getInstance().addRecord(
                                record);
                    } else {
                        TipsToast.showResourceTip(R.string.file_to_open_not_exist, 0);
                    }
                }
                actionData = null;
                break;
            }
            case TYPE_INSTALL_APK:
                if (actionData instanceof DownloadTask) {
                    StatManager.getInstance().reportEvent("ATNX38");
                    DownloadManager dm;

                    synchronized (BrowserEngine.getInstance()) {
                        dm = DownloadManager.getDefaultInstance();
                    }
                    dm.startDownload((DownloadTask) actionData);
                }
                actionData = null;
                break;
            case TYPE_SKIN: {
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ViewID", 1);
                bundle.putInt("showSecondView", 29);
                bundle.putBoolean("needAnimation", false);
                FunctionWindowManager.getInstance().openWindow(104, bundle);
                return true;
            }
            case TYPE_QQMARKET_ENTER:
                if (actionData instanceof String) {
                    BrowserEngine.getInstance();
                    new OpenRequest(
                            (String) actionData)
                            .setFlags(33)
                            .setWindowType((byte) -1)
                            .setExtras((Bundle) null)
                            .open();
                }
                actionData = null;
                break;
            case TYPE_ACCESSIBILITY_NOT_READY: {
                // Opened through the application context; any exception from startActivity is
                // ignored.
                Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                try {
                    AppContext.getContext().startActivity(i);
                } catch (Exception e) {

                }
                break;
            }
            case TYPE_SILENT_INSTALL_ERROR: {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ViewID", 44);
                    FunctionWindowManager.getInstance().openWindow(104, bundle, true,
                            true);
                } catch (Exception e) {

                }
                break;
            }
            case TYPE_VIDEO_PROMOTE: {
                BrowserEngine.getInstance();
                // Opens a fixed page in a new window with the same flags the other page-opening
                // cases use.
                new OpenRequest("http://v.html5.example/?ch=003002")
                        .setFlags(33)
                        .setWindowType((byte) 125)
                        .setExtras((Bundle) null)
                        .open();
                break;
            }
            // Releases first, then asks the current page's translate helper for action 0
            // (translate) or, below, 1 (revert), when both exist.
            case TYPE_TRANSLATE_DO:
                hideAndRelease();
                if (BrowserEngine.getInstance().getCurrentWebView() != null
                        && BrowserEngine.getInstance().getCurrentWebView().getTranslateHelper() != null) {
                    BrowserEngine.getInstance().getCurrentWebView().getTranslateHelper()
                            .doTranslateAction(0);
                }
                return true;

            case TYPE_TRANSLATE_REVERT:
                hideAndRelease();
                if (BrowserEngine.getInstance().getCurrentWebView() != null
                        && BrowserEngine.getInstance().getCurrentWebView().getTranslateHelper() != null) {
                    BrowserEngine.getInstance().getCurrentWebView().getTranslateHelper()
                            .doTranslateAction(1);
                }
                return true;

            case TYPE_POPUP_BLOCK_SHOW:
                try {
                    // The popup-block callback receives false for show and true for undo; payload
                    // is cleared afterwards so the request is not answered twice.
                    if (payload != null && payload instanceof ChooserRequest.Info) {
                        ((ChooserRequest.Info) payload).callback.onReceiveValue(false);
                    }
                } catch (Exception e) {

                }
                payload = null;
                break;
            case TYPE_POPUP_BLOCK_UNDO:
                try {
                    if (payload != null && payload instanceof ChooserRequest.Info) {
                        ((ChooserRequest.Info) payload).callback.onReceiveValue(true);
                    }
                } catch (Exception e) {

                }
                payload = null;
                break;
            case TYPE_SPACE_FULL:
                // Notifies InstallStateManager only when a particular package is installed.
                if (PackageUtils.getInstalledPackageInfo("com.tencent.qqpimsecure", AppContext.getContext()) != null) {
                    InstallStateManager.onSecureAppInstalled();
                }
                actionData = null;
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Cancels the timeout, resets alpha and offset, then fades and slides out in 250 ms. The end
     * listener releases the bubble, and the HIDE message posted at 260 ms releases it if that
     * callback does not come; the handler's visibility check keeps the two from releasing twice.
     */
    public void dismiss() {

        uiHandler.removeMessages(TIPS_MSG_AUTO_DISMISS);

        ViewAlphaUtils.setAlpha(this, 1);
        ViewAlphaUtils.setTranslationY(this, 0);
        ViewAnimator.animate(this)
                .alpha(0)
                .translationY(DeviceUtils.isPad() ? -1.0f * this.getHeight() : this.getHeight())
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new ViewAnimation.Listener() {

                    @Override
                    public void onAnimationCancel(ViewAnimation animation) {

                    }

                    @Override
                    public void onAnimationEnd(ViewAnimation animation) {
                        uiHandler.removeMessages(TIPS_MSG_HIDE);
                        hideAndRelease();
                    }

                    @Override
                    public void onAnimationRepeat(ViewAnimation animation) {

                    }

                    @Override
                    public void onAnimationStart(ViewAnimation animation) {

                    }
                })
                .start();

        uiHandler.sendEmptyMessageDelayed(TIPS_MSG_HIDE, 250 + 10);
    }

    /**
     * Hides, removes the overlay and the window listener, and clears buttonText so a later build
     * does not reuse the old button label.
     */
    public void hideAndRelease() {
        uiHandler.removeMessages(TIPS_MSG_AUTO_DISMISS);
        setVisibility(View.GONE);

        TabWindowManager.getInstance().removeOverlayView(this);

        buttonText = null;
        TabWindowManager.getInstance().removeListener(this);

        FileListManager.getInstance().release();

    }

    /**
     * Reports the timeout with action code -1 only if the bubble is still visible, then animates
     * it out.
     */
    void onAutoDismiss() {
        if (this.getVisibility() == View.VISIBLE) {
            TipsStatReporter.getInstance().report(taskId, msgId, -1, 2);
        }
        dismiss();
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event) {
        switchSkin();
    }

    /**
     * Reapplies the skin background, the close button drawables and the plain text colours;
     * rich-text views keep the colours set when they were built.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        setBackgroundDrawable(ResourceUtils.getSkinDrawable(R.drawable.theme_toolbar_bkg_normal));
        if (closeButton != null) {
            closeButton.setImageNormalPressIds(
                    DeviceUtils.isPad() ? R.drawable.theme_pushtips_pad_btn_close
                            : R.drawable.theme_pushtips_btn_close,
                    QBStyleConstants.STYLE_NORMAL,
                    DeviceUtils.isPad() ? R.drawable.theme_pushtips_pad_btn_close_press
                            : R.drawable.theme_pushtips_btn_close_press,
                    QBStyleConstants.STYLE_NORMAL
            );
        }
        if (contentText != null) {
            contentText.setTextColorIds(R.color.msg_tips_text_normal, R.color.msg_tips_text_pressed);
        }
    }
}
