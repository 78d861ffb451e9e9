package com.tencent.ui.res;

/**
 * Drawable ids by skin name, read by reflection in ResourceIdRegistry. No skin name is declared in
 * UIResourceDefine.drawable yet, so this holds no field.
 */
public final class DrawableIds {
}
