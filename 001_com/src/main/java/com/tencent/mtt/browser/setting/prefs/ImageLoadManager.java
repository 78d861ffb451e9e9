/*
 * Decides whether pages load images and applies the user's choice. The decision combines two
 * AppSettings flags, always-load and Wi-Fi-only, with the current network reported by Apn.
 * updateLoadImageSetting writes the flags, either directly or after an option dialog, and then
 * posts a mode message to the engine handler. The singleton registers for engine broadcasts when
 * it is first built. On each connectivity change it tells its weakly held listeners to read the
 * setting again.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Intent;
import android.os.Message;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.OptionListDialog;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mttkankan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageLoadManager
  implements BroadcastListener
{
  private static ImageLoadManager instance;
  private ArrayList<WeakReference<ImageLoadListener>> listeners = new ArrayList();

  private ImageLoadManager()
  {
    // Registration happens in the constructor, so the broadcast listener is added once, when
    // getInstance first builds the instance.
    BrowserEngine.getInstance().addBroadcastListener(this);
  }

  public static ImageLoadManager getInstance()
  {
    if (instance == null)
      instance = new ImageLoadManager();
    return instance;
  }

  public void addListener(ImageLoadListener listener)
  {
    this.listeners.add(new WeakReference(listener));
  }

  public boolean isImageLoadAllowed()
  {
    // This returns true when always-load is on, and otherwise when the Wi-Fi-only flag holds.
    // Unlike shouldBlockImage, it does not check the current network.
    if (AppSettings.getInstance().isLoadImageEnabled())
      return true;
    return (!AppSettings.getInstance().isLoadImageEnabled()) && (AppSettings.getInstance().getBoolean("setting_key_load_wifi_image", true));
  }

  public void notifyImageLoadChanged(boolean showIfNeeded)
  {
    // Collected listeners are pruned in the same way as in removeListener. Live listeners are told
    // to read the setting again.
    Iterator iter = this.listeners.iterator();
    while (iter.hasNext())
    {
      ImageLoadListener listener = (ImageLoadListener)((WeakReference)iter.next()).get();
      if (listener == null)
      {
        iter.remove();
      }
      else
      {
        listener.onImageLoadSettingChanged();
        continue;
      }
    }
    if ((showIfNeeded) && (!AppSettings.getInstance().isLoadImageEnabled()));
  }

  @Override
  public void onBroadcastReceiver(Intent intent)
  {
    // Only connectivity changes matter here, because Wi-Fi-only mode depends on the network. An
    // exception thrown by a listener is caught here and is not passed back to the broadcaster.
    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
    {
      try
      {
        notifyImageLoadChanged(false);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void removeListener(ImageLoadListener listener)
  {
    Iterator iter = this.listeners.iterator();
    while (iter.hasNext())
    {
      WeakReference ref = (WeakReference)iter.next();
      // Removes every entry that is the given listener or has already been collected.
      if ((ref.get() != null) && (ref.get() != listener))
        continue;
      iter.remove();
    }
  }

  public void sendImageLoadMessage(boolean alwaysLoadImage)
  {
    Message msg = BrowserEngine.getInstance().getHandler().obtainMessage(BrowserEngine2.MSG_FALCON_MODE_UPDATE);
    // The value is inverted: arg1 is 0 when alwaysLoadImage is true and 1 otherwise.
    msg.arg1 = (alwaysLoadImage ? 0 : 1);
    msg.sendToTarget();
  }

  @Deprecated
  public boolean shouldLoadImage()
  {
    if (AppSettings.getInstance().isLoadImageEnabled())
      return true;
    // This gives the same answer as getLoadImageSetting: load always, or load only on Wi-Fi when
    // Wi-Fi-only is set.
    return (AppSettings.getInstance().getBoolean("setting_key_load_wifi_image", true)) && (Apn.isWifiMode());
  }

  /** Whether pages load their images now (the image setting and the network). */
  public boolean getLoadImageSetting()
  {
    return !shouldBlockImage();
  }

  /** The image quality the user chose (SettingManager's option). */
  public int getImageQualitySetting()
  {
    return SettingManager.getInstance().getImageQualityOption();
  }

  public boolean shouldBlockImage()
  {
    // Worked cases: with always-load on, images are never blocked. With Wi-Fi-only on, they are
    // blocked only when not on Wi-Fi. With both off, they are always blocked. The Wi-Fi flag reads
    // true when unset.
    if (AppSettings.getInstance().isLoadImageEnabled())
      return false;
    if (AppSettings.getInstance().getBoolean("setting_key_load_wifi_image", true))
      return !Apn.isWifiMode();
    return true;
  }

  public void updateLoadImageSetting(final boolean set, final boolean recreate)
  {
    if (set)
    {
      // Turning images on clears Wi-Fi-only, so the two flags are not both true after this path.
      AppSettings.getInstance().putBoolean("setting_key_load_image", true);
      AppSettings.getInstance().putBoolean("setting_key_load_wifi_image", false);
      sendImageLoadMessage(recreate);
    }
    else if (FunctionWindowManager.getInstance().getContext() != null)
    {
      // Let the user choose between Wi-Fi-only image loading and no images.
      String[] itemStrings = ResourceUtils.getStringArray(R.array.image_load_dialog_options);
      // This branch runs only when there is a context. With no context, a request to turn images
      // off does nothing.
      final OptionListDialog dialog = new OptionListDialog(FunctionWindowManager.getInstance().getContext());
      dialog.setTitle(ResourceUtils.getString(R.string.load_image_dialog_title));
      for (int i = 0; i < itemStrings.length; i++)
        dialog.addItem(itemStrings[i], 19);
      dialog.setItemListener(new ItemSelectListener()
      {
        @Override
        public void onItemSelected(int itemId)
        {
          // Option 0 sets Wi-Fi-only, so images load only on Wi-Fi according to shouldBlockImage.
          // Option 1 clears both flags, so images are always blocked.
          switch (itemId)
          {
          case 0:
            AppSettings.getInstance().putBoolean("setting_key_load_image", false);
            AppSettings.getInstance().putBoolean("setting_key_load_wifi_image", true);
            ImageLoadManager.this.sendImageLoadMessage(recreate);
            StatManager.getInstance().record("BHN010");
            break;
          case 1:
            AppSettings.getInstance().putBoolean("setting_key_load_image", false);
            AppSettings.getInstance().putBoolean("setting_key_load_wifi_image", false);
            ImageLoadManager.this.sendImageLoadMessage(recreate);
            StatManager.getInstance().record("BHN011");
            break;
          default:
            break;
          }
          // The dialog is dismissed for any id, including ids that change nothing.
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  public static abstract interface ImageLoadListener
  {
    public abstract void onImageLoadSettingChanged();
  }
}
