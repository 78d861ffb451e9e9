/*
 * Holds one find bar at a time in a static field: create destroys the previous panel and stores
 * the new one. The first show attaches the bar to the top of the activity's decor view. search
 * clears old results and then asks the callback for a count. The arrow and close buttons forward
 * to the callback. hide only makes the bar gone, while destroy detaches it.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mttkankan.R;

/**
 * The find-in-file bar shown at the top of the reader: a text box, the number of matches,
 * previous, next and close. One panel at a time.
 */
public class SearchPanel {
  public interface Callback {
    /** Searches and returns the number of matches. */
    int search(String text);

    void clear();

    void onResultSelected(SearchResult searchResult);

    void findNext();

    void findPrevious();

    void onClosed();
  }

  private static SearchPanel sInstance;

  final Callback callback;
  final LinearLayout view;
  final EditText input;
  final TextView count;
  private ViewGroup parent;

  SearchPanel(Context context, Callback callback) {
    this.callback = callback;
    view = new LinearLayout(context);
    view.setBackgroundColor(Color.WHITE);
    view.setGravity(Gravity.CENTER_VERTICAL);
    input = new EditText(context);
    input.setSingleLine(true);
    input.setHint(R.string.reader_search_hint);
    input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, not only the search key, runs a search with the box's text. Returning
        // true marks the action as handled.
        search(v.getText().toString());
        return true;
      }
    });
    view.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    count = new TextView(context);
    view.addView(count);
    view.addView(button(context, "<", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SearchPanel.this.callback.findPrevious();
      }
    }));
    view.addView(button(context, ">", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SearchPanel.this.callback.findNext();
      }
    }));
    view.addView(button(context, "X", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hiding first clears the results through callback.clear, then onClosed is reported.
        hide();
        SearchPanel.this.callback.onClosed();
      }
    }));
  }

  private static Button button(Context context, String text, View.OnClickListener l) {
    Button b = new Button(context);
    b.setText(text);
    b.setOnClickListener(l);
    return b;
  }

  /** Replaces any earlier panel. */
  public static SearchPanel create(Context context, Callback callback) {
    // destroy removes the old bar from its window and clears sInstance, which the new panel then
    // fills.
    if (sInstance != null)
      sInstance.destroy();
    sInstance = new SearchPanel(context, callback);
    return sInstance;
  }

  public static SearchPanel getInstance() {
    return sInstance;
  }

  /** Runs the search and shows the number of matches; returns it. */
  public int search(String text) {
    callback.clear();
    // An empty box skips the callback and shows 0 matches. The clear above removes any previous
    // results in both cases.
    int total = text.length() == 0 ? 0 : callback.search(text);
    count.setText(String.valueOf(total));
    return total;
  }

  public void show() {
    // The bar is added only once, and only when the context is an Activity. Otherwise it stays
    // unattached and isShowing reports false.
    if (parent == null && view.getContext() instanceof Activity) {
      parent = (ViewGroup) ((Activity) view.getContext()).getWindow().getDecorView();
      parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }
    view.setVisibility(View.VISIBLE);
    input.requestFocus();
  }

  public void hide() {
    // The view stays in the decor view, so a later show only makes it visible again.
    view.setVisibility(View.GONE);
    callback.clear();
  }

  public boolean isShowing() {
    return view.getVisibility() == View.VISIBLE && view.getParent() != null;
  }

  public void onPause() {
    input.clearFocus();
  }

  public void destroy() {
    if (parent != null) {
      parent.removeView(view);
      parent = null;
    }
    // Only the current panel clears the static field, so destroying an older panel leaves a newer
    // one reachable through getInstance.
    if (sInstance == this)
      sInstance = null;
  }
}
