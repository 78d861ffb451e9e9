package com.tencent.mtt.browser.push.tips.richtext;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a tip's markup: a sequence of paragraphs p, each holding text runs t and ratings s, e.g.
 * {@code <p sp="1"><t color="ffff0000">Hot</t><s>3</s></p>}. Text that is no markup gives an
 * empty list; malformed markup throws.
 */
public class RichParser {

	public static List<RichNode> parse(String content) throws Exception {
		ArrayList<RichNode> result = new ArrayList<RichNode>();
		if (content == null || !content.trim().startsWith("<")) {
			return result;
		}
		XmlPullParser xp = Xml.newPullParser();
		xp.setInput(new StringReader("<r>" + content + "</r>"));
		RichNode paragraph = null;
		RichNode current = null;
		for (int e = xp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xp.next()) {
			if (e == XmlPullParser.START_TAG) {
				String tag = xp.getName();
				RichNode node = "p".equals(tag) ? new RichParagraph()
						: "t".equals(tag) ? new RichText() : "s".equals(tag) ? new RichStar() : null;
				if (node == null) {
					continue;
				}
				for (int i = 0; i < xp.getAttributeCount(); i++) {
					node.attributes.put(xp.getAttributeName(i), xp.getAttributeValue(i));
				}
				if (node instanceof RichParagraph) {
					paragraph = node;
					result.add(node);
				} else if (paragraph != null) {
					paragraph.children.add(node);
					current = node;
				}
			} else if (e == XmlPullParser.TEXT && current != null) {
				current.text += xp.getText();
			} else if (e == XmlPullParser.END_TAG) {
				if ("p".equals(xp.getName())) {
					paragraph = null;
				}
				current = null;
			}
		}
		return result;
	}
}
