/*
 * Shows outline entries as an indented list and turns a tap into a result bundle for the listener.
 * Each setData call replaces the whole list and the adapter.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.mtt.external.reader.PDFOutlineData;

import java.util.ArrayList;
import java.util.List;

/** The PDF's outline as a list; picking an entry asks the reader to jump to its page. */
public class OutlineView extends ListView {
  public interface OutlineListener {
    /** result holds "jumppage" (true) and "progress", the 0-based page. */
    void onSelected(int pos, Bundle result);
  }

  final OutlineListener listener;
  /**
   * Kept in the same order as the adapter's rows, so a clicked position indexes this list.
   */
  final List<PDFOutlineData> data = new ArrayList<PDFOutlineData>();

  public OutlineView(Context context, OutlineListener listener) {
    super(context);
    this.listener = listener;
    setBackgroundColor(0xffffffff);
    setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
      }
    });
  }

  public void setData(ArrayList<PDFOutlineData> list) {
    data.clear();
    // A null list leaves the view with no rows.
    if (list != null)
      data.addAll(list);
    List<String> titles = new ArrayList<String>();
    for (PDFOutlineData d : data) {
      StringBuilder b = new StringBuilder();
      // Four spaces per level: an entry at level 2 titled "Intro" shows as eight spaces followed
      // by "Intro".
      for (int i = 0; i < d.level; i++)
        b.append("    ");
      titles.add(b.append(d.title).toString());
    }
    setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
  }

  void select(int position) {
    Bundle result = new Bundle();
    // An out-of-range position still reaches the listener, but with an empty bundle, so it carries
    // no jump request.
    if (position >= 0 && position < data.size()) {
      result.putBoolean("jumppage", true);
      result.putInt("progress", data.get(position).page);
    }
    listener.onSelected(position, result);
  }
}
