package com.tencent.mtt.browser.file.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A plain stand-in for the file-manager plug-in (com.tencent.mtt.filemgr.jar), which is not in the
 * repo: the file window (105) lists the files of one folder, the browser's download folder unless
 * the window is opened on another folder ("filePath" with "isDir"). A tap opens a folder as the next
 * page and a file through the program's open path; a long press opens the file's details (123).
 * It also serves the plug-in's rename window (124): an edit box with the file's name ("fileName") and
 * OK, which closes the window with result -1 and the name typed as "newFileName".
 */
public class FileSystemController extends FunctionWindow
{
	private final Context context;
	private final ArrayList<FileList> lists = new ArrayList<FileList>();
	private final int windowId;

	public FileSystemController(Context context, FunctionWindowParams param)
	{
		this.context = context;
		windowId = param.windowId;
		Bundle extras = param.getExtras();
		if (windowId == 124)
		{
			showRename(extras.getString("fileName"));
			return;
		}
		String path = extras.getString("filePath");
		File folder = path != null && new File(path).isDirectory() ? new File(path) : ConfigUtils2.getDownloadDir();
		openFolder(folder);
	}

	private void openFolder(File folder)
	{
		FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
		params.title = folder.getName();
		FileList list = new FileList(folder);
		lists.add(list);
		if (getPageCount() == 0)
			setFirstPageParams(params);
		else
			setNextPageParams(params);
		addPage(list.view);
		showNextPage();
	}

	private void showRename(String fileName)
	{
		FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
		params.title = ResourceUtils.getString(R.string.func_file_info_rename);
		setFirstPageParams(params);
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(context);
		edit.setText(fileName);
		page.addView(edit);
		Button ok = new Button(context);
		ok.setText(ResourceUtils.getString(R.string.ok));
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				host.setResult(-1, new Intent().putExtra("newFileName", edit.getText().toString()));
				close(0, null);
			}
		});
		page.addView(ok);
		addPage(page);
	}

	/** One folder's page: its entries, folders first, by name. */
	private class FileList implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	{
		final File folder;
		final ListView view = new ListView(context);
		final ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);

		FileList(File folder)
		{
			this.folder = folder;
			view.setAdapter(adapter);
			view.setOnItemClickListener(this);
			view.setOnItemLongClickListener(this);
			reload();
		}

		void reload()
		{
			files.clear();
			File[] entries = folder.listFiles();
			if (entries != null)
				for (File f : entries)
					files.add(FileInfoUtils.createFileInfo(f));
			Collections.sort(files, new Comparator<FSFileInfo>()
			{
				public int compare(FSFileInfo a, FSFileInfo b)
				{
					return a.isDir != b.isDir ? (a.isDir ? -1 : 1) : a.fileName.compareToIgnoreCase(b.fileName);
				}
			});
			adapter.clear();
			for (FSFileInfo info : files)
				adapter.add(info.fileName);
		}

		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			FSFileInfo info = files.get(position);
			if (info.isDir)
				openFolder(new File(info.filePath));
			else
				DownloadStarter.openFile(info.filePath);
		}

		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		{
			Bundle b = new Bundle();
			b.putString("filePath", files.get(position).filePath);
			b.putBoolean("showOpenDir", false);
			b.putBoolean("needBroad", false);
			FunctionWindowManager.getInstance().startWindow(123, b, 123, false);
			return true;
		}
	}

	@Override
	public int getWindowId()
	{
		return windowId;
	}

	@Override
	public boolean onBackPressed(int keyCode)
	{
		if (!back())
			return false;
		lists.remove(lists.size() - 1);
		return true;
	}

	/** The details window (123) may have renamed the file: the shown folder is read again. */
	@Override
	public void onRequestResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 123 && !lists.isEmpty())
			lists.get(lists.size() - 1).reload();
	}
}
