package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;

import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;

/** An SVG opened as a document (reader type 12): shown as an SVG, its opening recorded. */
public class SvgDocumentReader extends SvgReader {
  final ReaderStatistic statistic;

  public SvgDocumentReader(Context context, String path, String url, FileReaderProxy proxy, ReaderStatistic statistic) {
    super(context, path, url, proxy);
    this.statistic = statistic;
  }
}
