/*
 * A bottom sheet that arranges MenuItemView buttons in grids of mColNum columns, one grid per
 * group, with divider lines between grids and an optional title above them. Callers queue items by
 * group with addItem, set a GridClickListener, then call show; the first show builds GRID_TYPE
 * grids and fills them from mMenuItems in ascending group key order. A click reports the item's
 * itemId and then clears the listener, so later clicks and the delayed onButtonCancel that each
 * dismiss posts do nothing. The sheet also closes on a configuration change and, while started, on
 * a page change when needWatchPageChangeStatus returns true.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.PageChangeListener;
import com.tencent.mtt.browser.layer.PageChangeManager;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ItemGridLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

public class GridBottomSheetDialog extends BottomSheetDialog implements PageChangeListener{

	/**
	 * Vertical column handed to the base sheet as its content; an optional title sits first and
	 * the grid stack follows.
	 */
	private QBLinearLayout mContentView;
	private ItemGridLayout[] mGridAreas;
	private int mColNum = 4;//最大图标按钮的列数
	/**
	 * Chooses the pressed background color of each item and is passed on to
	 * MenuItemView.setNightMode.
	 */
	private boolean mNeedNightMode = true;//天黑请闭眼功能

	/**
	 * Item lists keyed by group id; addItems gives the n-th group by key order to the n-th grid.
	 */
	protected SparseArray<ArrayList<MenuItemView>> mMenuItems = new SparseArray<>();

	public interface GridClickListener{
		/**
		 * 点击
		 * @param id
		 */
		public void onItemClick(int id);
		/**
		 * 对话框关闭后回调
		 */
		public void onButtonCancel();
	}
	
	GridClickListener mListener = null;
	/**
	 * Number of grids built by initGridList; it must be at least the number of groups in
	 * mMenuItems, since addItems indexes mGridAreas by group position.
	 */
	protected int GRID_TYPE = 1;//有几种不同的 类别
	private int mItemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.share_box_line_height) ;
	
	public GridBottomSheetDialog(Context context,String title){
		super(context);
		mContentView = new QBLinearLayout(getContext());
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setPadding(0,ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sheet_grid_tb_padding),0,ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sheet_grid_tb_padding));
		
		mContentView.setFocusable(false);
		
		mContentView.setBackgroundNormalIds(0, R.color.theme_common_color_c7);
		
		addContent(mContentView);
		
		if(title != null)
			setTitle(title);
	}
	
	public GridBottomSheetDialog(Context context){
		this(context, null);
	}
	
	/**
	 * Each grid's row count is the item count divided by the column count, rounded up: 9 items in
	 * 4 columns gives 8 / 4 + 1 = 3 rows.
	 */
	private void addItems(){
		for(int n = 0; n<mMenuItems.size(); ++n)
		{
			ArrayList<MenuItemView> list = mMenuItems.valueAt(n);
			mGridAreas[n].setRowCount((list.size() - 1) / mColNum + 1);
			for(int i = 0 ; i < list.size();i++){  
				final MenuItemView item=list.get(i);	
				item.getQBViewResourceManager().supportPressedState = true;
				item.setFocusable(true);
				mGridAreas[n].addView(item);
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mItemHeight));
				mGridAreas[n].setHorizontalBorderMargin(ResourceUtils.getDimensionPixelSize(R.dimen.share_box_horizontal_border_margin));
	
				item.setTextMargin(ResourceUtils.getDimensionPixelSize(R.dimen.share_box_item_text_margine));
				item.setTextColorNormalIds(R.color.share_grid_text);
				item.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_11));
				
				item.setImageSize(ResourceUtils.getDimensionPixelOffset(R.dimen.dp_60) , ResourceUtils.getDimensionPixelOffset(R.dimen.dp_60));
				
				if(mNeedNightMode)
					item.setBackgroundIds(0, 0, 0,R.color.theme_dialog_btn_pressed);
				else
					item.setBackgroundIds(0, 0, 0,R.color.share_menu_pressed_for_game);
				
				// The listener is read when the items are built, so items get no click handler if
				// none was set before the first show.
				if(mListener != null){
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mListener!=null)
								mListener.onItemClick(item.itemId);
							
							// Clearing the listener here also means dismiss will not report
							// onButtonCancel after an item was chosen.
							mListener = null;
							
						}
					});
				}
				
				item.setNightMode(mNeedNightMode);
				
			}
		}
	}
	
	/**
	 * A 1 px line inset by the same horizontal margin used for the grids.
	 */
	private DividerLayout createDeviderLine() {
		DividerLayout line = new DividerLayout(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1);
		line.setBackgroundColor(ResourceUtils.getColor(R.color.theme_common_color_d4));

		lParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.share_box_horizontal_border_margin);
		lParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.share_box_horizontal_border_margin);
 
		lParams.bottomMargin = 2;
		lParams.topMargin = 2;
		line.setLayoutParams(lParams);

		return line;
	}
	private ItemGridLayout createGridArea() {
		ItemGridLayout gridArea = new ItemGridLayout(getContext());
		gridArea.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridArea.setColumnCount(mColNum);
		gridArea.setItemStretch(true);
		gridArea.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
		return gridArea;
	}

	private void initGridList(){
		mGridAreas = new ItemGridLayout[GRID_TYPE];
		QBLinearLayout content_sheet = new QBLinearLayout(getContext());
		content_sheet.setOrientation(LinearLayout.VERTICAL);
		
		for (int i = 0; i < GRID_TYPE; i++) {
			ItemGridLayout grid;
			mGridAreas[i] = grid = createGridArea();
			content_sheet.addView(grid);
			// Dividers go only between grids, so three grids get two lines.
			if (i != GRID_TYPE - 1)
				content_sheet.addView(createDeviderLine());
		}
		
		mContentView.addView(content_sheet);
		
		addItems();
	}

	public void addItem(int group, MenuItemView item){
		// A group's list is created on its first item, so no stored list is ever empty.
		if(mMenuItems.get(group) == null){
			mMenuItems.put(group, new ArrayList<MenuItemView>());
		}

		mMenuItems.get(group).add(item);
	}
	
	public void changeBackgroundNormalIds(int back,boolean night){
		mContentView.setBackgroundNormalIds(0, back);
		// The night flag only affects items built afterwards, which means it must be set before
		// the first show.
		mNeedNightMode = night;
	}
	
	public void setGridClickListener(GridClickListener listener){
		mListener=listener;
	}
	
	@Override
	public void onConfigChange()
	{
		super.onConfigChange();
		// Closes the sheet instead of re-laying it out for the new configuration.
		dismiss();
	}
	
	public void setTitle(String name) {
		HeadTextView nameView = new HeadTextView(mContext);
		nameView.setBackgroundNormalIds(0, R.color.theme_common_color_c7);
		nameView.setTextColorNormalIds(R.color.theme_common_color_c2);
		nameView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T2));
		nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nameView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_title_left_padding), 0, 0, 0);
		nameView.setText(name);

		nameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(R.dimen.list_bottom_sheet_item_height)));
		
		// Inserted at index 0 so it sits above the grids; every call adds one more title view.
		mContentView.addView(nameView,0);
	}
	
	@Override
	public void show() {
		// The grids and items are built at the first show. This means addItem, setGridClickListener and
		// changeBackgroundNormalIds must be called before this point to take effect.
		if(mGridAreas == null)
			initGridList();
		super.show();
	}

	@Override
	public void onPageChanged() {
		// Dismissal is posted to the handler rather than done inside the page change callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart and onStop check the same hook, so a listener added here is removed again when
		// the dialog stops.
		if(needWatchPageChangeStatus())
			PageChangeManager.getInstance().addListener(this);
	}

	/**
	 * Subclasses return false to keep the sheet open across page changes.
	 */
	protected boolean needWatchPageChangeStatus(){
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if(needWatchPageChangeStatus())
			PageChangeManager.getInstance().removeListener(this);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
        // The cancel callback runs 500 ms after the dialog closes and only if the listener is
        // still set at that time.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		        if(mListener!=null)
		            mListener.onButtonCancel();
			}
		},500);
        
	}
}
