/*
 * A reader window variant that always loads the reader proxy directly, with no class-loader or
 * memory check, and stays out of the shared sTopWindow tracking. Its releaseCurrent drops only its
 * own proxy, so opening one never suspends another window. It reports its own window id; bundle
 * handling and lifecycle come from ReaderWindow.
 */
package com.tencent.mtt.external.reader.dex.inhost;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;

public class ReaderWindowDirect extends ReaderWindow
{
    public static ArrayList<FSFileInfo> sFileList = null;
    
    public ReaderWindowDirect(Context context, FunctionWindowHost controller)
    {
        // The superclass constructor already calls the overrides below through initReader, before
        // this constructor body runs.
        super(context, controller);
    }
    
    @Override
    protected void createProxy(QBFrameLayout parentView)
    {
        ModuleLoader<IReaderFileProxy> moduleLoader = new ModuleLoader<IReaderFileProxy>(
                "reader_impl_dex.jar", "com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy",
                "newInstance", "20160721_155829", 
                new Class[] {Bundle.class, FrameLayout.class, ReaderHost.class}, new Object [] {mBundle, parentView, this});
        mReaderProxy = moduleLoader.accessInterface();
    }
    
    protected void releaseCurrent()
    {
        destroyProxy();
    }
    
    public int getWindowId()
    {
        return 111;
    }
   
}
