/*
 * Turns one File into the single FSFileInfo entry of the local image list and opens it at index 0.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;

import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.File;
import java.util.ArrayList;

/** One local image file, with the local list's share, details and delete. */
public class FileImageViewer extends ReaderLocalListImage
{
  public FileImageViewer(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost)
  {
    super(context, container, windowHost);
  }

  public void setFile(File file, String name, String path)
  {
    FSFileInfo info = new FSFileInfo();
    info.fileName = name;
    // An explicit path wins over the file's absolute path. Size and date still come from the File,
    // and both read as 0 for a missing file.
    info.filePath = path != null ? path : file.getAbsolutePath();
    info.fileSize = file.length();
    info.modifiedDate = file.lastModified();
    ArrayList<FSFileInfo> list = new ArrayList<FSFileInfo>();
    list.add(info);
    setFileInfos(list, 0);
  }
}
