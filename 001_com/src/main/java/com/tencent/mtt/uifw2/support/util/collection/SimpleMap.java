package com.tencent.mtt.uifw2.support.util.collection;

import java.util.HashMap;

/** A plain key-value map. */
public class SimpleMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;
}
