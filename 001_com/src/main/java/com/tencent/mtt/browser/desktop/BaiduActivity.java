/*
 * Desktop shortcut screen with a search entry box and a grid of fixed links to the search
 * provider's pages. onCreate registers an application-state listener that closes the screen when
 * the app finishes. initViews then inflates the layout and routes every tappable item to onClick.
 * Tapping the box sends a search-input intent to the app's own package, and each link logs a
 * behaviour statistic and opens its page through doUrl. Keyboard actions turn typed text into a
 * search URL through searchBaidu. onDestroy removes the listener that onCreate added.
 */
package com.tencent.mtt.browser.desktop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.base.InputView;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mttkankan.R;

/**
 * 桌面快捷常用桌面入口，百度搜索
 */
public class BaiduActivity extends QbActivityBase implements View.OnClickListener, EditTextViewBaseNew.OnEditorActionListener {
    InputView inputView = null;
    /**
     * Sent as the KEY_PID extra of the search-input intent built in launchSearchIntent.
     */
    public final static String KEY_NAME = "baiduNative";

    private void initViews() {
        // Resize mode shrinks the window when the soft keyboard opens, so the keyboard does not
        // cover the lower part of the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        try {
            // If inflating the layout throws, the screen finishes and returns here, before the
            // findViewById calls below that would fail without these views.
            setContentView(R.layout.shortcut_baidu);
        } catch (Exception e) {
            finish();
            return;
        }

        ((LinearLayout) findViewById(R.id.input)).setOnClickListener(this);

        ((TextView) findViewById(R.id.wenku)).setOnClickListener(this);
        ((TextView) findViewById(R.id.image)).setOnClickListener(this);
        ((TextView) findViewById(R.id.zhidao)).setOnClickListener(this);
        ((TextView) findViewById(R.id.news)).setOnClickListener(this);
        ((TextView) findViewById(R.id.pedia)).setOnClickListener(this);
        ((TextView) findViewById(R.id.app)).setOnClickListener(this);
        ((TextView) findViewById(R.id.map)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tieba)).setOnClickListener(this);
        ((TextView) findViewById(R.id.hao123)).setOnClickListener(this);
        ((TextView) findViewById(R.id.more)).setOnClickListener(this);
    }

    /**
     * Starts the search-input screen by action, limited to the app's own package. The extras tag
     * the request with this shortcut's key, the same "baidu-page" engine name that searchBaidu
     * uses, and fixed source values. Any exception from startActivity is swallowed, so a failed
     * launch leaves the tap without effect.
     */
    private void launchSearchIntent(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.tencent.QQBrowser.action.SEARCHINPUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.tencent.mttkankan");
            intent.putExtra("KEY_PID", BaiduActivity.KEY_NAME);
            intent.putExtra("search_recog_name", "baidu-page");
            intent.putExtra("loginType", 10);
            intent.putExtra("fromWhere", (byte) 23);
            intent.putExtra("PosID", "1");
            intent.putExtra("ChannelID", "shotcut");
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Null or empty text is ignored. Otherwise the keyword is encoded and appended directly to the
     * search URL stored for the "baidu-page" engine, so that URL must end where the keyword
     * belongs.
     */
    private void searchBaidu(String query) {
        if (StringUtils.isEmpty(query))
            return;
        query = SearchEngineManager.encodeKeyword(query);
        String url = SearchEngineManager.getInstance().getSearchUrl("baidu-page");
        doUrl(this, url + query);
    }

    /**
     * Opens a URL inside this app by sending a VIEW intent limited to the app's own package, after
     * prepareUrl has normalised the text. Empty input does nothing, and parse or launch failures
     * are swallowed, so a bad link does nothing either. The internal_back extra is always false
     * here.
     */
    public void doUrl(Context context, String urlAc) {
        if (!StringUtils.isEmpty(urlAc)) {
            try {
                urlAc = UrlUtils2.prepareUrl(urlAc);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlAc));
                intent.setPackage("com.tencent.mttkankan");
                intent.putExtra("internal_back", false);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids without a case fall to default and do nothing.
        if (v != null) {
            switch (v.getId()) {
            // Each case records its own statistic code first and then acts, so the count is logged
            // even when the launch that follows fails silently.
            case R.id.input:
                StatManager.getInstance().userBehaviorStatistics("AWND021");
                launchSearchIntent(this);
                break;
            case R.id.go:
                searchBaidu(inputView.getInputText());
                break;
            case R.id.wenku:
                StatManager.getInstance().userBehaviorStatistics("AWND023");
                doUrl(this, "http://wapwenku.baidu.com/");
                break;
            case R.id.image:
                StatManager.getInstance().userBehaviorStatistics("AWND024");
                doUrl(this, "http://image.baidu.com/");
                break;
            case R.id.zhidao:
                StatManager.getInstance().userBehaviorStatistics("AWND025");
                doUrl(this, "http://zhidao.baidu.com/");
                break;
            case R.id.news:
                StatManager.getInstance().userBehaviorStatistics("AWND026");
                doUrl(this, "http://m.baidu.com/ssid=0/from=844b/bd_page_type=1/uid=0/pu=sz%401321_1001%2Cta%40utouch_2_4.0_3_534/news?idx=30000&itj=32");
                break;
            case R.id.pedia:
                StatManager.getInstance().userBehaviorStatistics("AWND027");
                doUrl(this, "http://wapbaike.baidu.com/");
                break;
            case R.id.app:
                StatManager.getInstance().userBehaviorStatistics("AWND028");
                doUrl(this, "http://mobile.baidu.com/");
                break;
            case R.id.map:
                StatManager.getInstance().userBehaviorStatistics("AWND029");
                doUrl(this, "http://map.baidu.com/");
                break;
            case R.id.tieba:
                StatManager.getInstance().userBehaviorStatistics("AWND030");
                doUrl(this, "http://tieba.baidu.com/");
                break;
            case R.id.hao123:
                StatManager.getInstance().userBehaviorStatistics("AWND031");
                doUrl(this, "http://m.hao123.com/");
                break;
            case R.id.more:
                StatManager.getInstance().userBehaviorStatistics("AWND032");
                doUrl(this, "http://m.baidu.com/pub/u_more.php?idx=30000&ssid=0&from=844b&bd_page_type=1&uid=0&pu=sz%401321_1001%2Cta%40utouch_2_4.0_3_534&itj=310&device_os_id=2&tj=utouch");
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        ActivityUtils.checkIntent(getIntent());
        super.onCreate(b);
        // Setup runs only when checkShuttingStatus(false) returns false. Otherwise no statistic,
        // listener or layout is set up.
        if (!checkShuttingStatus(false)) {
            // Closes this screen when the application reports its finish state, so the shortcut
            // page does not stay open after the app shuts down.
            functionWindowListener = new FunctionWindowManager.ApplicationStateListener() {
                
                @Override
                public void onApplicationState(FunctionWindowManager.ApplicationState appState) {
                    if(appState == FunctionWindowManager.ApplicationState.finish) {
                        BaiduActivity.this.finish();
                    }
                }
            };
            StatManager.getInstance().userBehaviorStatistics("AWND020");
            FunctionWindowManager.getInstance().addApplicationStateListener(functionWindowListener);
            initViews();
        }
    }
    
    FunctionWindowManager.ApplicationStateListener functionWindowListener;
    
    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate, so the manager no longer holds a reference to
        // this destroyed activity.
        FunctionWindowManager.getInstance().removeApplicationStateListener(functionWindowListener);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onEditorAction(EditTextViewBaseNew v, int actionId, KeyEvent event) {
        boolean handled = false;
        // GO, SEARCH and DONE keyboard actions all run the same search and report the event as
        // handled. Any other action returns false, so default editor handling still applies.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            searchBaidu(inputView.getInputText());
            handled = true;
        }
        return handled;
    }

}
