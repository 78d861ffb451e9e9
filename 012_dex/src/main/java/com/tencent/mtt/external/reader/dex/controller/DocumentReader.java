/*
 * Chooses at construction, by the lower-cased extension, how a document is shown: a pdf is
 * rendered with PdfRenderer into a ListView of page images, a txt goes to PlainTextReader, and
 * anything else, or a PDF that fails to open, to an UnsupportedReader with a message. When a
 * delegate exists, getView, attach, detach and handleKey pass to it. Otherwise attach registers
 * this reader with the menu controller and reports page 1, scrolling reports the first visible
 * page, a jump event selects a row, and detach unregisters and closes the renderer and its
 * descriptor.
 */
package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.mtt.base.utils.AppUtils;
import com.tencent.mtt.external.reader.dex.base.ReaderListener;
import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.IOException;

/**
 * A document: a PDF is drawn page by page by the system's PDF renderer, a plain text file goes
 * to the text reader. The office formats need the document engine plug-in, which is not part of
 * this build: they show a message, and the toolbar offers another app.
 */
public class DocumentReader extends ReaderFileView implements ReaderListener {
  final Context context;
  final String path;
  final String extension;
  final FileReaderProxy proxy;
  /**
   * Non-null in every case except a PDF that opened; in that case pdfView, renderer and fd are set
   * instead.
   */
  private ReaderFileView delegate;
  private ListView pdfView;
  private PdfRenderer renderer;
  private ParcelFileDescriptor fd;

  public DocumentReader(Context context, String path, String extension, FileReaderProxy proxy) {
    this.context = context;
    this.path = path;
    // A null extension becomes "", which matches no format and so shows the engine message.
    this.extension = extension == null ? "" : extension.toLowerCase();
    this.proxy = proxy;
    if ("pdf".equals(this.extension)) {
      pdfView = openPdf();
      if (pdfView == null)
        delegate = new UnsupportedReader(context, R.string.reader_open_failed);
    } else if ("txt".equals(this.extension)) {
      delegate = new PlainTextReader(context, path, proxy, proxy.getStatistic());
    } else {
      delegate = new UnsupportedReader(context, R.string.reader_needs_engine);
    }
  }

  private ListView openPdf() {
    try {
      // The descriptor must stay open while the renderer is in use; it is closed in detach, or
      // here at once when opening fails.
      fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
      renderer = new PdfRenderer(fd);
    } catch (IOException e) {
      closeFd();
      return null;
    } catch (RuntimeException e) {
      closeFd();
      return null;
    }
    ListView list = new ListView(context);
    list.setBackgroundColor(Color.GRAY);
    // The first page starts below the reader's title bar (status bar band and bar) that lies over it.
    list.setPadding(0, AppUtils.getStatusBarHeight() + context.getResources().getDimensionPixelSize(R.dimen.toolbar_height), 0, 0);
    // Without clipping, rows scroll up into the padding under the title bar rather than being cut
    // at it.
    list.setClipToPadding(false);
    list.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        iv.setAdjustViewBounds(true);
        // Each row renders a new bitmap at the list's width, at least 320 px so a page still draws
        // before layout gives the list a width.
        iv.setImageBitmap(renderPage(position, Math.max(parent.getWidth(), 320)));
        return iv;
      }
    });
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int first, int visible, int total) {
        reportPage(first);
      }
    });
    return list;
  }

  /**
   * Drops the descriptor after a failed open, ignoring close errors, so no file stays held.
   */
  private void closeFd() {
    try {
      if (fd != null)
        fd.close();
    } catch (IOException e) {
      // already closed
    }
    fd = null;
  }

  /** The page drawn at the given width, white behind it; null once closed. */
  Bitmap renderPage(int index, int width) {
    if (renderer == null)
      return null;
    // PdfRenderer allows one open page at a time; the lock keeps renders and the close in detach
    // from overlapping.
    synchronized (this) {
      PdfRenderer.Page page = renderer.openPage(index);
      // Keeps the page's aspect ratio with integer division: a 612 by 792 page at width 720 gives
      // 720 * 792 / 612 = 931; the Math.max calls keep a zero-sized page from dividing by zero or
      // giving a zero height.
      int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
      Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // The page draws only its content, so the bitmap is filled white first to give a white
      // sheet.
      bm.eraseColor(Color.WHITE);
      page.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
      page.close();
      return bm;
    }
  }

  public int getPageCount() {
    return renderer == null ? 0 : renderer.getPageCount();
  }

  void reportPage(int first) {
    if (proxy.mMenuController == null || renderer == null)
      return;
    Bundle b = new Bundle();
    // Turns the 0-based list row into a 1-based page number.
    b.putInt("cur_page", first + 1);
    b.putInt("page_count", renderer.getPageCount());
    proxy.mMenuController.handleCommand(4009, 4, b);
  }

  @Override
  public View getView() {
    return delegate != null ? delegate.getView() : pdfView;
  }

  @Override
  public void attach() {
    if (delegate != null) {
      delegate.attach();
      return;
    }
    // Requires proxy.mMenuController to be set, unlike reportPage, which checks it.
    proxy.mMenuController.setReaderListener(this);
    proxy.mMenuController.setFlags(2);
    // Sends whether the document has more than one page.
    proxy.mMenuController.handleCommand(4009, 5, Boolean.valueOf(getPageCount() > 1));
    reportPage(0);
  }

  @Override
  public void onReaderEvent(int what, Object data, Bundle result) {
    // Only a jumppage bundle under event 4009 moves the list, and its progress value is used
    // directly as the row position.
    if (what == 4009 && data instanceof Bundle && ((Bundle) data).getBoolean("jumppage") && pdfView != null)
      pdfView.setSelection(((Bundle) data).getInt("progress"));
  }

  @Override
  public void detach() {
    if (delegate != null) {
      delegate.detach();
      return;
    }
    // Clears the listener only while it is still this reader, so a reader registered later keeps
    // its place.
    if (proxy.mMenuController != null && proxy.mMenuController.getReaderListener() == this)
      proxy.mMenuController.setReaderListener(null);
    // Closes under the same lock as renderPage and sets renderer to null, after which getCount,
    // getPageCount and renderPage return nothing.
    synchronized (this) {
      if (renderer != null) {
        renderer.close();
        renderer = null;
      }
    }
    try {
      if (fd != null)
        fd.close();
    } catch (IOException e) {
      // already closed
    }
    fd = null;
  }

  @Override
  public boolean handleKey(int key) {
    return delegate != null && delegate.handleKey(key);
  }
}
