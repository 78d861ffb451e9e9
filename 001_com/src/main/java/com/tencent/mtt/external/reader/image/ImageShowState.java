/*
 * Holds the data that the image viewer window needs but that is not put in the opening bundle,
 * such as the bitmap, share data and image lists, in one lazily created shared instance. Callers
 * set a field before opening the window, the window reads it back, and clearState nulls every
 * field except callback.
 */
package com.tencent.mtt.external.reader.image;

import MTT.FileInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.archiver.IMttArchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageShowState
{
  private static ImageShowState instance = null;
  private ImageWindowCallback callback = null;
  public Bitmap bitmap = null;
  public File file = null;
  public ShareData shareCallback = null;
  public LinkedList<String> imagePaths = null;
  public ArrayList<FileInfo> fileInfos = null;
  public ArrayList<IMttArchiver> archives = null;
  public LinkedList<ImageItem> imageItems = null;

  public static ImageShowState getInstance()
  {
    if (instance == null)
      instance = new ImageShowState();
    return instance;
  }

  public void setCallback(ImageWindowCallback callback)
  {
    getInstance().callback = callback;
  }

  /**
   * Reads instance directly rather than through getInstance, so getInstance must have run before
   * this is called.
   */
  public void clearState()
  {
    instance.bitmap = null;
    instance.file = null;
    instance.shareCallback = null;
    instance.imagePaths = null;
    instance.fileInfos = null;
    instance.archives = null;
    instance.imageItems = null;
  }
}
