/*
 * Reads the page's image on a background thread with read(), shrinks it with decode() so its
 * longer side stays near MAX_SIDE, then posts the bytes and bitmap back to the main thread, where
 * loading and loaded are updated. recycle() drops the decoded image of a page that has a source,
 * so the next load() reads it again. A page built only from a bitmap counts as loaded at once and
 * is never re-read. All touches go to a GestureDetector that forwards taps, long presses and
 * scrolls to the listener.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;
import com.tencent.mtt.external.archiver.IMttArchiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One page of the image viewer: an image from a bitmap at hand, a local file, an archive entry
 * or a web url (fetched with the referer). load() reads it on a thread; loaded is set when done.
 */
public class ImagePageView extends ImageView
{
  /**
   * Target for the decoded image's longer side in pixels; decode() picks a power-of-two sample
   * size against it.
   */
  static final int MAX_SIDE = 2048;

  final String url;
  final File file;
  final IMttArchiver archive;
  final String referer;
  final ImageGestureListener listener;
  final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set by the constructor or by a finished load, cleared by recycle(); the controllers use it as
   * the placeholder through getBitmap().
   */
  Bitmap bitmap;
  byte[] bytes;
  /**
   * Volatile so a read from another thread sees the write made on the main thread.
   */
  public volatile boolean loaded = false;
  /**
   * Set before the thread starts and cleared in the posted runnable, so load() calls in between
   * return at once instead of starting a second read.
   */
  boolean loading = false;
  private final GestureDetector detector;

  ImagePageView(Context context, String url, File file, IMttArchiver archive, Bitmap bitmap, String referer, ImageGestureListener listener)
  {
    super(context);
    this.url = url;
    this.file = file;
    this.archive = archive;
    this.bitmap = bitmap;
    this.referer = referer;
    this.listener = listener;
    setBackgroundColor(Color.BLACK);
    setScaleType(ScaleType.FIT_CENTER);
    // Only a given bitmap is shown right away; a page with a source stays black until its load
    // finishes.
    if (bitmap != null)
      setImageBitmap(bitmap);
    detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e)
      {
        // Returning true on down keeps the detector receiving the rest of the gesture; otherwise
        // taps and long presses would never be recognised.
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e)
      {
        if (ImagePageView.this.listener != null)
          ImagePageView.this.listener.onSingleTap(e);
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e)
      {
        if (ImagePageView.this.listener != null)
          ImagePageView.this.listener.onDoubleTap(e);
        return true;
      }

      @Override
      public void onLongPress(MotionEvent e)
      {
        if (ImagePageView.this.listener != null)
          ImagePageView.this.listener.onLongPress(e);
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
      {
        if (ImagePageView.this.listener != null)
          ImagePageView.this.listener.onScroll(e1, e2, dx, dy);
        // Reporting the scroll as not consumed leaves it unhandled here after the listener is
        // told.
        return false;
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // ImageView's own touch handling is bypassed; the detector's result decides whether the event
    // is consumed.
    return detector.onTouchEvent(event);
  }

  /** The local path or url of the page; the file's path for a file page. */
  public String getSource()
  {
    // A file wins over an archive, and an archive over the url.
    if (file != null)
      return file.getAbsolutePath();
    if (archive != null)
      return archive.getPath();
    return url;
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  public void load()
  {
    if (loaded || loading)
      return;
    // A page made only from a bitmap has nothing to read, so no thread is started.
    if (bitmap != null && url == null && file == null && archive == null) {
      loaded = true;
      return;
    }
    loading = true;
    new Thread("ImagePage") {
      @Override
      public void run()
      {
        // Reading and decoding both run off the main thread; a failed read skips decoding.
        final byte[] data = read();
        final Bitmap bm = data == null ? null : decode(data, MAX_SIDE);
        handler.post(new Runnable() {
          @Override
          public void run()
          {
            // Done on the main thread because setImageBitmap touches the view; bytes are kept even
            // when decoding failed, and a null bitmap leaves the previous one shown.
            bytes = data;
            if (bm != null) {
              bitmap = bm;
              setImageBitmap(bm);
            }
            loading = false;
            // Set even when reading or decoding failed, so load() does not retry until recycle()
            // clears it.
            loaded = true;
          }
        });
      }
    }.start();
  }

  /** The image's bytes; null when they can't be had. */
  byte[] read()
  {
    InputStream in = null;
    HttpURLConnection conn = null;
    try {
      // Sources are tried in order: file, archive stream, local path or file: url (reduced to its
      // path by Uri), then http or https; anything else gives null.
      if (file != null) {
        in = new FileInputStream(file);
      } else if (archive != null) {
        in = archive.openStream();
      } else if (url != null && ImageUtils.isLocalImageUrl(url)) {
        in = new FileInputStream(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
      } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (referer != null)
          conn.setRequestProperty("Referer", referer);
        // An error status returns null before any body is read; the finally block still
        // disconnects.
        if (conn.getResponseCode() >= 400)
          return null;
        in = conn.getInputStream();
      } else {
        return null;
      }
      // The whole stream is copied into memory in 16 KB chunks.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[16384];
      int n;
      while ((n = in.read(buf)) != -1)
        out.write(buf, 0, n);
      return out.toByteArray();
    } catch (IOException e) {
      // Any I/O failure, timeouts included, gives null.
      return null;
    } finally {
      // A failure while closing is ignored; the connection is disconnected after the stream is
      // closed.
      try {
        if (in != null)
          in.close();
      } catch (IOException e) {
        // closed
      }
      if (conn != null)
        conn.disconnect();
    }
  }

  /** Decodes the bytes, halving the size until the longer side is at most about maxSide. */
  static Bitmap decode(byte[] data, int maxSide)
  {
    BitmapFactory.Options o = new BitmapFactory.Options();
    // This first pass fills only the dimensions, without allocating pixels.
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, o);
    int sample = 1;
    // Example: 5000x3000 with maxSide 2048: 5000/2 = 2500 >= 2048 gives sample 2; 5000/4 = 1250 <
    // 2048 stops, so the result is 2500x1500. The longer side can thus stay below twice maxSide.
    while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide)
      sample *= 2;
    o.inJustDecodeBounds = false;
    o.inSampleSize = sample;
    // BitmapFactory returns null for data it cannot decode, which load() treats as no new bitmap.
    return BitmapFactory.decodeByteArray(data, 0, data.length, o);
  }

  /** Drops the decoded image (it is read again when shown). */
  void recycle()
  {
    // Only pages with a source drop their image; a bitmap-only page could not read it back.
    if (url != null || file != null || archive != null) {
      setImageDrawable(null);
      bitmap = null;
      bytes = null;
      // Clearing loaded lets the next load() read the image again.
      loaded = false;
    }
  }
}
