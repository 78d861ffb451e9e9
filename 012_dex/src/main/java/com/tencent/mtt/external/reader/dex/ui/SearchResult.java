package com.tencent.mtt.external.reader.dex.ui;

/** One match of a search in the open file: its index among the matches, page and text. */
public class SearchResult {
  public final int index;
  public final int page;
  public final String text;

  public SearchResult(int index, int page, String text) {
    this.index = index;
    this.page = page;
    this.text = text;
  }
}
