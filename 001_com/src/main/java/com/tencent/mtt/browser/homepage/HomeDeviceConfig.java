/*
 * Resolves home page dimension resources through an optional override table that can redirect a
 * requested dimension id to another resource id. Both lookups check the table first and fall back
 * to the requested id. They differ only in which ResourceUtils conversion they call. IS_PAD and
 * IS_SMALL_SCREEN are computed once, when the class loads.
 */
package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;

import java.util.HashMap;

public class HomeDeviceConfig {
    public static final boolean IS_PAD = DeviceUtils.isPad();
    public static final boolean IS_SMALL_SCREEN = DeviceUtils.isSmallScreen();

    /**
     * Maps a requested dimension id to a replacement id. A missing or zero entry means no
     * override.
     */
    private static HashMap<Integer, Integer> sDimensionOverrides = null;

    public static int getDimensionPixel(int dimenId) {
        if (sDimensionOverrides != null) {
            Integer resId = sDimensionOverrides.get(dimenId);
            if (resId != null && resId != 0) {
                return ResourceUtils.getDimensionPixelOffset(resId);
            }
        }
        return ResourceUtils.getDimensionPixelOffset(dimenId);
    }

    public static int getDimensionSize(int dimenId) {
        if (sDimensionOverrides != null) {
            Integer resId = sDimensionOverrides.get(dimenId);
            if (resId != null && resId != 0) {
                return ResourceUtils.getDimensionPixelSize(resId);
            }
        }
        return ResourceUtils.getDimensionPixelSize(dimenId);
    }
}
