package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;

/**
 * A document opened from a file tool (feature id 4011 in the extras): shown as a document, with
 * the tool's extras kept for it.
 */
public class FeatureReader extends DocumentReader {
  final Bundle extras;

  public FeatureReader(Context context, String path, String extension, FileReaderProxy proxy, Bundle extras) {
    super(context, path, extension, proxy);
    this.extras = extras;
  }

  public int getFeatureId() {
    return extras == null ? -1 : extras.getInt("REQ_FEATURE_ID", -1);
  }
}
