/*
 * Shows a list of browser data kinds, each with a checkbox, and deletes the checked kinds when the
 * user presses the clear button. In onCreate each choice is read from SettingManager with its own
 * default and wrapped in a CheckItem, and the list view renders those items. Tapping a row or its
 * checkbox goes through changeChecked, which flips the item and writes every choice back to
 * settings and to the matching boolean field. The clear button starts a low-priority thread that
 * reads those fields and runs one deletion step per checked kind, taking a different path when it
 * is not in the main browser process. Two seconds later a message to the activity's handler
 * finishes the activity or kills the process.
 */
package com.tencent.mtt.browser.setting.managespace;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.cache.CacheManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.file.recent.RecentFileManager;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that lets the user pick which kinds of browser data to delete, remembers those choices in
 * SettingManager, and clears the checked kinds on a background thread.
 */
public class ManageSpaceActivity extends QbActivityBase
{
  /**
   * Only TAG and these names are declared here; none of the code in this class reads the table and
   * column constants.
   */
  public static final String TAG = "ManageSpaceActivity";
  public static final String TABLE_RECENT = "recent";
  public static final String TABLE_READ_CHANNEL_NAME = "read_channel";
  public static final String TABLE_READ_SUMMARY_NAME = "read_summary";
  public static final String COLUMN_SUMMARY_OFFLINE_DOWNLOAD_STATUS = "iISOfflineDownload";
  /**
   * The activity owns items. The adapter gets its own list holding the same CheckItem objects, so
   * a toggle made through either list is seen by both.
   */
  ListView listView;
  CheckItemAdapter adapter;
  ArrayList<CheckItem> items;
  /**
   * These flags mirror the checkboxes and are what the clear thread reads. changeChecked refreshes
   * them through saveCheckedStates before any clear can use them.
   */
  boolean clearHistoryChecked;
  boolean browsingHistoryChecked;
  public boolean mClearOfflineReadDataChecked;
  public boolean mClearVideoCacheChecked;
  boolean passwordChecked;
  boolean bufferChecked;
  boolean cookieChecked;
  boolean novelTmpChecked;
  boolean videoRecordChecked;
  boolean geolocationPermissionChecked;
  boolean lbsInfoChecked;
  boolean offenvisitedChecked;
  Button clearButton;
  Button cancelButton;
  SettingManager settings;
  /**
   * Set by each deletion step that runs to the end without throwing. When it is true, the clear
   * thread shows a success toast.
   */
  public boolean mIsCheckedSomething = false;

  /**
   * Created when the activity is constructed, so its messages run on that thread's looper. The
   * clear thread sends it one delayed message to close the screen. Inside the main browser process
   * only the activity finishes; in any other process the whole process is killed.
   */
  Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg){
		  if(ThreadUtils.isQQBrowserProcess(ManageSpaceActivity.this)) {
			  finish();
		  }
		  else{
			  ActivityUtils.killProcess();
		  }
	  }
  };
  boolean geolocationSupported = false;
  
  /**
   * Copies each item's state into its field and persists it under a fixed key. The indexes here
   * must match the order in which onCreate adds the items: 0 input history, 1 browsing history, 2
   * often visited, 3 password, 4 cache, 5 cookies, 6 video record, 7 novel temp files, and 8
   * geolocation only when supported.
   */
  void saveCheckedStates()
  {
    this.clearHistoryChecked = this.items.get(0).checked;
    this.settings.getInstance().setBoolean("mKey4clearHistoryChecked", this.clearHistoryChecked);
    this.browsingHistoryChecked = this.items.get(1).checked;
    this.settings.getInstance().setBoolean("mKey4browsingHistoryChecked", this.browsingHistoryChecked);
    this.offenvisitedChecked = this.items.get(2).checked;
    this.settings.getInstance().setBoolean("mKey4offenvisitedChecked", this.offenvisitedChecked);
    this.passwordChecked = this.items.get(3).checked;
    this.settings.getInstance().setBoolean("mKey4passwordChecked", this.passwordChecked);
    this.bufferChecked = this.items.get(4).checked;
    this.settings.getInstance().setBoolean("mKey4bufferChecked", this.bufferChecked);
    this.cookieChecked = this.items.get(5).checked;
    this.settings.getInstance().setBoolean("mKey4cookieChecked", this.cookieChecked);
    this.videoRecordChecked = this.items.get(6).checked;
    SettingManager.getInstance().setBoolean("mKey4videoRecordChecked", this.videoRecordChecked);
    this.novelTmpChecked = this.items.get(7).checked;
    SettingManager.getInstance().setBoolean("mKey4novelTmpChecked", this.novelTmpChecked);
    // Index 8 exists only when geolocation is supported. Reading it without this check would throw
    // IndexOutOfBoundsException.
    if (this.geolocationSupported) {
      this.geolocationPermissionChecked = this.items.get(8).checked;
      SettingManager.getInstance().setBoolean("mKey4GeolocationPermissionChecked", this.geolocationPermissionChecked);
    }
  }
  
  // Deletes all rows of the given table in the WebView database.
  void clearDatabaseTable(String tableName)
  {
    // A null table name is ignored without opening the database.
    if (tableName == null) {
      return;
    }
    // Every call works on the WebView database file webview_x5.db in the app's database directory.
    // It opens the file, deletes all rows of the table with a null where clause, and closes it
    // again.
    File webviewDBfile = AppContext.getAppContext().getDatabasePath("webview_x5.db");
    SQLiteDatabase webviewDB = null;
    try
    {
      webviewDB = DBUtils.openDatabase(webviewDBfile.getAbsolutePath());
      webviewDB.delete(tableName, null, null);
    }
    catch (Exception e) {}
    finally
    {
      if (webviewDB != null) {
        try
        {
          webviewDB.close();
        }
        catch (Exception e2) {}
      }
    }
  }
  
  /**
   * Called from both onCreate and onResume, so each resume builds a fresh adapter whose rows show
   * the current checked states.
   */
  void initListView()
  {
    this.listView = new ListView(this);
    this.listView = ((ListView)findViewById(R.id.list1));
    // The adapter receives a copy of the list, but the CheckItem objects inside it are shared with
    // items.
    this.adapter = new CheckItemAdapter(new ArrayList(this.items));
    this.listView.setAdapter(this.adapter);
  }
  
  /**
   * Flips one item and then saves all items at once. This keeps the fields read by the clear
   * thread in step with the checkboxes. Returns the new state so the caller can update the
   * CheckBox widget.
   */
  public boolean changeChecked(int position)
  {
    CheckItem item = this.items.get(position);
    item.checked = (!item.checked);
    saveCheckedStates();
    return item.checked;
  }
  
  @Override
  public void onBackPressed()
  {
	  super.onBackPressed();
	  finish();
  }

  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    super.setContentView(R.layout.managespace);
    
    // The item count depends on this flag, which decides whether the geolocation row at index 8
    // exists.
    this.geolocationSupported = BrowserEngine3.getInstance().isGeolocationSupported();
    int itemCount = 7;
    if (this.geolocationSupported) {
      itemCount++;
    }
    // itemCount is only the starting capacity of the list. The list grows as items are added
    // below.
    this.items = new ArrayList(itemCount);
    
    this.settings = new SettingManager(this);
    // Defaults when no setting is stored: input history, browsing history and cache start checked.
    // Password, cookies, novel temp files, geolocation, often visited and video record start
    // unchecked.
    this.clearHistoryChecked = SettingManager.getInstance().getBoolean("mKey4clearHistoryChecked", true);
    this.browsingHistoryChecked = SettingManager.getInstance().getBoolean("mKey4browsingHistoryChecked", true);
    this.passwordChecked = SettingManager.getInstance().getBoolean("mKey4passwordChecked", false);
    this.bufferChecked = SettingManager.getInstance().getBoolean("mKey4bufferChecked", true);
    this.cookieChecked = SettingManager.getInstance().getBoolean("mKey4cookieChecked", false);
    this.novelTmpChecked = SettingManager.getInstance().getBoolean("mKey4novelTmpChecked", false);
    if (this.geolocationSupported) {
      this.geolocationPermissionChecked = SettingManager.getInstance().getBoolean("mKey4GeolocationPermissionChecked", false);
    }
    this.lbsInfoChecked = SettingManager.getInstance().getBoolean("mKey4lbsInfoChecked", true);
    this.offenvisitedChecked = SettingManager.getInstance().getBoolean("mKey4offenvisitedChecked", false);
    
    this.mClearOfflineReadDataChecked = SettingManager.getInstance().getBoolean("mKey4offlineReadDataClearChecked", false);
    this.mClearVideoCacheChecked = SettingManager.getInstance().getBoolean("mKey4videocacheChecked", true);
    this.videoRecordChecked = SettingManager.getInstance().getBoolean("mKey4videoRecordChecked", false);
    
    // The order of these adds fixes the list positions that saveCheckedStates reads by index.
    this.items.add(new CheckItem(R.string.setting_title_clear_input_history, R.string.setting_description_clear_input_history, this.clearHistoryChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_history, R.string.setting_description_clear_history, this.browsingHistoryChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_offenvisited, R.string.setting_description_clear_offenvisited, this.offenvisitedChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_password, R.string.setting_description_clear_password, this.passwordChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_cache, R.string.setting_description_clear_cache, this.bufferChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_cookies, R.string.setting_description_clear_cookies, this.cookieChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_video_record, R.string.setting_description_clear_video_record, this.videoRecordChecked));
    this.items.add(new CheckItem(R.string.setting_title_clear_novel_tmp, R.string.setting_description_clear_novel_tmp, this.novelTmpChecked));
    if (this.geolocationSupported) {
      this.items.add(new CheckItem(R.string.setting_title_clear_geolocation_permission, R.string.setting_title_clear_geolocation_permission, this.geolocationPermissionChecked));
    }
    initListView();
    
    this.clearButton = ((Button)findViewById(R.id.clear));
    this.clearButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
          // Runs every deletion step off the UI thread. Each step has its own try block, so a
          // failing step does not stop the ones after it. A step that throws before setting
          // mIsCheckedSomething does not count toward the success toast.
          Runnable runnable = new Runnable() {
    		  public void run() {
    			  // This thread needs a looper because it later creates a Handler and a Toast on
    			  // itself.
    			  Looper.prepare();
    			  // Outside the main browser process the managers are not used for every step.
    			  // Some steps instead clear database tables or WebView tables directly.
    			  boolean isMainProcess = ThreadUtils.isQQBrowserProcess(ManageSpaceActivity.this);
    		      if (ManageSpaceActivity.this.clearHistoryChecked)
    		      {
    		        try
    		        {
    		        	if(isMainProcess){
    		        		HistoryManager.getInstance().clearInputHistory();
    		        		BrowserEngine3.getInstance().clearFormData();
    		        	}
    		        	else{
    		        		HistoryManager.getInstance().clearInputHistory();
    		        		DBUtils.clearTable(BrowserDatabase.open(), "inputhistory");
    		        		DBUtils.clearTable(BrowserDatabase.open(), "startpage_search");
    		        	}
    		        	BrowserEngine3.getInstance().clearFormData();
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		          // The cache is also cleared inside the input history step whenever the cache
    		          // box is checked. In the main process this means it is cleared here and
    		          // again in the cache step.
    		          if (ManageSpaceActivity.this.bufferChecked) {
    		            CacheManager.getInstance().clearCache();
    		          }
    		        }
    		        catch (Exception e) {}
    		      }
    		      if (ManageSpaceActivity.this.browsingHistoryChecked) {
    		        try
    		        {
    		          if(isMainProcess){
    		        	HistoryManager.getInstance().clearHistory();
    		          }
    		          else{
    		        	  DBUtils.clearTable(BrowserDatabase.open(), "history");
    		          }
    		          // Clearing browsing history also clears recent file read records.
    		          RecentFileManager.getInstance().clearReadRecords();
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		        }
    		        catch (Exception e) {}
    		      }
    		      if (ManageSpaceActivity.this.passwordChecked) {
    		        try
    		        {
    		        	if(isMainProcess){
	    	    			BrowserEngine3.getInstance().clearAuthCredentials();
	    	    		}else{
	    	    			// In a separate process saved accounts are removed by deleting the
	    	    			// files/data/accounts directory. The password and httpauth rows are
	    	    			// removed from the WebView database. createDir is called on the path
	    	    			// before the directory is deleted.
	    	    			File dataDir = FileUtils.createDir(ManageSpaceActivity.this.getFilesDir(), "data");
	    		    		File accountDir = FileUtils.createDir(dataDir, "accounts");
	    		          
	    		    		FileUtils.deleteQuietly(accountDir);
	    		    		ManageSpaceActivity.this.clearDatabaseTable("password");
	    		    		ManageSpaceActivity.this.clearDatabaseTable("httpauth");
	    	    		}
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		        }
    		        catch (Exception e) {}
    		      }
    		      if (ManageSpaceActivity.this.bufferChecked) {
    		        try
    		        {
    		          // CacheManager is cleared only in the main process. The video cache and the
    		          // engine cache are cleared in either process.
    		          if(isMainProcess){
    	    	    		CacheManager.getInstance().clearCache();
    	    	    	}
    		          
    		          IQbVideoManager videoMgr = VideoManager.getInstance().getVideoManager();
	    	   	   		if(videoMgr != null){
	    	   	   			videoMgr.getWonderCacheMgr().userDeleteCacheFile();
	    	   	   		}
    		          BrowserEngine3.getInstance().clearCache();
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		        }
    		        catch (Exception e) {}
    		      }
    		      
    		      if (ManageSpaceActivity.this.videoRecordChecked) {
    		    	  // Catches Throwable rather than Exception, so errors from the video manager
    		    	  // also leave the rest of the sequence running.
    		    	  try
    		    	  {
	    		          RecentFileManager.getInstance().clearReadRecords();
	    		          IVideoDataManager historyMgr = VideoManager.getInstance().getVideoDataManager();
	    		          if(historyMgr != null){
	    		        	  historyMgr.clearHistroy();
	    		          }
	    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		    	  }
    		          catch (Throwable e) {}
    		        
    		      }
    		      
    		      if (ManageSpaceActivity.this.novelTmpChecked) {
    		    	  	
    		          try
    		          {
    		        	  INovelAccessPoint novelApi = NovelAccessManager.getInstance().getAccessPoint();
    		        	  if(novelApi != null){
    		        		  // The novel statistic is recorded only when a novel access point is
    		        		  // available. mIsCheckedSomething is set either way.
    		        		  StatManager.getInstance().statUserAction("AKH40");
    		        		  novelApi.clearTmpFiles();
    		        	  }
    		          
    		        	  ManageSpaceActivity.this.mIsCheckedSomething = true;
    		          }
    		          catch (Throwable e) {}
		          
    		      }
    		      
    		      if (ManageSpaceActivity.this.cookieChecked) {
    		        try
    		        {
    		        	if(isMainProcess){
	    	    	    		BrowserEngine3.getInstance().clearCookie();
    		        	}else{
    		        		// In a separate process the cookies table of the WebView database is
    		        		// emptied before the engine's own cookie clear.
    		        		ManageSpaceActivity.this.clearDatabaseTable("cookies");
    		        		BrowserEngine3.getInstance().clearCookie();
    		        	}
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		        }
    		        catch (Exception e) {}
    		      }
    		      // Both flags are checked because geolocationPermissionChecked is never loaded
    		      // from settings when geolocation is unsupported.
    		      if ((ManageSpaceActivity.this.geolocationSupported) && (ManageSpaceActivity.this.geolocationPermissionChecked)) {
    		        try
    		        {
    		          BrowserEngine3.getInstance().clearGeolocationPermissions();
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		          
    		          StatManager.getInstance().statUserAction("AWNL105");
    		        }
    		        catch (Exception e) {}
    		      }
    		      if (ManageSpaceActivity.this.offenvisitedChecked) {
    		        try
    		        {
    		        	if(isMainProcess){
	    	    	    	  	HistoryManager.getInstance().clearOftenVisited(false);
    		        	}
    		        	else{
    		        		// In a separate process often visited entries are removed by emptying
    		        		// the recent table of the browser database.
    		        		DBUtils.clearTable(BrowserDatabase.open(), "recent");
    		        	}
    		          ManageSpaceActivity.this.mIsCheckedSomething = true;
    		        }
    		        catch (Exception e) {}
    		      }
    		      if (ManageSpaceActivity.this.mIsCheckedSomething) {
    		        try
    		        {
    		          // The toast is created on this background thread. That works only because
    		          // Looper.prepare ran and Looper.loop runs below.
    		          Toast.makeText(ManageSpaceActivity.this.getApplicationContext(), 
    		            ManageSpaceActivity.this.getResources().getString(R.string.setting_title_clear_data_suc), 
    		            Toast.LENGTH_SHORT).show();
    		        }
    		        catch (Exception e) {}
    		      }
    		      // Both delays are 2000 ms. The activity's handler closes the screen, and this
    		      // thread's looper quits at about the same time, which ends the thread.
    		      ManageSpaceActivity.this.handler.sendEmptyMessageDelayed(0, 2000L);
    		      new Handler().postDelayed(new Runnable() {
    		    	  public void run() {
    		    		  Looper.myLooper().quit();
    		    	  }
    		      }, 2000L);
    		      // Runs this thread's message queue so the toast can be shown. It returns when the
    		      // looper quits, about two seconds from now.
    		      Looper.loop();
    		  }};
    		  Thread cleardata_thread = new Thread(runnable);
    		  // Minimum priority keeps the deletion work from competing with the UI thread.
    		  cleardata_thread.setPriority(Thread.MIN_PRIORITY);
    		  cleardata_thread.start();
      }
    });
    this.cancelButton = ((Button)findViewById(R.id.cancel));
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ManageSpaceActivity.this.finish();
      }
    });
  }
  
  public void onResume()
  {
    super.onResume();
    initListView();
  }
  
  /**
   * Resolves the title and description string resources once, at construction. checked is the only
   * field that changes afterward.
   */
  private class CheckItem
  {
    public String title;
    public String description;
    public boolean checked;
    
    public CheckItem(int title,int description, boolean checked)
    {
      this.title = ManageSpaceActivity.this.getResources().getString(title);
      this.description = ManageSpaceActivity.this.getResources().getString(description);
      this.checked = checked;
    }
  }
  
  /**
   * Holds the three views of one inflated row. It is stored as the row's tag so recycled rows skip
   * the findViewById lookups.
   */
  public class ItemViewHolder
  {
    public TextView titleView;
    public TextView descriptionView;
    public CheckBox checkBox;
    
    public ItemViewHolder() {}
  }
  
  public class CheckItemAdapter
    extends BaseAdapter
  {
    private ArrayList<ManageSpaceActivity.CheckItem> items;
    
    public CheckItemAdapter(ArrayList<ManageSpaceActivity.CheckItem> items)
    {
      this.items = items;
    }
    
    public int getCount()
    {
      return this.items.size();
    }
    
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    /**
     * Reuses convertView when the list supplies one. The click listeners are bound again on every
     * call, so a recycled row always toggles the item at its current position.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      ManageSpaceActivity.ItemViewHolder holder;
      if (convertView == null)
      {
        holder = new ManageSpaceActivity.ItemViewHolder();
        convertView = LayoutInflater.from(ManageSpaceActivity.this).inflate(R.layout.item, null);
        
        holder.titleView = ((TextView)convertView.findViewById(R.id.itemrowtext));
        holder.descriptionView = ((TextView)convertView.findViewById(R.id.itemrowdescionript));
        holder.checkBox = ((CheckBox)convertView.findViewById(R.id.itemrowcb));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ManageSpaceActivity.ItemViewHolder)convertView.getTag();
      }
      final CheckBox checkBox = holder.checkBox;
      holder.titleView.setText(this.items.get(position).title);
      holder.descriptionView.setText(this.items.get(position).description);
      // Row and checkbox both call changeChecked. When the checkbox is tapped directly, its state
      // is set to the value returned from the item, so the widget and the model stay equal.
      convertView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          boolean checked = ManageSpaceActivity.this.changeChecked(position);
          checkBox.setChecked(checked);
        }
      });
      checkBox.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          boolean checked = ManageSpaceActivity.this.changeChecked(position);
          checkBox.setChecked(checked);
        }
      });
      // The checked state is read from the activity's list. Those are the same CheckItem objects
      // this adapter holds, so the value matches the last toggle.
      boolean checked = ManageSpaceActivity.this.items.get(position).checked;
      holder.checkBox.setChecked(checked);
      return convertView;
    }
  }
}
