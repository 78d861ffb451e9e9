/*
 * Shows local images in an ImageView, one at a time, from a list copied at construction. attach,
 * the fling gesture and direct calls all go through show, which clamps the index, updates the
 * title through the proxy and decodes the file on a new thread, then posts the bitmap back to the
 * main looper. Each load takes a new loadId, and a result is applied only if no later show or
 * detach has bumped the id since. A slow decode therefore never replaces a newer image. A single
 * tap toggles the proxy's bars.
 */
package com.tencent.mtt.external.reader.dex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;

import java.util.ArrayList;

/**
 * Local images: one file, or a list the user flips through by swiping. Each is decoded at about
 * the screen's size; the title shows "n/count".
 */
public class ImageReader extends ReaderFileView {
  final Context context;
  final FileReaderProxy proxy;
  final ReaderStatistic statistic;
  final ArrayList<String> images = new ArrayList<String>();
  final ImageView view;
  final Handler handler = new Handler(Looper.getMainLooper());
  int index;
  /**
   * Id of the latest load; show, PhotoReader.attach and detach each increment it, and a posted
   * result checks it before touching the view.
   */
  volatile int loadId;

  public ImageReader(Context context, FileReaderProxy proxy, ArrayList<String> images, int index, ReaderStatistic statistic) {
    this.context = context;
    this.proxy = proxy;
    this.statistic = statistic;
    if (images != null)
      this.images.addAll(images);
    // With an empty list, min gives -1 and max lifts it to 0, so index stays valid while show does
    // nothing.
    this.index = Math.max(0, Math.min(index, this.images.size() - 1));
    view = new ImageView(context);
    view.setBackgroundColor(Color.BLACK);
    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the detector receiving the rest of the gesture, so flings
        // and taps are reported.
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // Only mostly horizontal flings turn the image: a leftward fling (negative vx) goes to the
        // next one, a rightward fling to the previous. show clamps at the ends, so a fling past
        // the last image reloads that same image.
        if (Math.abs(vx) > Math.abs(vy))
          show(vx < 0 ? ImageReader.this.index + 1 : ImageReader.this.index - 1);
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (ImageReader.this.proxy.mMenuController.isShown())
          ImageReader.this.proxy.mMenuController.hideBars(true, true);
        else
          ImageReader.this.proxy.mMenuController.showBars(true, true);
        return true;
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
      }
    });
  }

  public ImageReader(Context context, String path, FileReaderProxy proxy, ReaderStatistic statistic) {
    this(context, proxy, single(path), 0, statistic);
  }

  private static ArrayList<String> single(String path) {
    ArrayList<String> list = new ArrayList<String>();
    list.add(path);
    return list;
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public void attach() {
    show(index);
  }

  public int getIndex() {
    return index;
  }

  /** Shows the image at i (kept inside the list) and updates the title. */
  public void show(int i) {
    if (images.isEmpty())
      return;
    // Example: with 5 images, show(7) lands on index 4 and the title reads "5/5".
    index = Math.max(0, Math.min(i, images.size() - 1));
    proxy.updateTitleBar((index + 1) + "/" + images.size());
    final String path = toPath(images.get(index));
    final int id = ++loadId;
    // The longer display side is the decode target, so the result fits the screen in either
    // orientation.
    final int size = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    new Thread("ImageReader") {
      @Override
      public void run() {
        final Bitmap bm = decode(path, size);
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Drops the bitmap if another show, or detach, started after this load.
            if (id == loadId)
              view.setImageBitmap(bm);
          }
        });
      }
    }.start();
  }

  static String toPath(String pathOrUrl) {
    // A file: URI becomes its plain path, which decodeFile needs; anything else is passed on
    // unchanged.
    return pathOrUrl != null && pathOrUrl.startsWith("file:") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl;
  }

  /** Decodes the file, halving its size until it is at most about maxSide on its longer side. */
  public static Bitmap decode(String path, int maxSide) {
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    int sample = 1;
    // Sampling grows in powers of two. Example: a 4000x3000 image with maxSide 1920 gives 4000/2 =
    // 2000 ≥ 1920, so sample becomes 2. Then 4000/4 = 1000 < 1920 stops the loop, and the image
    // decodes to about 2000x1500. An image under twice maxSide stays at sample 1.
    while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide)
      sample *= 2;
    o.inJustDecodeBounds = false;
    o.inSampleSize = sample;
    return BitmapFactory.decodeFile(path, o);
  }

  @Override
  public void detach() {
    // Bumping the id makes any load still running discard its bitmap instead of setting it after
    // the view was cleared.
    loadId++;
    view.setImageDrawable(null);
  }
}
