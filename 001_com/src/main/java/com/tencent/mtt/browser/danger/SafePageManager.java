/*
 * Tracks the security verdict of each loaded browser tab and drives a single warning popup for
 * risky pages. onTabLoaded posts the tab to a short-task work looper. There, checkTabUrl reads the
 * tab's result level, updates persisted visit flags and an unsafe-page counter in a multi-process
 * preferences file, and may post the result back to the main looper. handleMessage then builds or
 * reuses one SafetyTipPopup and shows it anchored to the current view. Both handlers use this
 * object as their callback, so message codes are what route work between the threads. Broadcasts
 * that add or remove one specific package are passed on to registered listeners on the UI thread.
 */
package com.tencent.mtt.browser.danger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.external.feature.ExternalFeatureManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SafePageManager
  implements Handler.Callback, BrowserLifecycle, BroadcastListener
{
  /**
   * Created lazily by getInstance; peekInstance returns it without creating it, so it is null
   * until the first getInstance call.
   */
  private static SafePageManager instance;
  /**
   * Hosts for which warnings are suppressed; null until the first addIgnoredHost call, and lookups
   * treat null as empty.
   */
  Set<String> ignoredHosts;
  String currentUrl;
  String lastHost;
  /**
   * A single domain override read by getWhitelistStatus; each setWhitelistEntry call overwrites it
   * rather than adding another.
   */
  IgnoreEntry whitelistEntry;
  /**
   * Fetched from WupConfigManager on the first isBlockedDomain call and cached for the life of the
   * instance.
   */
  ArrayList<String> blockedDomains;
  boolean safeBrowsingEnabled;
  /**
   * Each visited flag is a cache of a persisted boolean; its matching Loaded flag marks the cache
   * as valid, so preferences are read at most once per flag.
   */
  boolean visitedShopPage;
  boolean shopPageLoaded;
  boolean dangerPageVisited;
  boolean dangerPageLoaded;
  /**
   * Null whenever empty: removeListener drops the list after the last listener is removed.
   */
  List<PackageChangeListener> listeners;
  private SharedPreferences safetyPrefs;
  /**
   * One editor is reused for every persisted write, and each setter commits through it.
   */
  private SharedPreferences.Editor prefsEditor;
  private String pendingUrl;
  private SafetyTipPopup warningDialog;
  /**
   * Set when the window is hidden while the popup is showing; restoreDialog reads it and then
   * clears it.
   */
  private boolean pendingReshow;
  /**
   * The last result handled by checkTabUrl, compared by identity so the same result object is not
   * counted twice.
   */
  private UnsafePageRegistry.SecurityResult lastPageInfo;
  /**
   * The tab currently marked with flag 1 for the popup; when another tab produces a warning-level
   * result, this one is sent MSG_RESET_TAB to clear the flag.
   */
  private BrowserTabInfo lastTab;
  /**
   * Both handlers share handleMessage, so these codes must stay distinct; codes 5 (show popup at
   * anchor) and 6 (refresh popup) are used as literals.
   */
  final int MSG_PACKAGE_ADDED = 0;
  final int MSG_PACKAGE_REMOVED = 1;
  final int MSG_CHECK_PAGE = 2;
  final int MSG_RESET_TAB = 3;
  final int MSG_SHOW_PAGE = 4;
  private Handler uiHandler = new Handler(Looper.getMainLooper(), this);
  /**
   * Runs checkTabUrl, which reads and commits preferences, so that work stays off the main thread.
   */
  private Handler workHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);

  private SafePageManager()
  {
    // Registration happens here; shutdown undoes it.
    BrowserEngine.getInstance().addBroadcastListener(this);
    // After 30 seconds on the work looper, reports one combined stat and three separate stats
    // built from the install state, Wi-Fi download mode and tip mode.
    new Handler(AppEnv.getInstance().workLooper).postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        int installCode = 0;
        switch (InstallStateManager.getInstallState())
        {
        default:
          break;
        case INSTALL_OFF:
        case INSTALL_UNKNOWN:
          installCode = 2;
          break;
        case INSTALL_ON:
          installCode = 3;
          break;
        case UNINSTALL:
          // UNINSTALL maps to 1 only when the external secure-app feature state is 2, otherwise 0.
          // For example, INSTALL_ON with Wi-Fi mode 4 and tip mode 2 reports "AWNW1_3-4-2".
          if (ExternalFeatureManager.getInstance().getState(ExternalFeatureManager.SECURE_APP) == 2)
            installCode = 1;
          else
            installCode = 0;
        }
        int wifiMode = SafetyConfig.loadWifiDlMode();
        int tipMode = SafetyConfig.getTipShowMode();
        StatManager.getInstance().report("AWNW1_" + installCode + "-" + wifiMode + "-" + tipMode);
        StatManager.getInstance().report("AWNW2_" + installCode);
        StatManager.getInstance().report("AWNW3_" + wifiMode);
        StatManager.getInstance().report("AWNW4_" + tipMode);
      }
    }
    , 30000L);
  }

  public static SafePageManager peekInstance()
  {
    return instance;
  }

  /**
   * Runs on the UI thread for message 4. checkTabUrl has already raised the persisted unsafe-page
   * count and set the danger-visited flag for levels 2 and 3; the popup is suppressed for ignored hosts.
   */
  private void onSecurityResult(UnsafePageRegistry.SecurityResult result)
  {
    if (result != null)
    {
      int level = result.level;
      String url = result.url;
      if (SafetyConfig.isDownloadTipEnabled())
      {
        switch (level)
        {
        case 2:
        case 3:
          if (!isIgnoredHost(UrlUtils.getHost(url)))
            showWarningDialog(url, result, SafetyTipPopup.TipType.DANGER_PAGE_PERVASIVE, false);
          InstallStateManager.InstallState installState = InstallStateManager.getInstallState();
          // The install tip is shown whenever the install state is INSTALL_OFF or INSTALL_UNKNOWN,
          // whatever BrowserFlags.enabled is, and this happens even when the host is ignored.
          if (!BrowserFlags.enabled)
          {
            if ((installState == InstallStateManager.InstallState.INSTALL_OFF) || (installState == InstallStateManager.InstallState.INSTALL_UNKNOWN))
              InstallStateManager.showInstallTip(AppContext.getContext(), false);
          }
          else if ((installState == InstallStateManager.InstallState.INSTALL_OFF) || (installState == InstallStateManager.InstallState.INSTALL_UNKNOWN))
            InstallStateManager.showInstallTip(AppContext.getContext(), false);
          break;
        default:
          break;
        }
      }
      else
      {
        // Without download tips, only the default danger popup is offered and no install tip is
        // shown.
        switch (level)
        {
        case 2:
        case 3:
          if (!isIgnoredHost(UrlUtils.getHost(url)))
            showWarningDialog(url, result, SafetyTipPopup.TipType.DANGER_PAGE_DEFAULT, false);
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Synchronized so that two threads making the first call at the same time still share one
   * instance.
   */
  public static synchronized SafePageManager getInstance()
  {
    if (instance == null)
      instance = new SafePageManager();
    return instance;
  }

  // Runs on the work thread; returns true when a danger warning should be shown for the tab.
  private boolean checkTabUrl(BrowserTabInfo tab)
  {
    boolean showWarning = false;
    if (tab != null)
    {
      UnsafePageRegistry.SecurityResult result = tab.getSecurityResult();
      if (result != null)
      {
        String url = tab.url;
        // onTabLoaded can fire again for the same tab; the identity check stops the counter from
        // rising twice for one result object.
        if ((!TextUtils.isEmpty(url)) && (result != this.lastPageInfo))
        {
          this.lastPageInfo = result;
          url = url.trim().toLowerCase(Locale.ENGLISH);
          if (!url.startsWith("qb://"))
          {
            int level = result.level;
            // Levels 1 and -1 end the check here; level 4 still reaches the shop-page logic, but
            // only levels 2 and 3 count as danger.
            if ((level != 1) && (level != -1))
            {
              if ((this.lastTab != tab) && (this.lastTab != null))
              {
                this.uiHandler.removeMessages(MSG_RESET_TAB);
                Message msg = Message.obtain();
                msg.what = MSG_RESET_TAB;
                msg.obj = this.lastTab;
                this.uiHandler.sendMessage(msg);
              }
              this.lastTab = tab;
              boolean shopPage;
              boolean shopChecked;
              // shopChecked records that the shop-page match was already evaluated in this call. The
              // install-tip block below repeats it only when the visited flag was already set.
              if (!hasVisitedShopPage())
              {
                shopPage = false;
                // A page counts as a shop page only when matchShopUrl returns a non-empty value
                // and the level is 4.
                if ((!TextUtils.isEmpty(InstallStateManager.matchShopUrl(url))) && (level == 4))
                  shopPage = true;
                if (shopPage)
                  setVisitedShopPage(true);
                shopChecked = true;
              }
              else
              {
                shopPage = false;
                shopChecked = false;
              }
              if (SafetyConfig.isInstallTipEnabled())
              {
                if (!shopChecked)
                {
                  shopPage = false;
                  if ((!TextUtils.isEmpty(InstallStateManager.matchShopUrl(url))) && (level == 4))
                    shopPage = true;
                  if ((shopPage) && (!hasVisitedShopPage()))
                    setVisitedShopPage(true);
                }
                // Because shopPage needs level 4, this early return skips only code that does
                // nothing for level 4, and the method returns false.
                if ((shopPage) && (InstallStateManager.getInstallState() == InstallStateManager.InstallState.INSTALL_OFF))
                {
                  StatManager.getInstance().report("AWNA11_" + SafetyConfig.loadWifiDlMode() + "-" + SafetyConfig.getTipShowMode());
                  InstallStateManager.showInstallTip(AppContext.getContext(), false);
                  return showWarning;
                }
              }
              if (SafetyConfig.isDownloadTipEnabled())
              {
                switch (level)
                {
                case 2:
                case 3:
                  // The first danger visit is persisted once. The counter rises for each distinct
                  // result, so a stored 5 becomes 6, and it rises even when the host is ignored,
                  // although no warning is requested then.
                  if (!hasVisitedDangerPage())
                    setDangerPageVisited(true);
                  setUnsafePageCount(1 + getUnsafePageCount());
                  if (!isIgnoredHost(UrlUtils.getHost(url)))
                    showWarning = true;
                  break;
                default:
                  break;
                }
              }
              else
              {
                // Both branches update the same state in the same way; only onSecurityResult on
                // the UI side picks a different popup type from this config.
                switch (level)
                {
                case 2:
                case 3:
                  if (!hasVisitedDangerPage())
                    setDangerPageVisited(true);
                  setUnsafePageCount(1 + getUnsafePageCount());
                  if (!isIgnoredHost(UrlUtils.getHost(url)))
                    showWarning = true;
                  break;
                default:
                  break;
                }
              }
            }
          }
        }
      }
    }
    return showWarning;
  }

  /**
   * Cuts the URL at whichever of '?' or '#' comes first. For example, "a/b?x#y" gives "a/b" and
   * "a#y?x" gives "a". Null, empty or blank input comes back unchanged.
   */
  private String stripQueryAndFragment(String url)
  {
    if ((!TextUtils.isEmpty(url)) && (!"".equalsIgnoreCase(url.trim())))
    {
      int hashIndex = url.indexOf("#");
      int queryIndex = url.indexOf("?");
      if ((queryIndex != -1) && (hashIndex != -1))
        url = url.substring(0, queryIndex >= hashIndex ? hashIndex : queryIndex);
      else if (queryIndex != -1)
        url = url.substring(0, queryIndex);
      else if (hashIndex != -1)
        url = url.substring(0, hashIndex);
    }
    return url;
  }

  /**
   * Written with commit(), so the write is synchronous; nothing happens when no editor is
   * available.
   */
  public void setUnsafePageCount(int count)
  {
    SharedPreferences.Editor editor = getPrefsEditor();
    if (editor != null)
      editor.putInt("key_unsafe_page_count_2431", count).commit();
  }

  public void onTabLoaded(BrowserTabInfo tab)
  {
    System.currentTimeMillis();
    // A popup left over from another page, compared without query or fragment, is hidden before
    // the new tab is checked.
    if (isDialogOutdated())
      hideDialog();
    if ((tab != null) && (tab.needSecurityCheck()))
    {
      Message msg = Message.obtain();
      msg.what = MSG_CHECK_PAGE;
      msg.obj = tab;
      this.workHandler.sendMessage(msg);
    }
  }

  /**
   * Ignores null and duplicates, and creates the list on first use.
   */
  public void addListener(PackageChangeListener listener)
  {
    if (listener != null)
    {
      if (this.listeners == null)
        this.listeners = new ArrayList<>();
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
    }
  }

  /**
   * Stored exactly as given; isIgnoredHost uses exact, case-sensitive HashSet lookup.
   */
  public void addIgnoredHost(String host)
  {
    if (this.ignoredHosts == null)
      this.ignoredHosts = new HashSet<>();
    this.ignoredHosts.add(host);
  }

  /**
   * Acts only when the main activity is the top activity. A popup for the same activity is reused:
   * if the URL (ignoring case) and type match and it is showing, nothing changes; if either
   * differs, it is dismissed and reshown with the new content. Otherwise a new popup is built.
   * Each path that does not return ends in showDialog, including a matching popup that is not
   * showing.
   */
  public void showWarningDialog(String url, UnsafePageRegistry.SecurityResult result, SafetyTipPopup.TipType tipType, boolean delayed)
  {
    if ((result != null) && (!TextUtils.isEmpty(url)))
    {
      MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
      if ((activity != null) && (activity == FunctionWindowManager.getInstance().getTopActivity()))
      {
        if ((this.warningDialog != null) && (activity == this.warningDialog.activity))
        {
          String shownUrl = this.warningDialog.getUrl();
          if ((!TextUtils.isEmpty(shownUrl)) && (shownUrl.equalsIgnoreCase(url)))
          {
            if (this.warningDialog.getTipType() == tipType)
            {
              if (this.warningDialog.isShowing())
                return;
            }
            else
            {
              this.warningDialog.dismiss();
              this.warningDialog.reshow(tipType, result.level, result.type, url);
            }
          }
          else
          {
            this.warningDialog.dismiss();
            this.warningDialog.reshow(tipType, result.level, result.type, url);
          }
        }
        else
        {
          this.warningDialog = new SafetyTipPopup(activity, tipType, result.level, result.type, url);
        }
        showDialog(delayed);
      }
    }
  }

  /**
   * The stored url is compared against the domain that UrlUtils2.getDomain extracts in
   * getWhitelistStatus, so a domain is expected here, not a full URL.
   */
  public void setWhitelistEntry(String url, boolean allowed)
  {
    if (this.whitelistEntry == null)
      this.whitelistEntry = new IgnoreEntry();
    this.whitelistEntry.url = url;
    this.whitelistEntry.allowed = allowed;
  }

  public void setSafeBrowsingEnabled(boolean enabled)
  {
    this.safeBrowsingEnabled = enabled;
  }

  /**
   * True when the screen's current URL no longer matches the popup's URL.
   */
  public boolean handlePageInfo(SafetyTipPopup popup)
  {
    return isPageChanged(popup, ScreenUtils.getInstance().getCurrentUrl());
  }

  public boolean isPageChanged(SafetyTipPopup popup, String url)
  {
    boolean changed = true;
    if (popup != null)
    {
      String popupUrl = popup.getUrl();
      String strippedUrl = stripQueryAndFragment(url);
      String strippedPopupUrl = stripQueryAndFragment(popupUrl);
      if ((!TextUtils.isEmpty(strippedPopupUrl)) && (strippedPopupUrl.equalsIgnoreCase(strippedUrl)))
        changed = false;
    }
    return changed;
  }

  public void removeListener(PackageChangeListener listener)
  {
    if ((this.listeners != null) && (listener != null) && (this.listeners.remove(listener)) && (this.listeners.size() == 0))
      this.listeners = null;
  }

  /**
   * The cached flag is updated only when an editor exists; setDangerPageVisited updates its cache
   * in every case.
   */
  public void setVisitedShopPage(boolean visited)
  {
    SharedPreferences.Editor editor = getPrefsEditor();
    if (editor != null)
    {
      editor.putBoolean("key_has_visited_shop_page2431", visited).commit();
      this.visitedShopPage = visited;
      this.shopPageLoaded = true;
    }
  }

  public boolean isIgnoredHost(String host)
  {
    if (this.ignoredHosts != null)
      return this.ignoredHosts.contains(host);
    return false;
  }

  /**
   * Opened lazily on the multi-process "safety_records" file so that all processes see the same
   * counters and flags.
   */
  public SharedPreferences getSafetyPrefs()
  {
    if (this.safetyPrefs == null)
      this.safetyPrefs = MultiProcPrefs.getSharedPreferences(AppContext.getContext(), "safety_records", 0);
    return this.safetyPrefs;
  }

  public void setCurrentUrl(String url)
  {
    this.currentUrl = url;
  }

  public void setDangerPageVisited(boolean visited)
  {
    SharedPreferences.Editor editor = getPrefsEditor();
    if (editor != null)
      editor.putBoolean("key_has_visited_danger_page2431", visited).commit();
    this.dangerPageVisited = visited;
    this.dangerPageLoaded = true;
  }

  public SharedPreferences.Editor getPrefsEditor()
  {
    if (this.prefsEditor == null)
      this.prefsEditor = getSafetyPrefs().edit();
    return this.prefsEditor;
  }

  public void setLastHost(String host)
  {
    this.lastHost = host;
  }

  /**
   * Posts code 5 with the current view as anchor and marks lastTab with flag 1, which hideDialog
   * or MSG_RESET_TAB clears later; delayed shows wait 600 ms.
   */
  public void showDialog(boolean delayed)
  {
    if (this.warningDialog != null)
    {
      Message msg = Message.obtain();
      msg.what = 5;
      msg.obj = ScreenUtils.getInstance().getCurrentView();
      if (this.lastTab != null)
        this.lastTab.addFlag(1);
      if (delayed)
        this.uiHandler.sendMessageDelayed(msg, 600L);
      else
        this.uiHandler.sendMessage(msg);
    }
  }

  /**
   * Returns -1 when there is no entry, no URL or no domain match, 1 when the matched entry is
   * allowed and 0 when it is not; the domain is compared ignoring case.
   */
  public int getWhitelistStatus(String url)
  {
    int status = -1;
    if ((this.whitelistEntry != null) && (!TextUtils.isEmpty(url)))
    {
      String domain = UrlUtils2.getDomain(url);
      if ((!TextUtils.isEmpty(domain)) && (domain.equalsIgnoreCase(this.whitelistEntry.url)))
        status = this.whitelistEntry.allowed ? 1 : 0;
    }
    return status;
  }

  public Handler getUiHandler()
  {
    return this.uiHandler;
  }

  public int getUnsafePageCount()
  {
    SharedPreferences prefs = getSafetyPrefs();
    if (prefs != null)
      return prefs.getInt("key_unsafe_page_count_2431", 0);
    return 0;
  }

  /**
   * Matches the exact domain or any subdomain of it. For example, "example.com" matches
   * "a.example.com" but not "badexample.com", because of the leading dot; configured entries are
   * compared as stored against the lower-cased domain.
   */
  public boolean isBlockedDomain(String url)
  {
    if (!TextUtils.isEmpty(url))
    {
      String domain = UrlUtils2.getDomain(url);
      if (!TextUtils.isEmpty(domain))
      {
        String lowerDomain = domain.toLowerCase(Locale.ENGLISH);
        if (this.blockedDomains == null)
          this.blockedDomains = WupConfigManager.getInstance().getBlockedDomains();
        for (int i = 0; i < this.blockedDomains.size(); i++)
        {
          String blocked = this.blockedDomains.get(i);
          if ((!TextUtils.isEmpty(blocked)) && ((lowerDomain.equals(blocked)) || (lowerDomain.endsWith("." + blocked))))
            return true;
        }
      }
    }
    return false;
  }

  public void setPendingUrl(String url)
  {
    this.pendingUrl = url;
  }

  public boolean isSafeBrowsingEnabled()
  {
    return this.safeBrowsingEnabled;
  }

  /**
   * Reads the persisted flag on first call only; later calls return the cached value that
   * setVisitedShopPage keeps current.
   */
  public boolean hasVisitedShopPage()
  {
    boolean visited = false;
    if (!this.shopPageLoaded)
    {
      SharedPreferences prefs = getSafetyPrefs();
      if (prefs != null)
        visited = prefs.getBoolean("key_has_visited_shop_page2431", false);
      this.visitedShopPage = visited;
      this.shopPageLoaded = true;
    }
    return this.visitedShopPage;
  }

  /**
   * Level 4 gives the safe-page tip; levels 1 to 3 give a danger tip chosen by config; any other
   * level gives none. True means a popup was requested, though showWarningDialog still skips it
   * unless the main activity is on top.
   */
  public boolean showWarningForUrl(String url)
  {
    boolean shown = false;
    if (!TextUtils.isEmpty(url))
    {
      UnsafePageRegistry.SecurityResult result = UnsafePageRegistry.getInstance().getResult(url);
      if (result != null)
      {
        SafetyTipPopup.TipType tipType = null;
        int level = result.level;
        if (level == 4)
          tipType = SafetyTipPopup.TipType.SAFE_PAGE;
        else if ((level == 3) || (level == 2) || (level == 1))
        {
          if (SafetyConfig.isDownloadTipEnabled())
            tipType = SafetyTipPopup.TipType.DANGER_PAGE_PERVASIVE;
          else
            tipType = SafetyTipPopup.TipType.DANGER_PAGE_DEFAULT;
        }
        if (tipType != null)
        {
          showWarningDialog(url, result, tipType, false);
          shown = true;
        }
      }
    }
    return shown;
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return false;
    case MSG_CHECK_PAGE:
      if ((msg.obj instanceof BrowserTabInfo))
      {
        System.currentTimeMillis();
        if (checkTabUrl((BrowserTabInfo)msg.obj))
        {
          Message resultMsg = Message.obtain();
          resultMsg.what = MSG_SHOW_PAGE;
          // The result is read again from the tab and posted, so the UI side acts on whatever the
          // tab holds when this line runs.
          resultMsg.obj = ((BrowserTabInfo)msg.obj).getSecurityResult();
          this.uiHandler.sendMessage(resultMsg);
        }
      }
      return true;
    // The Object[] form lets a caller show a popup other than warningDialog, as long as it pairs a
    // SafetyTipPopup with a View.
    case 5:
      if ((msg.obj instanceof View))
      {
        if (this.warningDialog != null)
          this.warningDialog.showAt((View)msg.obj);
      }
      else if ((msg.obj instanceof Object[]))
      {
        Object[] popupAndAnchor = (Object[])msg.obj;
        if ((popupAndAnchor.length == 2) && ((popupAndAnchor[0] instanceof SafetyTipPopup)) && ((popupAndAnchor[1] instanceof View)))
          ((SafetyTipPopup)popupAndAnchor[0]).showAt((View)popupAndAnchor[1]);
      }
      return true;
    // Refreshes the popup carried in the message, or warningDialog when none is carried.
    case 6:
      if ((msg.obj instanceof SafetyTipPopup))
        ((SafetyTipPopup)msg.obj).refresh();
      else if (this.warningDialog != null)
        this.warningDialog.refresh();
      return true;
    case MSG_PACKAGE_REMOVED:
      if (this.listeners != null)
      {
        Iterator<PackageChangeListener> it = this.listeners.iterator();
        while (it.hasNext())
          it.next().onPackageRemoved();
      }
      return true;
    // Listeners are called in the order they were added.
    case MSG_PACKAGE_ADDED:
      if (this.listeners != null)
      {
        Iterator<PackageChangeListener> it = this.listeners.iterator();
        while (it.hasNext())
          it.next().onPackageAdded();
      }
      return true;
    case MSG_RESET_TAB:
      if ((msg.obj instanceof BrowserTabInfo))
        ((BrowserTabInfo)msg.obj).removeFlag(1);
      return true;
    // Falls out of the switch into the code below.
    case MSG_SHOW_PAGE:
    }
    if ((msg.obj instanceof UnsafePageRegistry.SecurityResult))
      onSecurityResult((UnsafePageRegistry.SecurityResult)msg.obj);
    return true;
  }

  public boolean hasVisitedDangerPage()
  {
    boolean visited = false;
    if (!this.dangerPageLoaded)
    {
      SharedPreferences prefs = getSafetyPrefs();
      if (prefs != null)
        visited = prefs.getBoolean("key_has_visited_danger_page2431", false);
      this.dangerPageVisited = visited;
      this.dangerPageLoaded = true;
    }
    return this.dangerPageVisited;
  }

  public String getCurrentUrl()
  {
    return this.currentUrl;
  }

  public String getLastHost()
  {
    return this.lastHost;
  }

  public String getPendingUrl()
  {
    return this.pendingUrl;
  }

  /**
   * Pending show messages are removed first so that a delayed show cannot bring the popup back
   * after it is dismissed.
   */
  public void hideDialog()
  {
    if (this.warningDialog != null)
    {
      this.uiHandler.removeMessages(5);
      this.warningDialog.dismiss();
      if (this.lastTab != null)
        this.lastTab.removeFlag(1);
    }
  }

  /**
   * True when there is no popup or when the screen has moved to another page.
   */
  public boolean isDialogOutdated()
  {
    return handlePageInfo(this.warningDialog);
  }

  public void onWindowHidden()
  {
    if (this.warningDialog != null)
    {
      // Records that the popup was visible so restoreDialog can bring it back.
      if (this.warningDialog.isShowing())
        this.pendingReshow = true;
      hideDialog();
    }
  }

  @Override
  public void onBroadcastReceiver(Intent intent)
  {
    if (intent != null)
    {
      if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()))
      {
        // Only this one package name triggers listener callbacks; posting to uiHandler makes
        // listeners run on the main thread.
        if ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils.getPackageName(intent)))
          this.uiHandler.sendEmptyMessage(MSG_PACKAGE_ADDED);
      }
      else if (("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) && ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils.getPackageName(intent))))
        this.uiHandler.sendEmptyMessage(MSG_PACKAGE_REMOVED);
    }
  }

  /**
   * If the popup still belongs to the current page and was hidden while visible, it is shown again
   * after 600 ms. If it is already showing, it is dismissed and refreshed after 500 ms. The
   * pending flag is cleared in every case.
   */
  public void restoreDialog()
  {
    if ((!isDialogOutdated()) && (this.pendingReshow) && (!this.warningDialog.isShowing()))
      showDialog(true);
    else if ((!isDialogOutdated()) && (this.warningDialog.isShowing()))
      dismissDelayed();
    this.pendingReshow = false;
  }

  /**
   * Dismisses now and posts code 6 after 500 ms, which refreshes warningDialog.
   */
  public void dismissDelayed()
  {
    if ((this.warningDialog != null) && (this.warningDialog.isShowing()))
    {
      this.warningDialog.dismiss();
      Message msg = Message.obtain();
      msg.what = 6;
      this.uiHandler.sendMessageDelayed(msg, 500L);
    }
  }

  @Override
  public void shutdown()
  {
    BrowserEngine.getInstance().removeBroadcastListener(this);
  }

  /**
   * Callbacks arrive on the main thread, relayed through uiHandler.
   */
  public static abstract interface PackageChangeListener
  {
    public abstract void onPackageAdded();

    public abstract void onPackageRemoved();
  }

  /**
   * Pairs a domain with an allow flag for getWhitelistStatus.
   */
  class IgnoreEntry
  {
    String url;
    boolean allowed;

    IgnoreEntry()
    {
    }
  }
}
