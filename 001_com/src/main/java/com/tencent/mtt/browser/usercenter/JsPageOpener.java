/*
 * Bridge object for page JavaScript that lets a user-centre web page open a URL either as a
 * sub-page in the same function window or in a browser window. Each JavaScript call only wraps its
 * JSON argument in a message for a main-looper handler. Methods marked @JavascriptInterface run on
 * a WebView background thread, while window changes need the UI thread. handleMessage parses the
 * JSON, drops anything that is not an http or https URL, and then does the navigation.
 */
package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.browser.layer.OpenRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JsPageOpener implements Handler.Callback {
    private ViewPool window;
    private Context context;
    private Handler handler;

    /**
     * Message codes that tell handleMessage which of the two JavaScript calls sent the message.
     */
    static final int MSG_OPEN_IN_SUB_PAGE = 1;
    static final int MSG_OPEN_IN_BROWSER_WINDOW = 2;

    public JsPageOpener(ViewPool window, Context context) {
        this.window = window;
        this.context = context;
        // Bound to the main looper with this object as callback, so handleMessage always runs on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Expects JSON with "title" and "url". It returns at once; the page opens later, on the UI
     * thread.
     */
    @JavascriptInterface
    public void openInNewPage(String params) {
        Message msg = new Message();
        msg.what = MSG_OPEN_IN_SUB_PAGE;
        msg.obj = params;
        handler.sendMessage(msg);
    }

    /**
     * Expects JSON with a "url" key; any other keys are ignored.
     */
    @JavascriptInterface
    public void openInBrowserWindow(String params) {
        Message msg = new Message();
        msg.what = MSG_OPEN_IN_BROWSER_WINDOW;
        msg.obj = params;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_OPEN_IN_SUB_PAGE: {

                final String defaultTitle = "";
                final String defaultUrl = "";
                String title = defaultTitle;
                String url = defaultUrl;

                try {
                    // Both keys are required. getString throws when a key is missing or the text
                    // is not JSON, and url then stays empty, even when only "title" is missing.
                    // The request is then dropped by isWebUrl.
                    JSONObject object = new JSONObject((String) msg.obj);
                    title = object.getString("title");
                    url = object.getString("url");
                } catch (JSONException e) {
                }

                if (!isWebUrl(url)) {
                    // Returns true even when the request is dropped, because the message code was
                    // recognised.
                    return true;
                }

                // Page params are set before the page is pushed, the same order
                // UserCenterController uses for its web pages.
                FunctionWindowConfig.PageParams clientParams = new FunctionWindowConfig.PageParams();
                clientParams.showRightButton = false;
                clientParams.title = title;
                UserCenterWebPage subPage = new UserCenterWebPage(this.context, this.window);
                subPage.loadUrl(url);

                window.setPageParams(clientParams);
                window.pushPage(subPage);
                window.forward();

                return true;
            }
            case MSG_OPEN_IN_BROWSER_WINDOW: {
                final String defaultUrl = "";
                String url = defaultUrl;

                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    url = object.getString("url");
                } catch (JSONException e) {
                }

                if (!isWebUrl(url)) {
                    return true;
                }

                // The user-centre window is closed first, and only then is the URL dispatched as
                // an open request with fixed open-type and source values.
                window.close(0, null);

                new OpenRequest(url).setOpenType(1).setFromWhere((byte) 13).dispatch();
                return true;
            }
        }
        // Unknown message codes are reported as not handled.
        return false;
    }

    private static boolean isWebUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
