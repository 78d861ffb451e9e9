/*
 * Feeds RichParser.parse a tip's markup and checks the tree it returns: paragraph nodes with
 * attributes, whose children are text and star runs. Text without markup, and null, must each give
 * an empty list.
 */
package com.tencent.mtt.browser.push.tips.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A tip's markup gives paragraphs of text runs (with their attributes) and star ratings; plain text gives none. */
@RunWith(RobolectricTestRunner.class)
public class RichParserTest {

	@Test
	public void parsesParagraphsRunsAndStars() throws Exception {
		// Two paragraphs. The first carries sp, then a coloured and underlined text run, then a
		// star run; the second holds one plain run.
		List<RichNode> nodes = RichParser.parse("<p sp=\"2\"><t color=\"ffff0000\" ul=\"true\">Hot</t><s>3</s></p><p><t>Next</t></p>");
		assertEquals(2, nodes.size());
		assertTrue(nodes.get(0) instanceof RichParagraph);
		assertEquals("2", nodes.get(0).getAttribute("sp"));
		List<RichNode> runs = nodes.get(0).getChildren();
		assertEquals(2, runs.size());
		assertTrue(runs.get(0) instanceof RichText);
		assertEquals("Hot", runs.get(0).text);
		assertEquals("ffff0000", runs.get(0).getAttribute("color"));
		assertTrue(runs.get(1) instanceof RichStar);
		assertEquals("3", runs.get(1).text);
		assertEquals("Next", nodes.get(1).getChildren().get(0).text);
	}

	@Test
	public void plainTextIsNoMarkup() throws Exception {
		assertTrue(RichParser.parse("Your page has news").isEmpty());
		// Null must give an empty list rather than an exception.
		assertTrue(RichParser.parse(null).isEmpty());
	}
}
