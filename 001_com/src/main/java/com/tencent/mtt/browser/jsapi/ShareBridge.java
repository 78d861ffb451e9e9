/*
 * Lets a page ask whether a URL can be shared and start a share. Each call first requires a host
 * that allows sharing; the share itself goes through a JsExtension built on the same host.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.webapp.JsExtension;
import com.tencent.mtt.browser.webapp.JsHost;

public class ShareBridge 
{
    private JsHost host = null;
    
    private JsExtension shareHelper = null;
    
    public ShareBridge(JsHost h) {
        host = h;
        shareHelper = new JsExtension(host);
    }
    
    /**
     * 返回结果:
     * -1 bridge对象错误
     * 其它为分享模块的返回值
     */
    public int canShareTo(String url) {
        // -1 means there is no host or sharing is not allowed; any other value comes from
        // ShareManager.
        if(host == null || host.isShareAllowed() == false)
            return -1;
        return ShareManager.getInstance().canShareTo(url);
    }
    
    /**
     * 分享
     * @param url 要共享的url
     */
    public void share(String url) {
        if(host == null || host.isShareAllowed() == false)
            return;
        shareHelper.share(url);
    }
    
    /**
     * 分享
     * @param url 要共享的url
     * @param title 页面标题
     */
    public void share(String url, String title) {
        if(host == null || host.isShareAllowed() == false)
            return;
        shareHelper.share(url,title);
    }
}
