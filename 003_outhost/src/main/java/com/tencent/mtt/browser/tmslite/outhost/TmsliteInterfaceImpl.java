/*
 * Implements ITmsliteInterface as a lazily created singleton. Callers obtain the shared instance,
 * request a view by function-type byte, and read a constant version string.
 */
package com.tencent.mtt.browser.tmslite.outhost;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.tmslite.a.a;
import com.tencent.mtt.browser.tmslite.a.f;
import com.tencent.mtt.browser.tmslite.inhost.ITmsliteInterface;
import com.tencent.mtt.browser.tmslite.inhost.b;

/**
 * 给tmslite实现的接口类
 *
 */
public class TmsliteInterfaceImpl implements ITmsliteInterface {

  private static TmsliteInterfaceImpl mInstance = null;

  private TmsliteInterfaceImpl() {
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public synchronized static TmsliteInterfaceImpl getInstance() {
    if (mInstance == null) {
      mInstance = new TmsliteInterfaceImpl();
    }
    return mInstance;
  }

  @Override
  public View getFuncView(Context context, byte funcType) {
    // Unknown function types yield no view
    b view = null;
    // For example, funcType 2 builds an a and funcType 1 builds an f. Callers must null-check the
    // result.
    switch (funcType) {
      case 1:
        view = new f(context);
        break;
      case 2:
        view = new a(context);
        break;
      default:
        break;
    }

    return view;
  }

  @Override
  public String getVersion() {
    // Constant value that does not depend on any instance state.
    return "20160628_185639";
  }
}
