package com.tencent.mtt.uifw2.base.resource;

/**
 * Names of the skinnable resources, one String field per name, read by reflection; the framework
 * defines none of its own yet.
 */
public final class UIResourceDefine {
	private UIResourceDefine() {
	}

	public static final class drawable {
		private drawable() {
		}
	}

	public static final class color {
		private color() {
		}
	}
}
