/*
 * Shows one skin as a tile with a rounded preview image, a title, and a bottom layer holding a
 * size label, an "in use" icon and a download progress icon. The settings page sets skinInfo and
 * skinHolder, then calls updateView. startDownload or resumeDownload registers taskObserver and
 * creates progressTimer; when the matching task starts, a 50 ms tick estimates progress through
 * updateProgress. Timer ticks run on the Timer's own thread, so every view change they trigger
 * goes through ProgressHandler on the main looper. The ready flag records whether the "in use"
 * icon belongs on screen, and checkSkinState, onPause and onResume act on it.
 */
package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.imagecache.imagepipeline.provider.BitmapProvider;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.db.pub.SkinBean;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 单个皮肤的预览视图
 */
public final class SkinPreviewView extends QBFrameLayout
{
	/**
	 * Height of bottomLayer, the strip that holds the size label, the "in use" icon and the
	 * download icon.
	 */
	private static final int previewHeight	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_preview_bottom_height);
	
	private static final int badgeMarginRight	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_size_margin_right);
	private static final int badgeMarginBottom	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_size_margin_bottom);
	private static final int sizeTextSize		= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_size_text_size);
	private static final int titleTextSize		= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_title_text_size);
	private static final int appliedIconSize	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_applied_icon_size);
	private static final int appliedIconMargin	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_applied_icon_margin);	
	private static final int downloadIconWidth	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_download_icon_width);	
	private static final int downloadIconHeight	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_download_icon_height);	
	private static final int downloadIconMarginRight	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_download_icon_margin_right);	
	private static final int downloadIconMarginBottom	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_download_icon_margin_bottom);
	private static final int titleMarginLeft	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_title_margin_left);
	private static final int titleMarginBottom	= ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.skin_title_margin_bottom);
	
	private Context				context;
	public	AsyncImageView		imageView;
	private QBFrameLayout		bottomLayer;
	private HeadTextView		titleView;
	private QBImageView			appliedIcon;						// “使用中”
	public	HeadTextView		sizeView;							// 此皮肤的尺寸 
	/**
	 * Draws the download progress; the back-reference set in the constructor ties it to this view.
	 */
	SkinDownloadIcon 			downloadIcon;						// 下载进度
	
	
	/**
	 * Must be set before updateView, startDownload or resumeDownload; its size field is parsed
	 * with Integer.parseInt.
	 */
	public SkinBean	skinInfo;
	/**
	 * Dereferenced by showPreview, updateView when the skin is current, and several handler cases,
	 * so it must be set before those run.
	 */
	public SkinSettingPage	skinHolder;
	/**
	 * Created by startDownload or resumeDownload, scheduled by startProgressTimer, cancelled and
	 * nulled by stopProgressTimer.
	 */
	public 	Timer 	progressTimer 	= null;						// 进度计时器

	
	public	boolean downloading	= false;  						// 是否正在下载
	public	boolean ready		= false;  						// 皮肤是否已经就绪
	/**
	 * Changes only through setTotalSize, which ignores values of zero or less.
	 */
	public	long 	totalSize	= 0;							// 皮肤总大小
	/**
	 * An estimate driven by updateProgress, not the real byte count, until the real download
	 * passes 80 percent.
	 */
	public	long 	downloadedBytes	= 0; 						// 已经下载部分大小
	
	/**
	 * Bound to the main looper, so messages sent from timer ticks still update views on the UI
	 * thread.
	 */
	Handler uiHandler 		= new ProgressHandler();
	
	/**
	 * Each active callback matches a task by cutting ".qbs" from its URL and mapping the rest to a
	 * skin id, so ".../abc.qbs" is looked up as ".../abc". Events for any other skin or file type
	 * are ignored.
	 */
	TaskObserver taskObserver   = new TaskObserver()
	{
		@Override
		public void onTaskCompleted(Task task)
		{	
			if (task == null || !(task instanceof DownloadTask2))
				return;
			
			DownloadTask2 downloadTask = (DownloadTask2)task;
			
			String fileFullName = downloadTask.getTaskUrl();
			if (!TextUtils.isEmpty(fileFullName) && fileFullName.endsWith(".qbs")) {
				fileFullName = fileFullName.substring(0, fileFullName.length() - 4);  // 去掉后缀
				String skinKey =  skinManager.getSkinIdByUrl(fileFullName);
			
				if (skinInfo != null && skinInfo.skinId.equals(skinKey)) {
					stopProgressTimer();
					downloading = false;
					// Setting status 2 keeps updateView from showing the size label, which appears
					// only for status 4 or 5.
					skinInfo.status = 2;
					
					// Removal is posted to this view's queue, so it runs after this callback has
					// returned.
					post(new Runnable() {
						public void run() {
							taskManager.removeObserver(taskObserver);
						}
					});
					
					uiHandler.sendEmptyMessage(ProgressHandler.DOWNLOAD_FINISH);
				}
			}
		}

		@Override
		public void onTaskCreated(Task task)
		{
		}

		@Override
		public void onTaskExtEvent(Task task)
		{
		}

		@Override
		public void onTaskFailed(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			
			DownloadTask2 downloadTask = (DownloadTask2)task;
			
			String fileFullName = downloadTask.getTaskUrl();
			if (!TextUtils.isEmpty(fileFullName) && fileFullName.endsWith(".qbs")) {
				fileFullName = fileFullName.substring(0, fileFullName.length() - 4);  // 去掉后缀
				String skinKey =  skinManager.getSkinIdByUrl(fileFullName);
			
				if (skinInfo != null && skinInfo.skinId.equals(skinKey)) {
					stopProgressTimer();
					downloading = false;			
					// Clears the estimate so a retry starts over from startDownload's one-eighth
					// value.
					downloadedBytes = 0;
					uiHandler.sendEmptyMessage(ProgressHandler.DOWNLOAD_FAILED);
					post(new Runnable() {
						public void run() {
							taskManager.removeObserver(taskObserver);
						}
					});
					
					TipsToast.showTextTip(ResourceUtils.getString(SettingRes.StringIds.skin_download_failed), 0);
				}
			}
			
		}

		@Override
		public void onTaskProgress(Task task)
		{				
		}

		@Override
		public void onTaskStarted(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			
			DownloadTask2 downloadTask = (DownloadTask2)task;
			
			String fileFullName = downloadTask.getTaskUrl();
			if (!TextUtils.isEmpty(fileFullName) && fileFullName.endsWith(".qbs")) {
				fileFullName = fileFullName.substring(0, fileFullName.length() - 4);  // 去掉后缀
				String skinKey =  skinManager.getSkinIdByUrl(fileFullName);
			
				if (skinInfo != null && skinInfo.skinId.equals(skinKey)) {
					// Shows the download icon. startProgressTimer does nothing unless
					// startDownload or resumeDownload has already created progressTimer.
					uiHandler.sendEmptyMessage(ProgressHandler.DOWNLOAD_START);
					startProgressTimer(downloadTask);
				}
			}
		}
	};
	
	AppSettings	settings;
	DownloadManager taskManager;
	BrowserSettingHelper skinManager;
	
    /**
     * Gets the shared settings, download and skin helpers, builds the child views, and leaves all
     * layout to initViews.
     */
    public SkinPreviewView(Context context) 
    {
    	super(context);
        
    	this.context = context;
    	settings 	= AppSettings.getInstance();
    	taskManager	= DownloadManager.getDefaultInstance();
    	skinManager = BrowserSettingHelper.getInstance();
    	imageView 	= new AsyncImageView(context, true);
    	imageView.setRoundCornerEnabled(true);
    	imageView.setImageMaskColorId(SettingRes.ColorIds.skin_preview_mask);
    	imageView.setCornerRadius(5f);
    	imageView.applyStyle();
    	// Ignores url and key and looks the image up by skinInfo.skinId, first as a bitmap and
    	// then as a drawable. It returns null when skinInfo is unset or neither lookup finds
    	// anything.
    	imageView.setBitmapProvider(new BitmapProvider() {
			
			@Override
			public Bitmap getBitmap(String url, String key) {
				
				Bitmap bitmap = null;
				if(SkinPreviewView.this != null && SkinPreviewView.this.skinInfo != null)
				{
					bitmap = BrowserSettingHelper.getInstance().getSkinPreviewBitmap(SkinPreviewView.this.skinInfo.skinId);
					if(bitmap == null)
					{
						BitmapDrawable bd = ((BitmapDrawable) BrowserSettingHelper.getInstance().getSkinPreviewDrawable(SkinPreviewView.this.skinInfo.skinId));
						if(bd != null)
							bitmap = bd.getBitmap();
					}
				}
				return bitmap;
			}
		});

    	
    	bottomLayer = new QBFrameLayout(context);
    	
    	titleView 	= new HeadTextView(context);
		appliedIcon = new QBImageView(context)
		{
			@Override
			public void setAlpha(int alpha) {
				super.setAlpha(alpha);
			}

			@Override
			public void setVisibility(int visibility) {
				super.setVisibility(visibility);
			}
		};
		
		sizeView	= new HeadTextView(context);		
		downloadIcon = new SkinDownloadIcon(context);	  
		downloadIcon.previewView = this;
    	initViews();
    }
    
    /**
     * Alpha is set to 0 before the view becomes visible, so it does not flash at full opacity
     * before the 100 ms fade to 1.
     */
    private void fadeIn(final View view) {
    	
    	com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils.setAlpha(view, 0.0f);
    	view.setVisibility(VISIBLE);
    	com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator.animate(view).alpha(1f).setDuration(100).withEndAction(new Runnable() {
			
			public void run() {
				view.setVisibility(VISIBLE);
			}
		}).start();
    }

    /**
     * Ends INVISIBLE rather than GONE, so the icon keeps its place in the bottom layer.
     */
    private void fadeOut(final View view) {
    	com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator.animate(view).alpha(0f).setDuration(100).withEndAction(new Runnable() {
			
			public void run() {
				view.setVisibility(INVISIBLE);
			}
		}).start();
    }
    
    /**
     * 初始化视图
     */
    private void initViews()
    {
    	final int TITLE_HEIGHT = PreviewDimens.titleHeight;    	// 标题高度
    	final int PREVIEW_MARGIN = PreviewDimens.margin;   		// 预览图边空
    	final int PREVIEW_WIDTH	= PreviewDimens.width;    		// 预览图宽度
    	final int PREVIEW_HEIGHT = PreviewDimens.height;    	// 预览图高度
    	
    	setBackgroundColorIds(0, SettingRes.ColorIds.skin_item_background, 0, 0);
    	
    	// 预览图
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(PREVIEW_WIDTH, PREVIEW_HEIGHT);
    	// Only the top and sides get a margin, so the image sits flush above whatever is placed
    	// below it.
    	params.setMargins(PREVIEW_MARGIN, PREVIEW_MARGIN, PREVIEW_MARGIN, 0);
    	params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    	imageView.setLayoutParams(params);
    	addView(imageView);
    	
    	// 名称
    	titleView.setTextSize(titleTextSize);
    	titleView.setTextColorId(SettingRes.ColorIds.skin_title_text);
    	titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    	params = new FrameLayout.LayoutParams(PREVIEW_WIDTH, TITLE_HEIGHT);
    	params.setMargins(titleMarginLeft, 0, 0, titleMarginBottom);
    	params.gravity = Gravity.BOTTOM | Gravity.START;
    	addView(titleView, params);
    	
		// 计算预览图底部背景层尺寸
		params = new FrameLayout.LayoutParams(PREVIEW_WIDTH, previewHeight);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The bottom margin of title height plus two margins lifts the layer clear of the title
		// strip at the tile's bottom.
		params.setMargins(PREVIEW_MARGIN, 0, PREVIEW_MARGIN, TITLE_HEIGHT + PREVIEW_MARGIN + PREVIEW_MARGIN);		
		bottomLayer.setBackgroundDrawable(ResourceUtils.getDrawable(SettingRes.DrawableIds.skin_preview_bottom_bg));
		bottomLayer.setPadding(0, 0, 0, 0);				
		addView(bottomLayer, params);
	        
    	// 皮肤大小
		sizeView.setTextSize(sizeTextSize);
		sizeView.setTextColorId(SettingRes.ColorIds.skin_size_text);
		sizeView.setGravity(Gravity.BOTTOM | Gravity.END);
		// Hidden until updateView or DOWNLOAD_FAILED decides the size should show.
		sizeView.setVisibility(INVISIBLE);
		params = new FrameLayout.LayoutParams(PREVIEW_WIDTH, FrameLayout.LayoutParams.WRAP_CONTENT);	    	
		params.setMargins(0, 0, badgeMarginRight, badgeMarginBottom);
		bottomLayer.addView(sizeView, params);
    	
		// “使用中”角标
		params = new FrameLayout.LayoutParams(appliedIconSize, appliedIconSize);
    	params.setMargins(0, 0, appliedIconMargin, appliedIconMargin);
    	params.gravity = Gravity.BOTTOM | Gravity.END;
    	appliedIcon.setImageNormalIntIds(SettingRes.DrawableIds.skin_applied_icon);
    	appliedIcon.setUseMaskForNightMode(true);
    	appliedIcon.setVisibility(View.INVISIBLE);

    	bottomLayer.addView(appliedIcon, params);
    		    	
    	// 下载状态
    	params = new FrameLayout.LayoutParams(downloadIconWidth, downloadIconHeight);
    	params.setMargins(0, 0, downloadIconMarginRight, downloadIconMarginBottom);
    	params.gravity = Gravity.BOTTOM | Gravity.END;
		downloadIcon.setVisibility(INVISIBLE);		
		bottomLayer.addView(downloadIcon, params);	
			        		
    }

    /**
     * 更新视图
     */
    public void updateView()
    { 	
    	// Clears the applied state first, so a recycled tile keeps no icon from a previous skin.
    	appliedIcon.setVisibility(INVISIBLE);
    	ready = false;
    	
    	String currentSkin = BootSettings.getInstance().getSkin();
    	
    	if (skinInfo != null) {
    		
    		if (imageView != null) {
    			imageView.setUrl(skinInfo.previewUrl);
    		}
    		titleView.setText(skinInfo.name);
    		// The size label is shown only while not downloading with skin status 5 or 4. Any trailing
    		// "B" is stripped from the formatted size.
    		if (!downloading && (skinInfo.status == 5 || skinInfo.status == 4)) {
	    		// A trailing "B" is cut from the formatted size, so a result such as "1.2MB" would
	    		// show as "1.2M".
	    		String size = StringUtils.getSkinSizeString(Integer.parseInt(skinInfo.size));
	    		if (size.endsWith("B")) {
	    			size = size.substring(0, size.length()-1);
	    		}
	    		sizeView.setText(size);
	    		sizeView.setVisibility(View.VISIBLE);
    		} else {
    			sizeView.setVisibility(View.INVISIBLE);
    		}
    	}
    	
    	// The skin in boot settings counts as applied. The equals call is on skinId, so a null
    	// current skin just gives false.
    	if (skinInfo != null && skinInfo.skinId.equals(currentSkin)) {  
    		// hideAppliedIcon suppresses only the icon; ready and appliedSkin are still set below.
    		if (!skinHolder.hideAppliedIcon) {
    			appliedIcon.setVisibility(VISIBLE);
    			// A fadeOut can leave alpha below 1, so it is restored here before the icon is
    			// shown again.
    			if (com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils.getAlpha(appliedIcon) < 1.0f)
    				com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils.setAlpha(appliedIcon, 1.0f);
    		}
    		
    		ready = true;
    		if (skinHolder != null)
    			skinHolder.appliedSkin = skinInfo;
    	}
    	
    	
    }
    
    public void setTotalSize(long total) {
    	if (total > 0)
    		totalSize = total;
    }
    
   
    /**
     * Schedules a tick every 50 ms after a 50 ms delay. Each tick reads the real size from the
     * captured task and posts a redraw.
     */
    public void startProgressTimer(final DownloadTask2 task)
    {
    	if (progressTimer != null) {
    		progressTimer.schedule(new TimerTask(){
    			
    			public void run()
    			{
    				updateProgress(task.getDownloadedSize());
    				uiHandler.sendEmptyMessage(ProgressHandler.PROGRESS_UPDATE);
    			}
    		}, 50, 50); // 每50ms更新1次
    	}
    }

	

    public void setSkinInfo(SkinBean skin) {
    	skinInfo = skin;
    }

	
	
	/**
	 * 显示“使用中”状态
	 */
	public void showPreview() {
		
		if (!ready) {
			ready = true;
			
			if (skinHolder.pageContainer.pageState.scrollState == 0)
				uiHandler.sendEmptyMessage(ProgressHandler.SHOW_APPLIED);
		}
	}

    
    /**
     * 更新下载进度
     */
	public void updateProgress(long downloadBytes)
    {		
		// Below 80 percent of the total, each tick adds a fixed step. The step is 1 percent of the
		// total, or for totals over 512 KiB about 2621 bytes. For a total of 1,000,000, mid is
		// 800,000 and step becomes 524288*10000/2/1000000 = 2621. Once the real size reaches mid,
		// the estimate jumps to the real size if that is larger. With totalSize 0, both mid and
		// step are 0, so nothing changes.
		long mid = 4 * totalSize / 5;
		long step = totalSize / 100;
		if (totalSize > 512 * 1024)
			step = 512*1024 * step / 2 / totalSize;

		if (downloadBytes < mid &&  downloadedBytes < mid) {
			downloadedBytes += step;
		} else if (downloadBytes >= mid && downloadBytes < totalSize && downloadedBytes < downloadBytes){
			downloadedBytes = downloadBytes;		
		}
    }
    
    /**
     * Compares against the holder's appliedSkin instead of boot settings. A tile that was ready
     * but no longer matches is cleared through the handler.
     */
    public void checkSkinState() {		
    	if (skinInfo != null && skinHolder != null && skinHolder.appliedSkin != null && skinInfo.skinId.equals(skinHolder.appliedSkin.skinId)) {
    		showPreview();
    	} else if (ready) {
    		ready = false;
    		uiHandler.sendEmptyMessage(ProgressHandler.HIDE_APPLIED);
    	}		
	} 
	
	/**
	 * Leaves ready and downloading unchanged, so onResume can restore both icons.
	 */
	public void onPause() {
		if (ready) {
			hideApplied();
		}
		if (downloading) {
			if (downloadIcon != null)
				downloadIcon.setVisibility(INVISIBLE);
		} 
	} 
	
	public void onResume() {
		if (ready)  {
			showApplied();
		}
		
		if (downloading) {
			if (downloadIcon != null)
				downloadIcon.setVisibility(VISIBLE);
		} 
	} 
    
	/**
	 * The download icon is hidden first because both icons sit in the same corner.
	 */
	public void showApplied() {
		
    	if (appliedIcon != null) {
    		if (downloadIcon.getVisibility() == VISIBLE) {
    			downloadIcon.setVisibility(INVISIBLE);
    		}
    		fadeIn(appliedIcon);
    	}
    	
	}
	
	public void hideApplied() {
		fadeOut(appliedIcon);
	}
	
	/**
	 * The message codes only need to be distinct within this handler.
	 */
	private class ProgressHandler extends Handler
	{
		public final static int SHOW_APPLIED = 8193;
		public final static int HIDE_APPLIED = 8194;
		public final static int DOWNLOAD_START = 8195;
		public final static int DOWNLOAD_FAILED = 8196;				
		public final static int DOWNLOAD_FINISH = 8197;		
		public final static int PROGRESS_UPDATE = 8198;



		public ProgressHandler() {
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case PROGRESS_UPDATE:
				{
					downloadIcon.invalidate();
					break;
				}
				
				case DOWNLOAD_FINISH:
				{		
					sizeView.setVisibility(View.INVISIBLE);						
					
					// The download icon stays visible while the holder still lists this skin as
					// the one downloading.
					if (!skinInfo.skinId.equals(skinHolder.downloadingSkinId))
						downloadIcon.setVisibility(View.INVISIBLE);
					break;
				}
				
				case DOWNLOAD_FAILED:
				{
					// The size label comes back only while the page's scroll state is 0; the
					// download icon is always hidden.
					if (skinHolder.pageContainer.pageState.scrollState == 0)
						sizeView.setVisibility(View.VISIBLE);
					downloadIcon.setVisibility(View.INVISIBLE);
					
					break;
				}
				
				
				case DOWNLOAD_START:
				{
					sizeView.setVisibility(View.INVISIBLE);	
					downloadIcon.setVisibility(View.VISIBLE);
					
					break;
				}
				
				case SHOW_APPLIED:
					showApplied();
					break;

					
				case HIDE_APPLIED:
					hideApplied();
					break;
				default:
					break;
			}
		}
	}
		
	/**
	 * Starts the estimate at one eighth of the size, so a size of 800,000 starts at 100,000. The
	 * Timer is a daemon and is not scheduled here; ticking begins when onTaskStarted matches the
	 * task.
	 */
	public void startDownload() {
		
		int size = Integer.parseInt(skinInfo.size);
		downloading = true;
		setTotalSize(size);
		downloadedBytes = size / 8;
		taskManager.addObserver(taskObserver);
		progressTimer = new Timer(skinInfo.toString(), true);		
	}
	
	 /**
     * 结束进度定时器
     */
    public void stopProgressTimer()
    {
    	// A cancelled Timer cannot take new tasks, so nulling it makes startProgressTimer a no-op
    	// until a new Timer is created.
    	if (progressTimer != null) {
    		progressTimer.cancel();
    		progressTimer = null;
    	}
    }
    
    
	/**
	 * Reattaches to an existing task found by skin id and takes its real downloaded size. Only
	 * status 1 or 2 restores the downloading state. Unlike startDownload, it starts ticking at
	 * once instead of waiting for onTaskStarted.
	 */
	public void resumeDownload() {
		DownloadTask2 loadTask = taskManager.getTask(skinInfo.skinId);
		if (loadTask != null) {
			byte status = loadTask.getStatus();
			downloadedBytes = loadTask.getDownloadedSize();
			
			if (status == 2 || status == 1) {
				skinHolder.downloadingSkinId = skinManager.downloadingSkinId;
				downloading = true;
				setTotalSize(Integer.parseInt(skinInfo.size));
				
				taskManager.addObserver(taskObserver);
				
				uiHandler.sendEmptyMessage(ProgressHandler.DOWNLOAD_START);
				
			    progressTimer = new Timer(skinInfo.toString(), true);
				startProgressTimer(loadTask);
			} 
		}
	}

	
}
