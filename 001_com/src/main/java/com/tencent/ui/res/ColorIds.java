package com.tencent.ui.res;

/**
 * Color ids by skin name, read by reflection in ResourceIdRegistry. No skin name is declared in
 * UIResourceDefine.color yet, so this holds no field.
 */
public final class ColorIds {
}
