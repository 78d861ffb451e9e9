package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.AppUtils;
import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.external.reader.dex.base.ReaderListener;
import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;
import com.tencent.mtt.external.reader.dex.ui.SearchResult;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a text file page by page. The encoding is found from a byte order mark, else UTF-8 when
 * the bytes are valid UTF-8, else GB18030 (the Chinese national set, a superset of GBK). Pages
 * end at a line end where one is near; the page bar jumps, the search panel finds and the
 * matches are marked.
 */
public class PlainTextReader extends ReaderFileView implements ReaderListener {
  public static final int PAGE_CHARS = 4000;
  /** Files beyond this are shown up to it. */
  static final int MAX_BYTES = 8 * 1024 * 1024;

  final Context context;
  final String url;
  final FileReaderProxy proxy;
  final ReaderStatistic statistic;
  final ScrollView scroll;
  final TextView text;
  final Handler handler = new Handler(Looper.getMainLooper());
  List<String> pages = new ArrayList<String>();
  String encoding;
  int current = 0;
  /** The matches of the search: page and offset pairs. */
  final List<int[]> matches = new ArrayList<int[]>();
  int matchIndex = -1;
  String query;
  volatile boolean attached;

  public PlainTextReader(Context context, String url, FileReaderProxy proxy, ReaderStatistic statistic) {
    this.context = context;
    this.url = url;
    this.proxy = proxy;
    this.statistic = statistic;
    scroll = new ScrollView(context);
    scroll.setBackgroundColor(Color.WHITE);
    text = new TextView(context);
    text.setTextColor(Color.BLACK);
    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    // The first line starts below the reader's title bar (status bar band and bar) that lies over the page.
    int bar = AppUtils.getStatusBarHeight() + context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    text.setPadding(pad, bar + pad, pad, pad * 5);
    text.setTextIsSelectable(true);
    scroll.addView(text);
  }

  @Override
  public View getView() {
    return scroll;
  }

  /** The file the url names: a file: url's path, else the url itself, else the proxy's file. */
  String getPath() {
    if (url != null && url.startsWith("file:"))
      return Uri.parse(url).getPath();
    if (url != null && url.length() > 0)
      return url;
    return proxy != null ? proxy.getmFilePath() : null;
  }

  @Override
  public void attach() {
    attached = true;
    if (proxy != null && proxy.mMenuController != null) {
      proxy.mMenuController.setReaderListener(this);
      proxy.mMenuController.setFlags(2);
    }
    final String path = getPath();
    new Thread("TextReader") {
      @Override
      public void run() {
        final List<String> result = load(path);
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (!attached)
              return;
            if (result == null) {
              text.setText(R.string.reader_open_failed);
              if (statistic != null)
                statistic.logError("PlainTextReader:load", new IOException(path));
              return;
            }
            pages = result;
            showPage(0);
          }
        });
      }
    }.start();
  }

  /** Reads, decodes and pages the file; null when it can't be read. */
  List<String> load(String path) {
    if (path == null)
      return null;
    File file = new File(path);
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      int size = (int) Math.min(file.length(), MAX_BYTES);
      byte[] data = new byte[size];
      int off = 0;
      int n;
      while (off < size && (n = in.read(data, off, size - off)) > 0)
        off += n;
      encoding = detectEncoding(data, off);
      return paginate(decode(data, off, encoding), PAGE_CHARS);
    } catch (IOException e) {
      return null;
    } finally {
      FileUtils.closeQuietly(in);
    }
  }

  /** The encoding of the bytes: from the byte order mark, else UTF-8 if valid, else GB18030. */
  public static String detectEncoding(byte[] data, int length) {
    if (length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF)
      return "UTF-8";
    if (length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
      return "UTF-16LE";
    if (length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF)
      return "UTF-16BE";
    // A multi-byte character cut by the size limit is not counted against UTF-8.
    int end = length;
    for (int back = 1; back <= 3 && end - back >= 0; back++) {
      int b = data[end - back] & 0xff;
      if ((b & 0xC0) == 0xC0) {
        end -= back;
        break;
      }
      if ((b & 0x80) == 0)
        break;
    }
    try {
      Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data, 0, end));
      return "UTF-8";
    } catch (CharacterCodingException e) {
      return "GB18030";
    }
  }

  /** The text of the bytes in the encoding, without its byte order mark. */
  public static String decode(byte[] data, int length, String encoding) {
    String s = new String(data, 0, length, Charset.forName(encoding));
    return s.length() > 0 && s.charAt(0) == '\uFEFF' ? s.substring(1) : s;
  }

  /**
   * Cuts the text into pages of at most pageChars characters, each ending after a line end when
   * one lies in its second half; an empty text is one empty page.
   */
  public static List<String> paginate(String text, int pageChars) {
    List<String> list = new ArrayList<String>();
    int start = 0;
    while (start < text.length()) {
      int end = Math.min(text.length(), start + pageChars);
      if (end < text.length()) {
        int nl = text.lastIndexOf('\n', end - 1);
        if (nl >= start + pageChars / 2)
          end = nl + 1;
      }
      list.add(text.substring(start, end));
      start = end;
    }
    if (list.isEmpty())
      list.add("");
    return list;
  }

  public int getPageCount() {
    return pages.size();
  }

  public int getCurrentPage() {
    return current;
  }

  void showPage(int page) {
    if (pages.isEmpty())
      return;
    current = Math.max(0, Math.min(page, pages.size() - 1));
    String content = pages.get(current);
    SpannableString span = new SpannableString(content);
    if (query != null) {
      for (int i = 0; i < matches.size(); i++) {
        int[] m = matches.get(i);
        if (m[0] == current)
          span.setSpan(new BackgroundColorSpan(i == matchIndex ? 0xffff9900 : 0xffffff00), m[1], m[1] + query.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    text.setText(span);
    scroll.scrollTo(0, 0);
    if (proxy != null && proxy.mMenuController != null) {
      Bundle b = new Bundle();
      b.putInt("cur_page", current + 1);
      b.putInt("page_count", pages.size());
      b.putBoolean("enable_seek", pages.size() > 1);
      proxy.mMenuController.handleCommand(4009, 5, Boolean.valueOf(pages.size() > 1));
      proxy.mMenuController.handleCommand(4009, 4, b);
    }
  }

  /** Finds every match (case-insensitive; a match cut by a page end is not found). */
  public int search(String q) {
    matches.clear();
    matchIndex = -1;
    query = q == null || q.length() == 0 ? null : q;
    if (query != null) {
      String lower = query.toLowerCase();
      for (int p = 0; p < pages.size(); p++) {
        String page = pages.get(p).toLowerCase();
        for (int i = page.indexOf(lower); i >= 0; i = page.indexOf(lower, i + lower.length()))
          matches.add(new int[] { p, i });
      }
    }
    if (!matches.isEmpty())
      moveMatch(1);
    else
      showPage(current);
    return matches.size();
  }

  void moveMatch(int step) {
    if (matches.isEmpty())
      return;
    matchIndex = ((matchIndex + step) % matches.size() + matches.size()) % matches.size();
    showPage(matches.get(matchIndex)[0]);
  }

  @Override
  public void onReaderEvent(int what, Object data, Bundle result) {
    switch (what) {
    case 4009:
      if (data instanceof Bundle && ((Bundle) data).getBoolean("jumppage"))
        showPage(((Bundle) data).getInt("progress"));
      break;
    case 3015: {
      int total = search((String) data);
      if (result != null)
        result.putInt("total", total);
      break;
    }
    case 3016:
      query = null;
      matches.clear();
      matchIndex = -1;
      showPage(current);
      break;
    case 3017:
      moveMatch(1);
      break;
    case 3018:
      moveMatch(-1);
      break;
    case 3019:
      if (data instanceof SearchResult) {
        matchIndex = ((SearchResult) data).index - 1;
        moveMatch(1);
      }
      break;
    case 3000:
      if (proxy.mMenuController.isShown())
        proxy.mMenuController.hideBars(true, true);
      else
        proxy.mMenuController.showBars(true, true);
      break;
    default:
      break;
    }
  }

  @Override
  public void detach() {
    attached = false;
    if (proxy != null && proxy.mMenuController != null && proxy.mMenuController.getReaderListener() == this)
      proxy.mMenuController.setReaderListener(null);
  }
}
