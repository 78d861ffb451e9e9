/*
 * Lazily creates a single module loader for the settings jar and hands out the settings entry
 * instance through it. ensureFacadeModule builds the loader once, using double-checked locking on
 * a volatile field, and turns version checking on before the loader is published. getFacade asks
 * that loader for the instance. WINDOW_FACTORY goes through getFacade and passes the host's window
 * id on to the facade. preloadFacade loads the module ahead of time on the timeout-task pool.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowRegistry;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.external.setting.inhost.ISettingFacade;

/**
 * 设置模块的Provider，通过这个类得到设置模块的类实例
 */
public final class SettingFacadeProvider {

  /**
   * Volatile so that the unlocked first check in ensureFacadeModule sees a fully built loader.
   */
  private static volatile ModuleLoader<ISettingFacade> facadeModule;
  /** The settings window: the menu, the novel title bar and the push tips open it. */
  public static final int WINDOW_SETTING = 104;
  /** The other settings (about) window that the settings page's last row opens. */
  public static final int WINDOW_OTHER_SETTING = 140;

  /** Builds the settings windows through the settings part, which is loaded on first use. */
  public static final FunctionWindowRegistry.WindowFactory WINDOW_FACTORY = new FunctionWindowRegistry.WindowFactory() {
    public IFunctionWindow create(Activity activity, FunctionWindowController host) {
      ISettingFacade facade = getFacade();
      // When the facade cannot be obtained the factory returns null, so the host gets no window
      // rather than an exception.
      return facade == null ? null : facade.createWindow(host.getWindowId(), activity, host);
    }
  };
  private static final Object lock = new Object();
  
  /**
   * 得到设置模块的入口类实例
   */
  public static ISettingFacade getFacade() {
    ModuleLoader<ISettingFacade> holder = ensureFacadeModule();
    
    holder.isLoaded();
    return holder.createInstance();
  }
  /**
   * 完成设置模块的预加载
   * 
   * 当设置模块当前已经处于加载状态，则此接口不进行任何动作，直接立即返回;
   * 否则，将在线程池中开启一个异步加载任务
   */
  public static void preloadFacade() {
    final ModuleLoader<ISettingFacade> holder = ensureFacadeModule();    
    // Checked again inside the task because another caller may finish loading between posting and
    // running.
    if (!holder.isLoaded()) {
      BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable() {
        @Override
        public void doRun() {
          try {
            if (!holder.isLoaded()) {
              holder.createInstance();
            }
          } catch (Exception e) { 
          }
        }
      });
    }

  }

  private static ModuleLoader<ISettingFacade> ensureFacadeModule() {
    if (facadeModule == null) {
      synchronized (lock) {
        // Second check under the lock, so two threads racing past the first check still create
        // only one loader.
        if (facadeModule == null) {
          ModuleLoader<ISettingFacade> created = new ModuleLoader<ISettingFacade>("com.tencent.mtt.setting.jar", "com.tencent.mtt.external.setting.base.SettingFacade");
          created.setCheckVersionEnable(true);
          // Published only after version checking is enabled, so no thread reading the volatile
          // field sees a loader without it.
          facadeModule = created;
        }
      }
    }
    return facadeModule;
  }
}
