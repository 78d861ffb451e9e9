/*
 * A browsing-history entry that extends BookmarkItem with history columns such as source type,
 * tag, group, thumbnail and page id. It is built from a HistoryRecord row, a UserHistoryRecord
 * sync row, a search suggestion or plain title and url. toRecord and toUserRecord write the same
 * field sets back to those two row types. matchesKeyword decides whether the entry fits typed
 * input: first a url-prefix or title-contains test, then a second test with the keyword's leading
 * host prefix removed.
 */
package com.tencent.mtt.browser.history;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import android.text.TextUtils;

import com.tencent.mtt.browser.db.pub.HistoryRecord;
import com.tencent.mtt.browser.db.user.UserHistoryRecord;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCommon;

public class HistoryItem extends BookmarkItem {
	/**
	 * Copied to and from HistoryRecord.sourceType; stays -1 when the item is built from title and
	 * url alone.
	 */
	public int sourceType = -1;
	public int subType = 0;
	public String tag = "";
	public String extra = "";
	public String group = "";
	public String extraInfo = "";
	public int status = 0;
	public byte[] thumbnail = null;
	public String pageId = "";
	public String iconUrl = null;
	public String category = null;
	public String summary = null;
	public String fullUrl = null;
	public boolean fromHistory = false;
	/** Clicks on this entry are reported at once (realTime stat). */
	public boolean statFlag = false;
	
	
	public HistoryItem() {
		
	}
	
	/**
	 * Copies the same columns that toRecord writes back, so a column added on one side must be
	 * added on the other to survive a round trip.
	 */
	public HistoryItem(HistoryRecord record){
		super(record.title, record.url);
		this.id = record.id;
		this.time = record.time;
		this.sourceType = record.sourceType;
		this.tag = record.tag;
		this.subType = record.subType;
        this.data = record.data;
        this.group = record.group;
        this.status = record.status;
        this.thumbnail = record.thumbnail;
        this.extraInfo = record.extraInfo;
        this.pageId = record.pageId;
        this.iconUrl = record.iconUrl;
        this.category = record.category;
        this.summary = record.summary;
	}		

	public HistoryItem(String title, String url)
    {
        super(title, url);
        
    }
    public HistoryItem(String title, String url, int sourceType, int subType, String tag, String extra, String group)
    {
        super(title, url);
        this.sourceType = sourceType;
        this.subType = subType;
        this.tag = tag;
        this.extra = extra;
        this.group = group;
    }
    
    /**
     * Sync rows carry sync ids, keys and flags instead of the history columns; the int flagged
     * maps to true only when it equals 1.
     */
    public HistoryItem(UserHistoryRecord record) {
    	super(record.title, record.url);
    	this.id = record.id;
    	this.time = record.time;
        this.syncId = record.syncId;
        this.syncKey = record.syncKey;
        this.syncFlag = record.syncFlag;
        this.flagged = record.flagged == 1 ? true:false;
        this.data = record.data;
        this.entryType = record.entryType;        
    }
    
    /**
     * An id of 0 or below is written as a null key, so an item that was never stored carries no id
     * into the row.
     */
    public UserHistoryRecord toUserRecord() {
    	UserHistoryRecord record = new UserHistoryRecord();
    	if(id <= 0)
    		record.id = null;
    	else
    		record.id = id;
    	record.url = url;
    	record.title = title;
    	record.time = time;
        record.syncId = syncId;
        record.syncKey = syncKey;
        record.syncFlag = syncFlag;
        record.flagged = flagged ? 1: 0;
        record.data = data;
        record.entryType = this.entryType;
        
        return record;
    }
    
	/**
	 * Only the first sub-item's data is kept; a null or empty item list leaves data unset, and
	 * hasValue then reports false.
	 */
	public HistoryItem(SmartBox_DataCommon item){		
		super(item.title, item.url);
		if (item.items != null && item.items.size() > 0) {
			data = item.items.get(0).data;	
		}
	}
		
	/**
	 * The url must start with the keyword, while the title may contain it anywhere; for example,
	 * "news" matches the url "news.site/a" but not "site/news".
	 */
	private boolean matchesUrlOrTitle(String keyword)
	{
	    if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        if (url != null && url.startsWith(keyword))
        {
            return true;
        }
        else if (title != null && title.contains(keyword))
        {
            return true;
        }

        return false;
	}
	
	private String stripWwwPrefix(String keyword)
    {
        String lowerTempUrl = keyword.toLowerCase();
        if (lowerTempUrl.startsWith("www."))
        {
            return keyword.substring("www.".length());
        }
        else if (lowerTempUrl.startsWith("wap."))
        {
            return keyword.substring("wap.".length());
        }
        else if (lowerTempUrl.startsWith("3g."))
        {
            return keyword.substring("3g.".length());
        }
        else if (lowerTempUrl.startsWith("m."))
        {
            return keyword.substring("m.".length());
        }
        return null;
    }

	public boolean matchesKeyword(String keyword)
    {
        if (hasValue()) {
            return false;
        }

        if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        //输入的字符不为空,则匹配URL
        boolean normalMatchResult = matchesUrlOrTitle(keyword);
        if (normalMatchResult)
        {
            return true;
        }
        else
        {
            //普通匹配无法匹配时, 去除"www." "wap." "3g." "m."前缀后再匹配一次
            String urlWithoutWWW = stripWwwPrefix(keyword);
            if (!TextUtils.isEmpty(urlWithoutWWW))
            {
                normalMatchResult = matchesUrlOrTitle(urlWithoutWWW);
                if (normalMatchResult) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Mirrors the HistoryRecord constructor field for field, applying the same rule for ids of 0
     * or below as toUserRecord.
     */
    public HistoryRecord toRecord() {
        HistoryRecord record = new HistoryRecord();

        if(id <= 0)
            record.id = null;
        else
            record.id = id;        
        
        record.url = this.url;
        record.title = this.title;
        record.time = this.time;
        record.sourceType = this.sourceType;
        record.tag = this.tag;
        record.subType = this.subType;
        record.data = this.data;
        record.group = this.group;
        record.status = this.status;
        record.thumbnail = this.thumbnail;
        record.extraInfo = this.extraInfo;
        record.pageId = this.pageId;
        record.iconUrl = this.iconUrl;
        record.category = this.category;
        record.summary = this.summary;
        
        return record;
    }
    
    /**
     * An entry counts as a search when its title equals the localized search-network string that
     * HistoryManager.addItem leaves untouched.
     */
    public boolean isSearchEntry() {
        return HistoryManager.searchNetworkName.equals(getTitle());
    }
    
    /**
     * Search entries and entries titled with the no-title placeholder show their url instead of
     * the title.
     */
    public String getDisplayName() {
        return HistoryManager.searchNetworkName.equals(getTitle()) ? url 
                : HistoryManager.noTitle.equals(getTitle()) ? url 
                : getTitle();
    }
    
    public boolean hasValue() {    	
        return !TextUtils.isEmpty(data);
    }
}
