/*
 * Serves as the host's single entry point for this module. The host gets the shared instance from
 * getInstance, then asks it for a view by a byte show-type code or for a fixed version string. The
 * instance keeps no state of its own.
 */
package com.tencent.mtt.browser.tmslite.outhost;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.tmslite.view.TmsliteSecondaryView;
import com.tencent.mtt.browser.tmslite.view.TmsliteMainView;
import com.tencent.mtt.browser.tmslite.inhost.ITmsliteInterface;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteFuncView;

/**********************************************************************************
 * 	主入口类
 * 	处理宿主与tms交互
 * @see ITmsliteInterface
 *
 **********************************************************************************/
public class TmsliteInterfaceImpl implements ITmsliteInterface
{
	
	/**
	 * Created lazily on the first getInstance call. Because that method is synchronized,
	 * concurrent first calls still create only one instance.
	 */
	private static TmsliteInterfaceImpl mInstance = null;
	public synchronized static TmsliteInterfaceImpl getInstance(){		
		if( null == mInstance ){
			mInstance = new TmsliteInterfaceImpl();
		}
		return mInstance;
	}
	
	// private constructor
	private TmsliteInterfaceImpl(){

	}
	

	
	
	@Override
	public View getFuncView( Context context, byte tmsViewShowType) {
		// Stays null for any code other than 1 or 2, so callers must handle a null result.
		TmsliteFuncView view = null;

		// 1: main view, 2: secondary view, anything else: no view
		switch(tmsViewShowType){
		case 1:
			view = new TmsliteMainView(context);
			break;
		case 2:
			view = new TmsliteSecondaryView(context);
			break;
		default:
		}
		
		return view;
	}

	
	@Override
	public String getVersion() {
		// Returns a fixed constant and is never computed.
		return "20160810_191110";
	}

}
