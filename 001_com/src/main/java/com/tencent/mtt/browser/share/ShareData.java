/*
 * Holds everything one share request carries: texts, addresses, image references, a thumbnail as
 * Bitmap or bytes, and integer codes for type, target, scene and origin. Most setters return this
 * so calls can be chained, but setLoading, setSilent, setFromCache, setPosition, setLoadMode,
 * setVideoTimes, setWebUrl, setWxContent and setShortUrl return void and end a chain. The alias
 * setters near the end write the same fields as the primary setters, so the last call on a field
 * wins. Values are stored as passed, so arrays, lists and bitmaps are shared with the caller.
 */
package com.tencent.mtt.browser.share;

import MTT.LightReadInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.video.export.H5VideoTime;

import java.util.ArrayList;

public class ShareData
{
    /**
     * Stays -1 until setShareType or one of its aliases runs; target, scene and position use the
     * same -1 default.
     */
    private int shareType = -1;
    private String title = null;
    private String url = null;
    private String text = null;
    private String summary = null;
    private String imageUrl = null;
    private String pageUrl = null;
    private String wxDesc = null;
    private Bitmap thumbnail = null;	
    private String[] imageUrls = null;
    private String extraText = null;
    private int flags = 0;
    private int target = -1;
    private int scene = -1;
    private String source = null;
    private LightReadInfo lightReadInfo = null;
    /**
     * Kept separately from thumbnail; setting one leaves the other as it was.
     */
    private byte[] thumbData = null;
    private boolean fromCache = false;
    private String subject = null;	
    private int position = -1;
    private int style = 0;
    private int loadMode = 0;
    private WebPage page = null;
    private String webUrl = null;
    private int from = 0;
    private String wxContent = null;
    private String shortUrl = null;
    private ArrayList<H5VideoTime> videoTimes = null;
    private boolean autoShow = true;
    private boolean silent = false;
    private boolean loading = false;
    /** A local file to share (the reader's file, a saved image). */
    private String filePath = null;
    /**
     * Zero until setShareSource sets it; read back through getSupportChannels.
     */
    private int supportChannels = 0;
    /**
     * Defaults to true, so a short address is wanted unless setNeedShortUrl(false) is called.
     */
    private boolean needShortUrl = true;

    public ShareData()
    {
    }

    /**
     * Goes through setShareType, so it is equivalent to new ShareData().setShareType(shareType).
     */
    public ShareData(int shareType)
    {
        setShareType(shareType);
    }
    
    public int getFlags() {
        return flags;		
    }

    public String[] getImageUrls() {
        // Returns the stored array itself, so changes made through it show up in this object.
        return imageUrls;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getLoadMode()
    {
        return loadMode;
    }

    public int getShareType()
    {
        return shareType;
    }

    public void setVideoTimes(ArrayList<H5VideoTime> videoTimes)
    {
        // Stores the caller's list reference; later changes to that list are visible through
        // getVideoTimes.
        this.videoTimes = videoTimes;
    }

    /**
     * Returns this so the setters can be chained, as in new ShareData(type).setTitle(t).setUrl(u).
     */
    public ShareData setThumbnail(Bitmap thumbnail)
    {
        this.thumbnail = thumbnail;

        return this;
    }

    public ShareData setTitle(String title)
    {
        this.title = title;

        return this;
    }

    /**
     * Returns void, so it cannot sit in the middle of a chain.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ShareData setThumbData(byte[] thumbData)
    {
        this.thumbData = thumbData;

        return this;
    }

    public ShareData setShareType(int shareType)
    {
        this.shareType = shareType;

        return this;
    }

    public ShareData setPage(WebPage page)
    {
        this.page = page;

        return this;
    }

    public int getTarget() {
        return target;
    }

    public ShareData setText(String text)
    {
        this.text = text;

        return this;
    }

    public void setFromCache(boolean isFromCache) {
        fromCache = isFromCache;
    }	

    public ShareData setTarget(int target) {
        this.target = target;

        return this;
    }

    public int getScene()
    {
        return scene;		
    }

    /**
     * Sets the single image address only; imageUrls is a separate field.
     */
    public ShareData setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;

        return this;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public ShareData setScene(int scene)
    {
        this.scene = scene;

        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public ShareData setPageUrl(String pageUrl)
    {
        this.pageUrl = pageUrl;

        return this;
    }

    public ShareData setStyle(int style) {
        this.style = style;
        return this;
    }

    public int getStyle() {
        return style;
    }

    /**
     * url, pageUrl and webUrl are three independent fields, and setting one leaves the others
     * untouched.
     */
    public ShareData setUrl(String url)
    {
        this.url = url;

        return this;
    }

    public ShareData setFrom(int from)
    {
        this.from = from;

        return this;
    }

    public String getText()
    {
        return text;
    }

    public ShareData setSubject(String subject)
    {
        this.subject = subject;

        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }		

    public String getImageUrl()
    {
        return imageUrl;
    }

    public ShareData setWxDesc(String desc)
    {
        wxDesc = desc;

        return this;
    }

    public void setLoadMode(int mode) {
        this.loadMode = mode;
    }

    public String getPageUrl()
    {
        return pageUrl;
    }

    public ShareData setSummary(String summary)
    {
        this.summary = summary;

        return this;
    }

    public Bitmap getThumbnail()
    {
        return thumbnail;
    }

    public void setWebUrl(String webUrl)
    {
        this.webUrl = webUrl;
    }

    public String getSource()
    {
        return source;
    }

    public void setWxContent(String content)
    {
        wxContent = content;
    }

    public String getUrl()
    {
        return url;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    /**
     * Marked deprecated; it returns the field's current value, which no setter here writes.
     */
    @Deprecated
    public LightReadInfo getLightReadInfo()
    {
        return lightReadInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFromCache() {
        return fromCache;
    }


    public String getSubject()
    {
        return subject;
    }

    public String getWxDesc()
    {
        return wxDesc;
    }

    public int getFrom()
    {
        return from;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<H5VideoTime> getVideoTimes()
    {
        return videoTimes;
    }

    public WebPage getPage()
    {
        return page;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getWebUrl()
    {
        return webUrl;
    }

    public byte[] getThumbData()
    {
        return thumbData;
    }

    public String getWxContent()
    {
        return wxContent;
    }

    public String getShortUrl() {
        return shortUrl;
    }
    
    public String getExtraText() {
        return extraText;
    }

    public ShareData setFilePath(String filePath)
    {
        this.filePath = filePath;
        return this;
    }

    public String getFilePath()
    {
        return filePath;
    }

    // The names other pages give the same fields: description is the summary, an icon or image
    // the thumbnail, the type (or the kind of source) the share type, the source or place it
    // comes from the from value, the app type the scene.

    public ShareData setDescription(String description)
    {
        // Delegates to setSummary, so getSummary returns the description.
        return setSummary(description);
    }

    public ShareData setIcon(Bitmap icon)
    {
        // setIcon and setImage both overwrite thumbnail. After setIcon(a).setImage(b),
        // getThumbnail returns b.
        return setThumbnail(icon);
    }

    public ShareData setImage(Bitmap image)
    {
        return setThumbnail(image);
    }

    public ShareData setType(int type)
    {
        // setType, setFromType and setSourceType all write shareType, so the last of them called
        // decides its value.
        return setShareType(type);
    }

    public ShareData setFromType(int type)
    {
        return setShareType(type);
    }

    public ShareData setSourceType(int type)
    {
        return setShareType(type);
    }

    public ShareData setSource(int source)
    {
        // Writes the int from field; the String source returned by getSource is not changed.
        return setFrom(source);
    }

    public ShareData setFromWhere(int from)
    {
        return setFrom(from);
    }

    public ShareData setAppType(int appType)
    {
        // Writes scene, so getScene returns the app type.
        return setScene(appType);
    }

    /** The address shared when it differs from the page's (see getWebUrl). */
    public ShareData setShareUrl(String url)
    {
        // Wraps the void setWebUrl so it can be chained; getWebUrl returns the value.
        setWebUrl(url);
        return this;
    }

    /** The channels (targets) the share may go to, as flags. */
    public ShareData setShareSource(int channels)
    {
        // Writes supportChannels only; neither source nor from changes.
        this.supportChannels = channels;
        return this;
    }

    public int getSupportChannels()
    {
        return supportChannels;
    }

    /** Whether the address is shortened before it is shared. */
    public ShareData setNeedShortUrl(boolean need)
    {
        // Only false changes behaviour for readers of isNeedShortUrl, since the default is already
        // true.
        this.needShortUrl = need;
        return this;
    }

    public boolean isNeedShortUrl()
    {
        return needShortUrl;
    }
}
