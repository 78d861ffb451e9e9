package com.tencent.mtt.base.utils.rom;

import com.tencent.mtt.base.utils.DeviceUtils;

/** Facts of the system build (ROM) the app runs on. */
public class RomInfo {
	/** A ROM whose launcher takes shortcuts its own way (MIUI). */
	public static final boolean isSpecialRom = DeviceUtils.isMIUI();
}
