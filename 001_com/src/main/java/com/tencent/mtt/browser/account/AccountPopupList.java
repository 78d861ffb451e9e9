/*
 * Shows the saved accounts as a drop-down PopupWindow with one row per account. setAccounts and
 * setItemClickListener both rebuild the rows. Clicking an account's name calls the action listener
 * with the row's index and then the item click listener. The delete button goes only to the item
 * click listener. The dismiss listener given with setAnchorRect hears both show and each close.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

/**
 * The drop-down of saved accounts under the account field: a row per account (id 10011, tagged
 * with its WloginLoginInfo_x) with a delete button (id 10012); both go to the item click listener.
 */
public class AccountPopupList {
	public static final int ID_ROW = 10011;
	public static final int ID_DELETE = 10012;

	public interface OnActionListener {
		void onPopupSelect(int index);
	}

	public interface OnDismissListener {
		void onPopupStateChanged();
	}

	private final Context context;
	private final LinearLayout list;
	private final PopupWindow popup;
	/**
	 * The list's own copy of the entries passed to setAccounts, so later changes to the caller's
	 * list reach the rows only through another setAccounts.
	 */
	private final ArrayList<WloginLoginInfo_x> accounts = new ArrayList<WloginLoginInfo_x>();
	private OnActionListener actionListener;
	private View.OnClickListener itemClickListener;
	private OnDismissListener dismissListener;
	private Rect anchorRect;

	public AccountPopupList(Context context) {
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xFFFFFFFF);
		popup = new PopupWindow(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		// Each close of the popup ends here, so the state listener hears closes as well as the
		// opens reported by show.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onPopupStateChanged();
				}
			}
		});
	}

	public void setActionListener(OnActionListener l) {
		actionListener = l;
	}

	/**
	 * Rebuilds because each delete button takes this listener when it is made. The name click
	 * reads the field when clicked, so without the rebuild only the delete buttons would keep the
	 * old listener.
	 */
	public void setItemClickListener(View.OnClickListener l) {
		itemClickListener = l;
		rebuild();
	}

	/** The area of the field the list belongs to; the listener hears when the list closes. */
	public void setAnchorRect(Rect rect, OnDismissListener l) {
		anchorRect = rect;
		dismissListener = l;
	}

	public Rect getAnchorRect() {
		return anchorRect;
	}

	public void setAccounts(ArrayList<WloginLoginInfo_x> infos) {
		// A null list leaves the drop-down empty.
		accounts.clear();
		if (infos != null) {
			accounts.addAll(infos);
		}
		rebuild();
	}

	private void rebuild() {
		list.removeAllViews();
		int height = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_height);
		for (int i = 0; i < accounts.size(); i++) {
			// A final copy of the loop index, so each row reports its own position: the third row
			// calls onPopupSelect(2).
			final int index = i;
			WloginLoginInfo_x info = accounts.get(i);
			LinearLayout row = new LinearLayout(context);
			row.setTag(info);
			TextView name = new TextView(context);
			name.setId(ID_ROW);
			name.setTag(info);
			name.setText(info.mAccount);
			name.setGravity(android.view.Gravity.CENTER_VERTICAL);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onPopupSelect(index);
					}
					if (itemClickListener != null) {
						itemClickListener.onClick(v);
					}
				}
			});
			// Zero width with weight 1 lets the name take the width left beside the square delete
			// button.
			row.addView(name, new LinearLayout.LayoutParams(0, height, 1));
			ImageView delete = new ImageView(context);
			delete.setId(ID_DELETE);
			delete.setImageResource(R.drawable.theme_adrbar_input_btn_clear_fg_normal);
			// The delete button carries no tag; its account is the tag of the row holding it.
			delete.setOnClickListener(itemClickListener);
			row.addView(delete, new LinearLayout.LayoutParams(height, height));
			list.addView(row);
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	/**
	 * Reports the opening to the state listener, which can read isShowing for the new state.
	 */
	public void show(View anchor, int x, int y) {
		popup.showAsDropDown(anchor, x, y);
		if (dismissListener != null) {
			dismissListener.onPopupStateChanged();
		}
	}

	public void dismiss() {
		popup.dismiss();
	}
}
