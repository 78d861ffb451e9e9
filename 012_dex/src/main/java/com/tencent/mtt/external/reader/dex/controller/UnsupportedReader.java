package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mttkankan.R;

/** A file the reader can't show: a message; the toolbar still offers another app. */
public class UnsupportedReader extends ReaderFileView {
  final TextView view;

  public UnsupportedReader(Context context) {
    this(context, R.string.reader_unsupported_file);
  }

  UnsupportedReader(Context context, int messageId) {
    view = new TextView(context);
    view.setGravity(Gravity.CENTER);
    view.setText(messageId);
  }

  @Override
  public View getView() {
    return view;
  }
}
