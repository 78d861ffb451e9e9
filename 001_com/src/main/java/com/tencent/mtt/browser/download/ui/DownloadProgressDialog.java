/*
 * A cancellable alert dialog shows a loading image with a progress bar, in one of two modes chosen
 * at construction. In mode 2, show starts a daemon Timer that adds 10 every 100 ms and closes the
 * dialog once the count passes 100. In mode 1, show registers the dialog as an observer of the
 * shared DownloadManager and follows the task set through setCurrentTask: on completion it closes
 * and opens the file, and on failure it closes and calls the listener. Completion, failure and
 * timer ticks reach the views through a main-looper Handler using codes 1 (dismiss), 2 (dismiss
 * and report failure) and 3 (repaint progress), and dismiss undoes what show set up.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mttkankan.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度提示框
 *
 */
public class DownloadProgressDialog extends AlertDialog implements TaskObserver {
	
	ImageTextView progressView = null;

	
	Timer progressTimer = null;
	
	/**
	 * Counter for mode 2, moving in steps of 10; mode 1 takes the task's own progress instead.
	 */
	int progress = 0;
	
	int mode = 0;
	
	Handler handler = null;
	
	DownloadProgressListener listener = null;
	
	private DownloadTask2 currentTask;

	/**
	 * 构造
	 * @param mode mode = 1 显示真实下载进度，mode = 2 只是个定时刷新的进度条
	 */
	public DownloadProgressDialog(Context context, DownloadProgressListener l, int mode)
	{
        super(context, null, null, ResourceUtils.getString(R.string.cancel));
        
		progressView = new ImageTextView(context, ImageTextView.Style.ImageTopTextBottom, true);
		
		this.mode = mode;
		listener = l;
		// Bound to the main looper so messages posted from the timer thread or from download
		// callbacks run their view work on the UI thread.
		handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                	dismiss();
                    break;
                case 2:
                	dismiss();
                	// listener must be non-null whenever a followed download fails.
                	listener.onDownloadFailed();
                    break;
                case 3:
                	progressView.setProgress(progress);
                    break;
                default:
                    break;
                }
            }
        };
        
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dialog_loading_height));
		progressView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.common_loading_fg_normal));
		
		progressView.setLayoutParams(params);
		
		progressView.setImageTextSpacing(ResourceUtils.getDimensionPixelSize(R.dimen.dialog_loading_text_margin_top));
		
		progressView.startLoading();
		addContent(progressView);
		progressView.setTextColorId(R.color.theme_common_color_b1);
		progressView.setTintColorId(R.color.theme_common_color_b1);
	}
	

    /**
     * 启动进度条刷新线程
     */
    public void startProgressTimer() {
        // Resets the count even while a timer is already running, so a second call restarts the
        // bar from zero without adding a second timer.
        progress = 0;

        // The timer is created once per showing. Dismiss cancels and releases it, so a later
        // call starts a new one.
        if (null == progressTimer) {
            progressTimer = new Timer("DownloadRefreshTimer", true);
            progressTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    
                    // Trace: runs at 0, 100 … 900 ms raise the count to 10 … 100 and post code 3.
                    // The eleventh run, at 1000 ms, makes it 110, posts code 1 to dismiss, reports
                    // the stat and cancels this TimerTask.
                    progress += 10;
                    if (progress <= 100) {
                    	Message message = handler.obtainMessage();
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        
                        StatManager.getInstance().report("PROGRESS_DIALOG_EVENT");
                        
                        cancel();
                    }
                }
                
            }, 0, 100);
        }
    }

	public void setProgressText(String text)
	{
		progressView.setText(text);
		progressView.invalidate();
	}

	/** The download that mode 1 follows; set before show, as the observer callbacks compare with it. */
	public void setCurrentTask(DownloadTask2 task)
	{
		currentTask = task;
	}
	
	/**
     * 取消并隐藏提示框
     */
    @Override
    public void dismiss() {
    	
    	// Stops the animation and the mode-2 timer before closing, so no further ticks are posted.
    	progressView.stopLoading();
    	if (progressTimer != null) {
    		progressTimer.cancel();
    		progressTimer = null;
    	}
    	
        super.dismiss();
        
          // Mode 1 unregisters from the download manager, so later task events no longer reach
          // this dialog; the lookup is synchronized on the engine, the same way show does it.
          if(mode == 1){
            DownloadManager dlmgr;
            synchronized (BrowserEngine.getInstance()) {
                dlmgr = DownloadManager.getInstance();
            }
            dlmgr.removeTaskObserver(DownloadProgressDialog.this);
          }
    }
	
	@Override
	public void show() {
		super.show();
		// Any mode other than 1 or 2 only shows the dialog with the animation started in the
		// constructor.
		if (mode == 2) {
			startProgressTimer();
		}else if(mode == 1){
		    
            DownloadManager dlmgr;
            synchronized (BrowserEngine.getInstance()) {
                dlmgr = DownloadManager.getInstance();
            }
            dlmgr.addObserver(DownloadProgressDialog.this);
		    
            StatManager.getInstance().report("PROGRESS_DIALOG_EVENT");
            
            // The bar is reset to 0 after registering, and from then on it moves only through
            // onTaskProgress.
            progressView.setProgress(0);
            progressView.startLoading();
		}
	}

    @Override
    public void onTaskCompleted(Task task) {

        if (task instanceof DownloadTask2) {
            DownloadTask2 dltask = (DownloadTask2) task;
            // Only the followed download counts. The dismissal is posted to the handler, while the
            // file is opened right here, from the folder path joined to the file name with a
            // slash.
            if (dltask.getTaskId() == currentTask.getTaskId()) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);

            FileUtils.openFile(dltask.getFileFolderPath() + "/" + dltask.getFileName(), 3);
            }

        }

    }

    @Override
    public void onTaskCreated(Task task) {

    }

    @Override
    public void onTaskExtEvent(Task task) {

    }

    @Override
    public void onTaskFailed(Task task) {

        if (task instanceof DownloadTask2){
            DownloadTask2 dltask = (DownloadTask2) task;
            
            // A failure of the followed download posts code 2, which dismisses the dialog and then
            // calls listener.onDownloadFailed on the main thread.
            if (dltask.getTaskId() == currentTask.getTaskId()) {
                
                Message message = handler.obtainMessage();
                message.what = 2;
                handler.sendMessage(message);
            
            }

        }

    }

    @Override
    public void onTaskProgress(Task task) {
        if (task instanceof DownloadTask2) {
            DownloadTask2 dltask = (DownloadTask2) task;

            if (dltask.getTaskId() == currentTask.getTaskId()) {
                // Writes the task's own progress straight to the view, without going through the
                // handler or the progress field.
                progressView.setProgress(dltask.getProgress());
                progressView.invalidate();
            }
        }
    }

    @Override
    public void onTaskStarted(Task task) {

    }
}
