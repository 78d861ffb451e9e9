/*
 * Extends ImageReader for a single photo given as a url. A non-web url goes through the inherited
 * attach and decode. An http or https url is downloaded on a new thread into a cache file named
 * from the url's hash, then decoded to at most about 2048 px. The bitmap is posted back under the
 * same loadId check, so ImageReader.detach still cancels it.
 */
package com.tencent.mtt.external.reader.dex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One photo given by url (reader type 8): a web photo is fetched into the cache first, a local
 * one is shown as it is.
 */
public class PhotoReader extends ImageReader {
  final String url;

  public PhotoReader(Context context, FileReaderProxy proxy, String url, ReaderStatistic statistic) {
    super(context, proxy, photoList(url), 0, statistic);
    this.url = url;
  }

  private static java.util.ArrayList<String> photoList(String url) {
    java.util.ArrayList<String> list = new java.util.ArrayList<String>();
    list.add(url);
    return list;
  }

  @Override
  public void attach() {
    if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
      super.attach();
      return;
    }
    proxy.updateTitleBar("1/1");
    final int id = ++loadId;
    // The same url always maps to the same cache file, which each open writes again.
    final File cache = new File(context.getCacheDir(), "photo_" + Integer.toHexString(url.hashCode()));
    new Thread("PhotoReader") {
      @Override
      public void run() {
        // A failed download posts null, which leaves the view empty.
        final Bitmap bm = fetch(url, cache) ? decode(cache.getAbsolutePath(), 2048) : null;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (id == loadId)
              view.setImageBitmap(bm);
          }
        });
      }
    }.start();
  }

  /** Downloads the url to the file; false on any failure. */
  static boolean fetch(String url, File dst) {
    HttpURLConnection conn = null;
    FileOutputStream out = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(30000);
      // Statuses of 400 and up end here before any file is created.
      if (conn.getResponseCode() >= 400)
        return false;
      InputStream in = conn.getInputStream();
      out = new FileOutputStream(dst);
      byte[] buf = new byte[16384];
      int n;
      // Copies in 16 KB chunks until the end of the stream; an exception mid-copy makes fetch
      // return false.
      while ((n = in.read(buf)) != -1)
        out.write(buf, 0, n);
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      // Runs on every exit, the early return and the exception path included.
      FileUtils.closeQuietly(out);
      if (conn != null)
        conn.disconnect();
    }
  }

  static Bitmap decodeBytes(byte[] data) {
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }
}
