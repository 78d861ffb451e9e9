package com.tencent.mtt.uifw2.base.ui.viewpager;

import java.io.Serializable;

/** Which tab host a window belongs to, handed between windows in their arguments. */
public class TabHostInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
