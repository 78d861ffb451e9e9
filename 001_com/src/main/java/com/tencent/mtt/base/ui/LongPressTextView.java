/*
 * A text view that shows a one-item popup menu on long press, anchored where the finger went down.
 * onTouchEvent records the touch-down offset inside the view, and getMenuAnchorPoint adds that
 * offset to the view's screen position. When the menu item is clicked, the current text goes to
 * the onTextCopied hook and the popup is dismissed.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.popup.CenterPopMenu2;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;

public class LongPressTextView  extends HeadTextView  implements View.OnLongClickListener{

	public  LongPressTextView(Context context){
		super(context);
		setOnLongClickListener(this);
	}
	float downX = 0;
	float downY = 0;
	
	/**
	 * Returns false and shows nothing when FunctionWindowManager has no current activity.
	 * Otherwise it shows the menu and returns true.
	 */
	public boolean showContextMenu(){
		
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (null == activity)
			return false;
		
			final CenterPopMenu2 pop = new CenterPopMenu2(activity);
			
			
			pop.setMenuType(209);
			pop.setAnchor(getMenuAnchorPoint());
			pop.addTextItem(701, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LongPressTextView.this.onTextCopied(LongPressTextView.this.getText().toString());
					pop.dismiss();
				}			
			});
			pop.show();
			return true;
	}
	/**
	 * This hook does nothing here; subclasses override it to act on the text the menu passes in.
	 */
	protected void onTextCopied(String s){
		
	}
	/**
	 * The anchor is the view's screen position plus the touch-down offset. For example, a view at
	 * (100, 300) touched at (20, 10) gives (120, 310). After an up or cancel event the offset is
	 * 0, so the anchor falls back to the view's top-left corner.
	 */
	Point getMenuAnchorPoint(){
		int[] pos = new int[2];
		this.getLocationOnScreen(pos);
		Point pt = new Point(0, 0);
		pt.x += pos[0];
		pt.y += pos[1];
		pt.x += downX;
		pt.y += downY;
		return pt;
	}
	@Override
	public boolean onLongClick(View v) {
		showContextMenu();
		// Returning true consumes the long press.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		   case MotionEvent.ACTION_DOWN:
			   downX = event.getX();
			   downY = event.getY();
			   break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downX = 0;
				downY = 0;
				break;
		}
		
		// The event still goes to super, which the long-click detection needs.
		return super.onTouchEvent(event);
	}
}
