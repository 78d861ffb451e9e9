/*
 * Runs one plugin widget in response to plugin-system callbacks. pluginName, widgetType,
 * eventTarget and optionally progressDialog are public fields that must be filled before the
 * plugin system calls back, because eventTarget is dereferenced when the widget runs. The download
 * and package callbacks do nothing here. onPrepareFinished and load both run the widget through
 * QBPluginSystem with eventTarget's title and text. onPrepareFinished also closes the progress
 * dialog and shows a failure toast when preparation fails, while load reports failure only through
 * its return value.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.os.RemoteException;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mttkankan.R;

public abstract class PluginWidgetLoader implements IQBPluginSystemCallback, QBPluginSystem.ILoadPluginCallback
{
    public int widgetType;
    public PluginPojo.PluginEventTarget eventTarget;
    public String pluginName;
    public BaseDialog progressDialog;
    
    public BaseDialog downloadDialog = null;

    public PluginWidgetLoader()
    {
    }

    @Override
    public void onNeedDownloadNotify(String pakcageName, boolean showDialog)
    {
        
    }
    
    @Override
    public void onDownloadStart(final String pgkName, final int totalSize)
    {
       
    }
  
    @Override
    public void onDownloadCreateed(final String url, final String fileName)
    {
     
    }
  
    @Override
    public void onDownloadProgress(final String pakcageName, final int progress, final int downloadSpeed)
    {
    }
    
    @Override
    public void onDownloadSuccessed(String pgkName, String fileName)
    {
    }
    
    @Override
    public void onPrepareStart(String pgkName)
    {
    }
    
  @Override
  public void onPrepareFinished(String pakcageName, final QBPluginItemInfo itemInfo, final int result, int errorCode)
  {
      // Any non-zero result counts as failure and shows the toast. The progress dialog below is
      // closed on success and failure alike.
      if(result != 0)
      {  
          TipsToast.showResourceTip(R.string.plugin_download_fail, 0);
      }
      
      if(progressDialog != null)
      {            
          progressDialog.stopLoading();
          progressDialog.dismiss();
      }
      
      if(result == 0)
      {
          // A RemoteException here shows the failure toast, whereas load reports it as -1.
          try
          {                
              QBPluginSystem.getInstance(AppContext.getContext()).runWidget(pluginName, widgetType, 
                      eventTarget.mTitle,  eventTarget.mText);
          } catch (RemoteException e)
          {
              TipsToast.showResourceTip(R.string.plugin_download_fail, 0);
          }
      }
  }
  
  @Override
  public int load(String pakcageName, QBPluginItemInfo info, int pluginId)
  {
      // Returns 0 when runWidget completes normally and -1 when it throws RemoteException. No
      // toast is shown on this path.
      int ret = 0;
      try
      {                
          QBPluginSystem.getInstance(AppContext.getContext()).runWidget(pluginName, widgetType, 
                  eventTarget.mTitle,  eventTarget.mText);
      } catch (RemoteException e)
      {
          ret = -1;
      }
      return ret;
  }
  
  @Override
  public void onPackageAdd(String pakcageName, int pluginId)
  {
  }
  
  @Override
  public void onPackageRemove(String pakcageName, int pluginId)
  {
  }

}
