/*
 * Holds the incognito switch. setIncognito stores the switch in AppSettings, clears the
 * first-incognito-notification flag and then tells each registered listener. The singleton lives
 * in a holder class and is built on the first getInstance call.
 */
package com.tencent.mtt.browser.setting.prefs;

import com.tencent.mtt.browser.layer.IncognitoListener;

import java.util.ArrayList;
import java.util.Iterator;

public class IncognitoManager
{
  /**
   * Listeners are held by strong references, so each one stays registered and reachable until
   * removeListener is called.
   */
  private ArrayList<IncognitoListener> listeners = new ArrayList();

  private IncognitoManager()
  {
  }

  private void notifyListeners(boolean enable)
  {
    // Iterate over a copy so listeners may unregister while being notified.
    ArrayList snapshot = new ArrayList(this.listeners);
    Iterator iterator = snapshot.iterator();
    while (iterator.hasNext())
      ((IncognitoListener)iterator.next()).onIncognitoChanged(enable);
  }

  public static IncognitoManager getInstance()
  {
    return InstanceHolder.INSTANCE;
  }

  public void addListener(IncognitoListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeListener(IncognitoListener listener)
  {
    this.listeners.remove(listener);
  }

  public void setIncognito(boolean incognito)
  {
    AppSettings.getInstance().putBoolean("key_incongnito", incognito);
    // This flag is set to false on every change, whether the switch is turned on or off.
    AppSettings.getInstance().putBoolean("key_first_incongnito_notification", false);
    notifyListeners(incognito);
  }

  static class InstanceHolder
  {
    /**
     * The JVM initialises the holder on its first access, so the instance is created lazily and
     * only once, even with several threads.
     */
    static final IncognitoManager INSTANCE = new IncognitoManager();
  }
}
