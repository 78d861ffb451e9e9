package com.tencent.mtt.browser.share;

import MTT.MbItem;

import java.util.ArrayList;

/** Told when the list of devices bound for sending pages changes. */
public interface SpreadListener {
	void onDeviceListChanged(String uin, ArrayList<MbItem> devices);
}
