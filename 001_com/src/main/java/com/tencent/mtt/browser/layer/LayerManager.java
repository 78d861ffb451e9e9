/*
 * Keeps one process-wide manager for the overlay views stacked on the tab window's root layout: a
 * lazily built floating layer, a fullscreen layer, a search panel, top and bottom bars, a toolbar,
 * a frame and a current bottom view. Most views go through attachView, which adds a view through
 * TabWindowManager or updates its layout if it is already attached. The top bar is the exception
 * and goes onto the main activity's decor view. Key events are sent to the first layer that is
 * attached and visible, in a fixed priority order. The bring-to-front methods reorder the stack so
 * later calls end up on top.
 */
package com.tencent.mtt.browser.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.navbar.NavBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.search.panel.SearchPanel;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * 层管理
 */
@SuppressLint("InlinedApi")
public class LayerManager implements BrowserLifecycle {

	/**
	 * Created on demand by ensureFloatingLayer; every method that uses it without a null check
	 * calls that first.
	 */
	private FloatingLayerBase floatingLayer;
	private FrameLayout.LayoutParams floatingParams;
	/**
	 * Created once and then reused; hiding only makes it GONE and empties it, so it stays
	 * attached.
	 */
	private FrameLayout fullscreenLayer = null;
	private FrameLayout.LayoutParams fullscreenParams = null;

	private View stubView = null;
	private FrameLayout.LayoutParams stubParams = null;

	private QBLinearLayout bottomBar = null;
	private QBLinearLayout topBar = null;
	
	private NavBarLayout bottomPanel = null;
	private SearchPanel searchView = null;
	/**
	 * Tracks only the last view passed to addOverlayView; removeOverlayView removes that one view.
	 */
	private View currentView = null;
	private QBImageView toolbar = null;
	private FrameLayout leftFrame = null;

	/**
	 * Survives detachCurrentView so showCurrentView can reattach the same view; it is cleared only
	 * by removeCurrentView.
	 */
	private View currentBottomView = null;
	
	private static LayerManager sInstance;

	/**
	 * Returns the instance without creating it, so it is null before the first getInstance call.
	 */
	public static LayerManager peekInstance() {
		LayerManager sp = null;
		synchronized (LayerManager.class) {
			sp = sInstance;
		}

		return sp;
	}

	public static boolean hasInstance() {
		boolean b = false;
		synchronized (LayerManager.class) {
			b = sInstance != null;
		}

		return b;
	}

	/**
	 * Double-checked creation under the class lock; the context argument is ignored by the
	 * constructor.
	 */
	public static LayerManager getInstance() {
		if (sInstance == null) {
			synchronized (LayerManager.class) {
				if (sInstance == null)
					sInstance = new LayerManager(AppContext.getContext());
			}
		}
		return sInstance;
	}

	private LayerManager(Context context) {
	}
	
	// 关闭浮层
	private void stopFloatingLayer() {
		// Closes only an attached layer; a detached or never-built layer is left alone.
		if (floatingLayer != null && floatingLayer.getParent() != null) {
			floatingLayer.close();
		}
	}

	public void setFloatingVisibility(int visbility) {
		if (floatingLayer == null)
			ensureFloatingLayer();
		floatingLayer.setVisibility(visbility);
	}

	public void removeFloatingView(View view) {
		// Views without a parent are skipped, so calling this twice or on a detached view does
		// nothing.
		if (view != null && view.getParent() != null)
			TabWindowManager.getInstance().removeOverlayView(view);
	}

	public void addOverlayView(View view, FrameLayout.LayoutParams params) {
		// Adds directly to the root layout and overwrites any earlier tracked overlay, which stays
		// in the layout.
		currentView = view;
		((FrameLayout)TabWindowManager.getInstance().getRootLayout()).addView(view, params);
	}

	public void addFullscreenView(FrameLayout v) {

		// Full-size params with top-centred gravity, built once and shared by every attach of the
		// fullscreen layer.
		if (fullscreenParams == null) {
			fullscreenParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			fullscreenParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}

		if (fullscreenLayer == null) {
			fullscreenLayer = new FrameLayout(AppContext.getContext()) {
				// 未处理的按键事件交给最上层的子View
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {

					boolean handled = super.dispatchKeyEvent(event);
					if (!handled) {
						// Falls back to the last child, which is the topmost one, so a key the
						// normal dispatch leaves unhandled still reaches the newest fullscreen
						// view.
						int count = getChildCount();
						if (count > 0) {
							View view = getChildAt(count - 1);
							handled = view.dispatchKeyEvent(event);
						}
					}
					return handled;
				}
			};

			attachView(fullscreenLayer, fullscreenParams);
		} else {
			// A layer hidden by hideFullscreenLayer is GONE, so it must be made visible again
			// before the new child shows.
			attachView(fullscreenLayer, fullscreenParams);
			fullscreenLayer.setVisibility(View.VISIBLE);
		}

		fullscreenLayer.addView(v);
		MainFrame currentWindow = TabWindowManager.getInstance().getCurrentWindow();
		// Hides the current window's content behind the fullscreen view; hideFullscreenLayer shows
		// it again.
		if (currentWindow != null)
		    currentWindow.setContentShown(false);
		
		if (DeviceUtils.needsLayoutFix()) {
			DeviceUtils.applyLayoutFix(fullscreenLayer);
		}
	}

	public void setTopFrame(FrameLayout frame, FrameLayout.LayoutParams params) {
		leftFrame = frame;
    	// The frame is stored in leftFrame and added as a bar view, so removeLeftFrame and
    	// bringAllToFront handle it.
    	TabWindowManager.getInstance().addBarView(leftFrame, params);
	}

	public void setBottomPanel(NavBarLayout panel, FrameLayout.LayoutParams params) {
		
		bottomPanel = panel;
		attachView(bottomPanel, params);
		// Attaching the panel can place it over the bars, so both are raised again; the top bar
		// goes last and ends on top within its own parent.
		if (bottomBar != null && bottomBar.getParent() != null) {
			bottomBar.bringToFront();
		}
		
		if (topBar != null && topBar.getParent() != null) {
			topBar.bringToFront();
		}
	}

	public void setSearchView(SearchPanel search, FrameLayout.LayoutParams params) {
		searchView = search;
		attachView(searchView, params);
	}

	public void setToolbar(QBImageView toolbar) {
		this.toolbar = toolbar;
    	TabWindowManager.getInstance().addBarView(this.toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// 优先传递给浮层
	public boolean dispatchKeyDownToLayers(int keyCode, KeyEvent event) {
		
		boolean bRet = false;
		
		// Only the first attached, visible layer in the order floating, fullscreen, search, top
		// bar, bottom bar gets the key; its result is returned, or false if none qualifies.
		if (floatingLayer != null && floatingLayer.getParent() != null && floatingLayer.getVisibility() == View.VISIBLE) {
			bRet = floatingLayer.onKeyDown(keyCode, event);
		} else if (fullscreenLayer != null && fullscreenLayer.getParent() != null && fullscreenLayer.getVisibility() == View.VISIBLE) {
			bRet = fullscreenLayer.onKeyDown(keyCode, event);
		}else if (searchView != null && searchView.getParent() != null && searchView.getVisibility() == View.VISIBLE) {
			bRet = searchView.onKeyDown(keyCode, event);
		} else if (topBar != null && topBar.getParent() != null && topBar.getVisibility() == View.VISIBLE) {
			bRet = topBar.onKeyDown(keyCode, event);
		} else if (bottomBar != null && bottomBar.getParent() != null && bottomBar.getVisibility() == View.VISIBLE) {
			bRet = bottomBar.onKeyDown(keyCode, event);
		} 
		
		return bRet;
	}
	
	public boolean dispatchKeyEventToLayers(KeyEvent event) {
		// Uses a different order from key-down: fullscreen first, with no parent check, then
		// floating, then search only when it lacks focus.
		if (fullscreenLayer != null && fullscreenLayer.getVisibility() == View.VISIBLE) {
			return fullscreenLayer.dispatchKeyEvent(event);
		} else if (floatingLayer != null && floatingLayer.getParent() != null && floatingLayer.getVisibility() == View.VISIBLE) {
			return floatingLayer.dispatchKeyEvent(event);
		} else if (searchView != null && searchView.getVisibility() == View.VISIBLE && !searchView.hasFocus()) {
			// The search panel's own result is ignored and the event is always reported as
			// consumed.
			searchView.dispatchKeyEvent(event);
			return true;
		}
		
		return false;
	}
	
	// 浮层透明度
	public void setFloatingAlpha(int alpha) {
		if (floatingLayer == null)
			ensureFloatingLayer();

		// Only the background drawable's alpha changes, not the children's; with no background
		// this does nothing. setFloatingBackground gives it a colour background.
		if (floatingLayer.getBackground() != null)
			floatingLayer.getBackground().setAlpha(alpha);
	}

	// 显示当前的一个View
	public void showCurrentView(View view, FrameLayout.LayoutParams params) {

		if (view != null) {
			view.setVisibility(View.VISIBLE);

			// A different view replaces the tracked one, and the previous view is not removed
			// here.
			if (currentBottomView != view) {
				currentBottomView = view;
				attachView(currentBottomView, params);
			} else {
				// The same view detached by detachCurrentView is reattached at index 0, below the
				// other overlays.
				if (view.getParent() == null)
					TabWindowManager.getInstance().attachOverlayView(view, 0, params);
			}
		}
	}

	public boolean dispatchKeyUpToLayers(int keyCode, KeyEvent event) {
		// Same priority order as dispatchKeyDownToLayers, so a key's down and up events reach the
		// same layer as long as the layers do not change between them.
		if (floatingLayer != null && floatingLayer.getParent() != null && floatingLayer.getVisibility() == View.VISIBLE) {
			return floatingLayer.onKeyUp(keyCode, event);
		} else if (fullscreenLayer != null && fullscreenLayer.getParent() != null && fullscreenLayer.getVisibility() == View.VISIBLE) {
			return fullscreenLayer.onKeyUp(keyCode, event);
		} else if (searchView != null && searchView.getParent() != null && searchView.getVisibility() == View.VISIBLE) {
			return searchView.onKeyUp(keyCode, event);
		} else if (topBar != null && topBar.getParent() != null && topBar.getVisibility() == View.VISIBLE) {
			return topBar.onKeyUp(keyCode, event);
		} else if (bottomBar != null && bottomBar.getParent() != null && bottomBar.getVisibility() == View.VISIBLE) {
			return bottomBar.onKeyUp(keyCode, event);
		} 
		
		return false;
	}

	//浮层背景颜色
	public void setFloatingBackground(int color) {
		if (floatingLayer == null)
			ensureFloatingLayer();

		floatingLayer.setBackgroundColor(color);
	}
	
	public void updateFloatingLayout(View view, FrameLayout.LayoutParams params) {
		// Only updates a view that is a direct child of the floating layer; other views are
		// ignored.
		if (view != null && view.getParent() == floatingLayer && floatingLayer != null) {
			floatingLayer.updateViewLayout(view, params);
		}
	}
	
	void ensureFloatingLayer() {

		if (floatingLayer == null) {
			floatingLayer = new FloatingLayer(AppContext.getContext()) {
				@Override
				protected void initLayoutParams() {
					super.initLayoutParams();
					// Forces the layer to fill its parent whatever the base class set up.
					layerParams.height = LayoutParams.MATCH_PARENT;
					layerParams.width = LayoutParams.MATCH_PARENT;
				};
			};
			floatingLayer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A click on the layer itself changes the menu state only while the browser
					// menu is showing.
					if (BrowserMenu.isShowing()) {
						BrowserEngine2.getInstance().setMenuState(true);
					}
				}
			});
			// ViewGroups skip their own drawing by default; this is turned off so the layer's
			// background and onDraw are painted.
			floatingLayer.setWillNotDraw(false);
			floatingLayer.setRootLayout((FrameLayout)TabWindowManager.getInstance().getRootLayout());
		}
	}
	
	public void addFloatingView(View view, FrameLayout.LayoutParams params) {
		if (floatingLayer == null) {
			ensureFloatingLayer();
		}
		// Any failure while adding or updating the child is swallowed, and the layer is still
		// shown below.
		try {
			if (DeviceUtils.needsLayoutFix()) {
				DeviceUtils.applyLayoutFix(view);
			}
			if (view.getParent() == floatingLayer) {
				floatingLayer.updateViewLayout(view, params);
			} else {
				floatingLayer.addView(view, params);
			}
				
		} catch (Exception e) {
			// don't expect this
		}
		// Shows the layer only when it is detached, then asks the window manager to refresh its
		// layer order.
		if (floatingLayer.getParent() == null) {
			floatingLayer.show();
			TabWindowManager.getInstance().refreshLayers();
		} 
	}
	public void removeOverlayView() {
	    ((FrameLayout)TabWindowManager.getInstance().getRootLayout()).removeView(currentView);
	    currentView = null;
	}

	public void setTopBar(View v, FrameLayout.LayoutParams params) {
		
		// Only the first bar is taken; later calls are ignored until removeTopBar clears the
		// field. The view must be a QBLinearLayout or the cast fails.
		if (topBar == null) {

			topBar = (QBLinearLayout) v;
			// Unlike the other layers, the top bar goes onto the main activity's decor view rather
			// than the tab root layout.
			ViewGroup viewGroup = (ViewGroup) (FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView());
			viewGroup.addView(topBar, params);
			topBar.bringToFront();
		}
	}

	public void removeCurrentView() {
		// Removes and forgets the view, unlike detachCurrentView, which keeps the reference.
		removeFloatingView(currentBottomView);
		currentBottomView = null;
	}

	public void setBottomBar(View v, FrameLayout.LayoutParams params) {
		// Same first-one-wins rule as setTopBar, but attached through attachView.
		if (bottomBar == null) {

			bottomBar = (QBLinearLayout) v;
			attachView(bottomBar, params);
			bottomBar.bringToFront();
		}
	}

	public void detachCurrentView() {
		if (currentBottomView != null && currentBottomView.getParent() != null) {
			try {
				// Detach failures are swallowed; the reference stays set for a later
				// showCurrentView.
				TabWindowManager.getInstance().detachOverlayView(currentBottomView);
			} catch (Exception e) {
			}
		}
	}

	public void attachView(View v, FrameLayout.LayoutParams params) {
		try {
			if (DeviceUtils.needsLayoutFix()) {
				DeviceUtils.applyLayoutFix(v);
			}
			// An attached view only gets its layout params updated; a detached one is added as a
			// bar view. Errors are swallowed.
			if (v.getParent() != null) {
				TabWindowManager.getInstance().updateOverlayLayout(v, params);
			} else {
				TabWindowManager.getInstance().addBarView(v, params);
			}
		} catch (Exception e) {
		}
	}

	public void removeSearchView() {
		removeFloatingView((View) searchView);
		searchView = null;
	}

	public void removeToolbar() {
		removeFloatingView((View) toolbar);
		toolbar = null;
	}

	public void removeLeftFrame() {
		removeFloatingView((View) leftFrame);
		leftFrame = null;
	}

	public void hideFullscreenLayer() {
        if (fullscreenLayer != null) {
        	// Keeps the layer attached but GONE and empty, so addFullscreenView can reuse it.
        	fullscreenLayer.setVisibility(View.GONE);
        	fullscreenLayer.removeAllViews();
        	MainFrame currentWindow = TabWindowManager.getInstance().getCurrentWindow();
    		if (currentWindow != null) {
    			currentWindow.setContentShown(true);
    		}
        }
	}
	
	public void layoutFloatingLayer() {

		int statusBarHeight = StatusBarHelper.getStatusBarHeight();
		// Example: screen height 1920 and status bar 60 give a layer 1860 high with top margin 60,
		// anchored below the status bar.
		if (DeviceUtils.isLargeScreen()) {
			if (floatingParams == null) {
				floatingParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			floatingParams.height = ScreenMetrics.getScreenHeight()
					- statusBarHeight;
			
			floatingParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatingParams.topMargin = statusBarHeight;
			floatingParams.bottomMargin = 0;
			if (floatingLayer == null)
				ensureFloatingLayer();
			floatingLayer.setLayerParams(floatingParams);
		} else {
			if (floatingParams == null) {
				floatingParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			int screenHeight = 0;
			int screenWidth = 0;

			screenHeight = GdiMeasureImpl.getScreenHeight(AppContext.getContext());
			screenWidth = GdiMeasureImpl.getScreenWidth(AppContext.getContext());

			// Holds the smaller screen dimension: a 1080x1920 screen gives 1080, which passes the
			// 320 check.
			int statusBarHeightFinal = Math.min(screenHeight, screenWidth);

            int h;
			// 贴顶布局（状态栏下方）或贴底布局（底栏上方）
			if (DeviceUtils.supportsTopLayout() && statusBarHeightFinal > 320) {

				h = ScreenMetrics.getScreenHeight()
						- statusBarHeight;
				
				floatingParams.topMargin = statusBarHeight;
				floatingParams.bottomMargin = 0;
				floatingParams.gravity = Gravity.LEFT | Gravity.TOP;
			} else {
				int navBarHeight = StatusBarHelper.getBottomBarHeight();
                // Example: screen height 1920 and bottom bar 100 give height 1820 with bottom
                // margin 100 and bottom gravity.
                h = ScreenMetrics.getScreenHeight()
						- navBarHeight;
				floatingParams.topMargin = 0;
				floatingParams.bottomMargin = navBarHeight;
				floatingParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			}
            floatingParams.height = h;

			if (floatingLayer == null)
				ensureFloatingLayer();
			floatingLayer.setLayerParams(floatingParams);
		}

	}
	
	public void removeTopBar() {
        // The field is cleared only when the bar was attached; a detached bar keeps its reference
        // and blocks later setTopBar calls.
        if (topBar != null && topBar.getParent() != null) {
            ((ViewGroup)topBar.getParent()).removeView(topBar);
            topBar = null;
        }	    
	}

	public void removeBottomBar() {
        // Same rule as removeTopBar: a detached bottom bar keeps its reference and blocks
        // setBottomBar.
        if (bottomBar != null && bottomBar.getParent() != null) {
            ((ViewGroup)bottomBar.getParent()).removeView(bottomBar);
            bottomBar = null;
        }
	}
	
	public void bringLayersToFront() {
		
        // The floating layer is raised first and the bottom panel last, so the panel ends up above
        // it when they share a parent.
        if (floatingLayer != null) {
            floatingLayer.bringToFront();
        }
        
        if (bottomPanel != null) {
            bottomPanel.bringToFront();
        }
	}
	
	public void bringAllToFront() {
		
        // Each call raises a view within its own parent, so the order matters: currentView, raised
        // last, ends on top.
        if (currentBottomView != null) {
            currentBottomView.bringToFront();
        }
        
        if (stubView != null) {
            stubView.bringToFront();
        }
        
        if (fullscreenLayer != null) {
            fullscreenLayer.bringToFront();
        }
        
        if (searchView != null) {
            searchView.bringToFront();
        }
        
        if (toolbar != null) {
            toolbar.bringToFront();
        }
        
        if (leftFrame != null) {
            leftFrame.bringToFront();
        }
        
        if (currentView != null) {
            currentView.bringToFront();
        }
	}
	
	@Override
	public void shutdown() {
		// Only the floating layer is closed; the other layers and references stay as they are.
		stopFloatingLayer();
	}
}
