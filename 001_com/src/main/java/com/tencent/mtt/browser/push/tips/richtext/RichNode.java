package com.tencent.mtt.browser.push.tips.richtext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A node of a tip's markup: its attributes, its text and its child nodes. */
public class RichNode {
	public String text = "";
	final HashMap<String, String> attributes = new HashMap<String, String>();
	final ArrayList<RichNode> children = new ArrayList<RichNode>();

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public List<RichNode> getChildren() {
		return children;
	}
}
