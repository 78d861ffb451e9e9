/*
 * Shows a detail page for one file or directory. The constructor resolves an FSFileInfo from the
 * window extras and fills the cheap fields at once, then posts message 2 so a background task
 * computes the costly ones: APK version, video length and directory totals. Background code and
 * the FileObserver only post message codes to a main-looper handler, and handleMessage redraws,
 * shows dialogs, rescans media or retries ringtone setup on the main thread. loadState is shared
 * by both sides so repeated refresh requests collapse into one load. A rename finishes in
 * onRequestResult and updates resultIntent, which onBackPressed hands back to the caller.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.FileTypeUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.file.db.FileDataItem;
import com.tencent.mtt.browser.file.db.FileDataManager;
import com.tencent.mtt.browser.file.db.FileDataRecord;
import com.tencent.mtt.browser.ui.detail.DetailPage;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as its own Handler.Callback and as the click listener for the page buttons, whose ids 16
 * to 19 given to addButton are the cases in onClick.
 */
public class FileInfoPage extends DetailPage implements android.os.Handler.Callback, View.OnClickListener
{
	protected Context context;
	/**
	 * Never null after the constructor; falls back to a placeholder with empty path and name when
	 * neither extra yields a file.
	 */
	protected FSFileInfo fileInfo = null;
	/**
	 * Rebuilt from fileInfo.filePath by refreshFileInfo and renameFile; read by the background
	 * loader and the wallpaper button.
	 */
	protected File file = null;
	/**
	 * Shown as the location and used as the directory for a renamed file; it is the file itself
	 * for a storage root and stays null until a refresh finds the file.
	 */
	protected File parentDir = null;
	// 1 apk, 2 image, 3 video, 4 audio, 9 directory
	protected byte fileType = 0;
	protected String apkVersion = null;
	protected String movieDuration = null;
	protected String subfileCountText = null;
	/**
	 * Directory total in bytes from getDirectoryStats; only shown for directories.
	 */
	protected long totalSize = 0;
	private boolean showRename = true;
	private boolean showOpenDir = true;
	/**
	 * Always carries oldFilePath and gains newFilePath after a successful rename.
	 */
	protected Intent resultIntent = null;
	Handler handler = null;
	/**
	 * At most one message dialog is kept open; its dismiss listener clears this field.
	 */
	AlertDialog dialog = null;
	// 0 idle, 1 load queued, 2 load running
	protected byte loadState = 0;
	/**
	 * Replaced on every startWatchingFile so it follows the current path after a rename.
	 */
	protected FileObserver fileObserver = null;
	/**
	 * From the needBroad extra; when set, the back result is also sent through
	 * FileResultBroadcaster.
	 */
	boolean needBroadcast = false;
	
	public FileInfoPage(Context context, FunctionWindowParams param)
	{
		super(context, param);
		this.context = context;
		// Bound to the main looper so message handling and UI updates run on the main thread even
		// when posted from the loader or observer threads.
		handler = new Handler(Looper.getMainLooper(), this);
		String filePath = null;
		Bundle bundle = param.getExtras();
		if(bundle != null)
		{
			fileInfo = (FSFileInfo)bundle.getParcelable("fileInfo");
			filePath = bundle.getString("filePath");
			showRename = bundle.getBoolean("showRename", true);
			showOpenDir = bundle.getBoolean("showOpenDir", true);
			needBroadcast = bundle.getBoolean("needBroad", false);
		}
		// Falls back to the filePath extra, then to a bare FSFileInfo, so later code always finds
		// a filePath and fileName string.
		if(fileInfo == null)
		{
			if(!TextUtils.isEmpty(filePath))
			{
				fileInfo = FileInfoUtils.createFileInfo(new File(filePath));
			}
			if(fileInfo == null)
			{
				fileInfo = new FSFileInfo();
				fileInfo.filePath = TextUtils.isEmpty(filePath) ? "" : filePath;
				fileInfo.fileName = TextUtils.isEmpty(filePath) ? "" : FileUtils.getFileName(filePath);						
			}
		}
		resultIntent = new Intent();
		// Recorded before any rename so the caller can match the old path.
		resultIntent.putExtra("oldFilePath", fileInfo.filePath);
		setTitleText(ResourceUtils.getString(fileInfo.isDir ? 
				R.string.func_dir_info_title : R.string.func_file_info_title));
		// refreshFileInfo must run first because it sets fileType, parentDir and apkVersion, which
		// the rows and buttons read.
		refreshFileInfo();
		refreshContent();
		refreshButtons();
		startWatchingFile();
		StatManager.getInstance().statUserAction("N377");
	}
	
	/**
	 * Recomputes the synchronous state from fileInfo.filePath, then queues message 2 so the costly
	 * details load in the background. When the file is missing, only file is rebuilt and the
	 * derived fields keep their previous values.
	 */
	private void refreshFileInfo()
	{
		file = new File(fileInfo.filePath);
		if(file.exists())
		{
			// For a storage root the location shown is the root itself rather than its parent.
			if(ConfigUtils2.isStorageRoot(fileInfo.filePath))
				parentDir = file;
			else
				parentDir = file.getParentFile();
			fileType = file.isDirectory() ? (byte) 9 : FileTypeUtils.FileTypeDetector.getFileType(fileInfo.fileName);
			// A cached version other than the default placeholder is used as is; otherwise the
			// archive is read and the first database record for this path is updated and saved.
			if(fileType == 1 && fileInfo.apkVersionName != null && !fileInfo.apkVersionName.equals(FileDataItem.DEFAULT_VERSION))
			{
				apkVersion = fileInfo.apkVersionName;
			}
			else if(fileType == 1)
			{
				apkVersion = PackageUtils.getArchiveVersionName(AppContext.getAppContext(), fileInfo.filePath);
				for(FileDataItem db : FileDataManager.getInstance().getDataItems().values())
				{
					FileDataRecord record = db.getRecord(file.getPath());
					if(record != null)
					{
						record.versionName = apkVersion;
						db.updateRecord(record);
						db.save();
						break;
					}
				}
			}
			if(fileInfo.isDir)
			{
				// Placeholder count of 0 until the background load replaces it with the real file
				// and folder counts.
				subfileCountText = 0 + ResourceUtils.getString(R.string.file_detail_subfile_count);
			}
		}
		if(handler != null)
		{
			// Removing any pending message 2 first keeps a single load request in the queue.
			handler.removeMessages(2);
			handler.obtainMessage(2).sendToTarget();
		}
	}

	/**
	 * Rebuilds every info row and button from the current fields; called on creation and on
	 * message 1. fileType 1 adds the APK version and 3 adds the duration, while directories show
	 * the content count and totalSize in place of type and fileSize.
	 */
	@Override
	public void refreshContent()
	{
		String name = fileInfo.fileName;
		if(TextUtils.isEmpty(name))
		{
			name = ResourceUtils.getString(R.string.unknown_file_name);
		}
		setHeaderName(name);
		beginInfoItems();
		if(fileInfo.isDir == false)
		{
			addInfoItem(R.string.file_type, ConfigUtils2.getFileTypeName(name));
		}
		else
		{
			addInfoItem(R.string.func_dir_info_include, subfileCountText);
		}
		if(fileType == 1)
		{
			addInfoItem(R.string.func_file_info_apk_version, TextUtils.isEmpty(apkVersion) ? ResourceUtils.getString(R.string.unknown) : apkVersion);
		}
		if(fileType == 3)
		{
			addInfoItem(R.string.func_file_info_movie_duration, TextUtils.isEmpty(movieDuration) ? "--:--:--" : movieDuration);
		}
		if(fileInfo.isDir == false)
		{
			addInfoItem(R.string.size, StringUtils.getSizeString(fileInfo.fileSize));
		}
		else
		{
			addInfoItem(R.string.size, StringUtils.getSizeString(totalSize));
		}
		addInfoItem(R.string.func_file_info_modified_date, formatDate(fileInfo.modifiedDate));
		addInfoItem(R.string.location, parentDir != null ? ConfigUtils2.getDisplayPath(parentDir.getAbsolutePath()) : "");
		beginButtons();
		if(showRename)
			addButton(R.string.func_file_info_rename, 16);
		if(showOpenDir)
			addButton(R.string.func_task_info_open_dir, 17);
		if(fileType == 4)
		{
			addButton(R.string.func_file_set_ringtone, 18);
		}
		// Wallpaper is offered for images except GIF files.
		if(fileType == 2 && !FileTypeUtils.FileTypeDetector.isExtension(fileInfo.fileName, FileTypeUtils.FileExt.FILE_EXT_GIF))
		{
			addButton(R.string.func_file_set_wallpaper, 19);
		}
	}
	

	/**
	 * Runs after the file has already been moved on disk: points fileInfo at the new name under
	 * parentDir, rescans media files so the media store sees the new path, recomputes details,
	 * records newFilePath and restarts the observer on the new path.
	 */
	public void renameFile(String newName)
	{
		file = new File(parentDir, newName);		
		fileInfo.filePath = file.getAbsolutePath();
		fileInfo.fileName = newName;								
		if( ConfigUtils2.isMediaFile(fileInfo.fileName) )
		{
			ArrayList< File > files = new ArrayList< File >( );
			files.add( file );
			FileOps.scanFiles( files, (byte) 2 );
		}							
		refreshFileInfo();
		resultIntent.putExtra( "newFilePath", fileInfo.filePath );
		startWatchingFile();
	}
	
	/**
	 * Shows a one-button message; okWhat is posted when the button with id 100 is clicked and
	 * dismissWhat when the dialog closes, with 0 meaning no message. Any dialog already open is
	 * dismissed first.
	 */
	public void showMessageDialog(String message, final int okWhat, final int dismissWhat)
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(message);
		builder.setTitle(null);
		builder.setPositiveButton(R.string.ok);
		if(okWhat != 0)
		{
			builder.setButtonClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId())
					{
					case 100:
						handler.sendEmptyMessage(okWhat);
						break;
					}
				}
			});
		}
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Cleared so the next call does not try to dismiss a dialog that is already gone.
				FileInfoPage.this.dialog = null;
				if(dismissWhat != 0)
					handler.sendEmptyMessage(dismissWhat);
			}
		});
		dialog.show();
	}
	
	/**
	 * Finds the audio file's row in the external media store by its _data path, flags it for the
	 * chosen sound type and as music, and makes it the system default for that type. The toast
	 * name comes from ringtone_setting_types in the order ringtone, alarm, notification.
	 */
	public void setAsRingtone(String path, int type, boolean promoteInstall)
	{
		Cursor cursor = null;
		String[] types = ResourceUtils.getStringArray(R.array.ringtone_setting_types);
		String name = null;
		String metaType = null;
		// Any other type leaves metaType null, so the query is skipped and the failure toast is
		// shown.
		switch(type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = types[0];
			metaType = MediaStore.Audio.AudioColumns.IS_RINGTONE;
			break;
		case RingtoneManager.TYPE_ALARM:
			name = types[1];
			metaType = MediaStore.Audio.AudioColumns.IS_ALARM;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = types[2];
			metaType = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
			break;
		}
		boolean showMessage = true;
		boolean failed = true;
		try{
			if(metaType != null)
			{
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				cursor = context.getContentResolver().query(uri, null, "_data=?", new String[]{path}, "_id");
				if(cursor != null && cursor.moveToFirst())
				{
					String id = cursor.getString(0);
					ContentValues values = new ContentValues();
					values.put(metaType, true);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
					context.getContentResolver().update(uri, values, "_data=?", new String[]{path});
					// The row id read from column 0 is appended to the media URI to form the
					// default ringtone URI.
					Uri ringUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
					RingtoneManager.setActualDefaultRingtoneUri(context, type, ringUri);
					failed = false;
				}
				else
				{
					// When the file is not yet indexed and promoteInstall is set, no toast is
					// shown; message 7 scans it now and message 8 retries after 5000 ms with
					// promoteInstall false, so the retry always reports its outcome and never
					// schedules another.
					showMessage = !promoteInstall;
					failed = true;
					if(promoteInstall)
					{
						// not in the media store yet: scan it, then retry
						if(handler != null)
						{
							handler.obtainMessage(7, path).sendToTarget();
							handler.sendMessageDelayed(handler.obtainMessage(8,type,0, path), 5000);
						}
					}
				}
			}
		}catch(Exception e){
			// Any exception from the query, update or default-URI call ends in the failure toast.
			showMessage = true;
			failed = true;
		}finally{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		if(showMessage)
			TipsToast.showText(ResourceUtils.getFormattedString(failed ? 
					R.string.set_ringtone_failed : R.string.set_ringtone_successful, new Object[]{name}), 1);
	}
	
	/**
	 * Computes the slow details on an AppEnv worker thread and posts message 1 to redraw when
	 * something changed. loadState is 1 from the call until the task starts, 2 while it runs and 0
	 * afterwards, which lets handleMessage avoid overlapping loads.
	 */
	public void loadFileDetailsAsync()
	{
		loadState = 1;
		AppEnv.getInstance().execute(new Runnable(){			
			@Override
			public void run() {
				loadState = 2;
				// A vanished file posts message 3, whose dialog on dismiss closes the window with
				// result -2.
				if(!file.exists())
				{
					if(handler != null)
					{
						handler.sendEmptyMessage(3);
					}
					loadState = 0;
					return;
				}
				boolean needRefresh  = false;
				if(fileType == 1)
				{
					if(fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath))
					{
						apkVersion = PackageUtils.getArchiveVersionName(context, fileInfo.filePath);
					}
					needRefresh = true;
				}
				else if(fileType == 3)
				{
					long duration = 0;
					IQbVideoManager manager = VideoManager.getInstance().getVideoManager();
					if(manager != null)
					{
						duration = manager.getVideoTotalDuration(fileInfo.filePath);
						// The value is divided by 1000 to get seconds, then split into hours,
						// minutes and seconds; for example 3725 gives 01:02:05.
						duration = (duration /= 1000);	
					}
					// Zero or negative durations show the --:--:-- placeholder.
					if(duration <= 0)
					{
						movieDuration = null;
					}
					else
					{
						movieDuration = String.format("%02d:%02d:%02d", duration/3600, duration%3600/60, duration%60);
					}
					needRefresh = true;
				}
				else if(fileInfo.isDir)
				{
					// Slots 0, 1 and 2 hold total bytes, file count and folder count; a null
					// result counts as all zeros.
					long[] result = FileOps.getDirectoryStats(file);
					totalSize = result == null ? 0 : result[0];
					long fileCount = result == null ? 0 : result[1];
					long folderCount = result == null ? 0 : result[2];
					StringBuilder builder = new StringBuilder();
					// Files come first, then folders, joined by a full-width comma: 3 files and 2
					// folders shows both parts, 0 files and 2 folders shows only folders, and an
					// empty folder shows 0 files.
					if(fileCount > 0 || folderCount == 0)
					{
						builder.append(fileCount).append(ResourceUtils.getString(R.string.file_detail_subfile_count));
					}
					if(fileCount > 0 && folderCount > 0)
					{
						builder.append("，");
					}
					if(folderCount > 0)
					{
						builder.append(folderCount).append(ResourceUtils.getString(R.string.file_detail_subfolder_count));
					}
					subfileCountText = builder.toString();
					needRefresh = true;					
				}	
				if(needRefresh && handler != null)
				{
					handler.obtainMessage(1).sendToTarget();
				}
				loadState = 0;
			}
		});
	}
	
	/**
	 * Greys out the rename button, found by its label text, for paths where ConfigUtils2 forbids
	 * renaming.
	 */
	@Override
	public void refreshButtons() {
		super.refreshButtons();
		if(showRename)
		{
			if(ConfigUtils2.isRenameDisabled(fileInfo.filePath))
				this.setButtonEnabled(ResourceUtils.getString(R.string.func_file_info_rename), false);
		}
	}

	/**
	 * Stops any previous observer and watches the current path for changes, creation, deletion and
	 * moves. Each event removes any pending message 2 and posts a new one 100 ms ahead, so a burst
	 * of events yields a single reload.
	 */
	protected void startWatchingFile()
	{
		if(fileObserver != null)
		{
			fileObserver.stopWatching();
		}
		fileObserver = new FileObserver(fileInfo.filePath,
				 FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)
		 {
			 @Override
			 public void onEvent(int event, String path)
			 {
				 if((event & (FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0)
				 {
					 if(handler != null)
					 {
						 handler.removeMessages(2);
						 handler.sendMessageDelayed(handler.obtainMessage(2), 100);
					 }					 
				 }
			 }
		 };
		 fileObserver.startWatching();
	}
	
	/**
	 * Maps message codes to actions: 1 redraw, 2 request a load, 3 to 5 error dialogs, 6 close the
	 * window, 7 media scan, 8 ringtone retry.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch(msg.what)
		{
		case 1:
			refreshContent();
			refreshButtons();
			break;
		case 2:
			// Idle starts a load; a queued load (1) already covers this request; a running load
			// (2) reposts the request every 100 ms until it can start a fresh load.
			if(loadState == 0)
			{
				loadFileDetailsAsync();
			}
			else if(loadState != 1)
			{
				if(handler != null)
				{
					handler.removeMessages(2);
					handler.sendMessageDelayed(handler.obtainMessage(2), 100);
				}
			}
			break;
		case 3:
			showMessageDialog(ResourceUtils.getString(R.string.file_err_file_not_exists), 0, 6);
			break;
		case 4:
			showMessageDialog(ResourceUtils.getString(R.string.file_err_cannot_rename_uploading_file), 0, 0);
			break;
		case 5:
			showMessageDialog(ResourceUtils.getString(R.string.file_err_cannot_rename), 0, 0);
			break;
		case 6:
			// Posted as the dismiss action of the not-exists dialog from case 3.
			if(functionWindow != null)
				functionWindow.setResult(-2, null);
			break;
		case 7:
			ArrayList< File > files = new ArrayList< File >( );
			files.add(new File((String)msg.obj));
			FileOps.scanFiles( files, (byte) 2 );
			break;
		case 8:
			setAsRingtone((String)msg.obj, msg.arg1, false);
			break;
		default:
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onBackPressed(int source) {
		// The OK result carries oldFilePath, plus newFilePath if a rename happened.
		functionWindow.setResult(Activity.RESULT_OK, resultIntent);
		if(needBroadcast){
			FileResultBroadcaster.send(context, resultIntent);
		}
		return super.onBackPressed(source);
	}

	@Override
	public void onClick(View v)
	{
		if(v != null)
		{
			switch(v.getId())
			{
			// Opens the rename window with the parent path and current name; the chosen name
			// returns through onRequestResult with request code 124.
			case 16:
				String filePath = fileInfo.filePath;
				if(new File(filePath).exists()){
					Bundle bundle = new Bundle();
					bundle.putString("fileParentPath", FileUtils.getFileParentPath(fileInfo.filePath));
					bundle.putString("fileName", fileInfo.fileName);
					FunctionWindowManager.getInstance().startFunctionWindowForResult(124, bundle, 124);
				}else{
					TipsToast.showResText(R.string.file_err_file_not_exists, 0);
				} 
				
				break;
			case 17:
				// Opens the parent folder in a file window; if it is gone, message 3 reports the
				// missing file.
				if(parentDir != null && parentDir.exists())
				{
					StatManager.getInstance().statUserAction("N378");
					FSFileInfo fsFileInfo = FileEntryFactory.createEntry(parentDir.getAbsolutePath(), true);
					Bundle bundle = FileInfoUtils.createBundle(fsFileInfo, true);
					bundle.putInt("filefromwhere", 2);
					FunctionWindowManager.getInstance().startFunctionWindow(105, bundle);
				}
				else
				{
					if(handler != null)
					{
						handler.sendEmptyMessage(3);
					}
				}
				break;
			case 18:
				final String[] types = ResourceUtils.getStringArray(R.array.ringtone_setting_types);
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(ResourceUtils.getString(R.string.func_file_ringtone_picker_title));
				builder.setItems(types);
				// The last entry is the cancel item, handled as index 3 in the listener; only the
				// first three are tinted as actions.
				builder.setCancelIndex(types.length - 1);
				final DialogWrapper dw = builder.build();
				dw.setItemTextColor(0, ResourceUtils.getColor(R.color.theme_common_color_b1));
				dw.setItemTextColor(1, ResourceUtils.getColor(R.color.theme_common_color_b1));
				dw.setItemTextColor(2, ResourceUtils.getColor(R.color.theme_common_color_b1));
				dw.setListener(new ItemSelectListener(){

					@Override
					public void onItemSelected(int index) {
						switch(index)
						{
						case 0:
							// promoteInstall true lets a file not yet in the media store be
							// scanned and retried once.
							setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_RINGTONE, true);
							break;
						case 1:
							setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_ALARM, true);
							break;
						case 2:
							setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_NOTIFICATION, true);
							break;
						case 3:
							dw.dismiss();
							return;
						}
						dw.dismiss();
					}
					
				});
				dw.show();
				break;
			case 19:
				// Uses the file field, which tracks the current name after a rename.
				FileOps.setWallpaper(AppContext.getAppContext(), file, true);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the observer so file events no longer post reloads.
		if(fileObserver != null)
		{
			fileObserver.stopWatching();
		}
		super.onDestroy();
	}
	

	/**
	 * Request 201 goes to FileOps.handleRequestResult when the context is an Activity. Request 124
	 * comes back from the rename window: a non-empty name that differs from the current one is
	 * applied by moving the file within parentDir, then renameFile updates state and message 1
	 * redraws; a failed move posts message 5.
	 */
	@Override
	public void onRequestResult(int RequestCode, int ResultCode, Intent data) {
		if(RequestCode == 201)
		{
			if(context != null && context instanceof Activity)
			{
				FileOps.handleRequestResult((Activity)context);
			}
		}
		else if(RequestCode == 124 && data != null)
		{
			String newName = data.getStringExtra("newFileName");
			if(!TextUtils.isEmpty(newName) &&
					!fileInfo.fileName.equals(newName) && file.exists())
			{
				File newFile = new File(parentDir, newName);				
				if(FileUtils.renameTo(file, newFile))
				{
					renameFile(newName);
					
					if(handler != null)
					{
						handler.obtainMessage(1).sendToTarget();
					}
				}
				else
				{
					if(handler != null)
					{
						handler.sendEmptyMessage(5);
					}
				}
			}
		}
	}

	/**
	 * Resumes watching and requests a fresh load, since the file may have changed while the page
	 * was stopped.
	 */
	@Override
	public void onStart(boolean isAnimation) {
		fileObserver.startWatching();
		if(handler != null)
		{
			handler.removeMessages(2);
			handler.obtainMessage(2).sendToTarget();
		}
		super.onStart(isAnimation);
	}

	/**
	 * Stops watching while the page is hidden; onStart resumes it.
	 */
	@Override
	public void onStop(boolean isAnimation) {
		super.onStop(isAnimation);
		fileObserver.stopWatching();
	}
	
	
}
