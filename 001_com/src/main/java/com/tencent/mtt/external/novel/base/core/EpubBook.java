/*
 * Opens an EPUB as a ZipFile. open reads container.xml to find the package file, then reads its
 * metadata, manifest and spine, and builds the chapter list in spine order. Chapter titles come
 * from the NCX map when the spine names one, otherwise from scanning each chapter's XHTML for a
 * heading. getChapterText produces chapter text on demand through the regex passes of htmlToText.
 * The ZipFile stays open for the book's life, so close must be called once the book is no longer
 * read.
 */
package com.tencent.mtt.external.novel.base.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB book: a ZIP whose META-INF/container.xml names the package (OPF) file, which lists the
 * XHTML documents in reading order (spine) and the book's title and author. Chapter titles come
 * from the NCX table of contents, else from the document's first heading or title.
 */
public class EpubBook {
	public static class Chapter {
		public String title;
		/** Path of the XHTML document in the ZIP. */
		public String path;
	}

	/**
	 * Stays empty until the package gives a value. readPackage fills title and author only while
	 * they are empty, so the first title and creator win.
	 */
	public String title = "";
	public String author = "";
	public final ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	private final ZipFile zip;

	private EpubBook(ZipFile zip) {
		this.zip = zip;
	}

	/** Reads the book's package; throws IOException when the file is no readable EPUB. */
	public static EpubBook open(File file) throws IOException {
		// new ZipFile throws for a missing or non-ZIP file before any parsing. After that, parse
		// failures close the ZIP and are rethrown as IOException.
		EpubBook book = new EpubBook(new ZipFile(file));
		try {
			book.readPackage();
		} catch (XmlPullParserException e) {
			book.close();
			throw new IOException("bad epub xml: " + e.getMessage());
		} catch (IOException e) {
			book.close();
			throw e;
		}
		return book;
	}

	public void close() {
		try {
			zip.close();
		} catch (IOException e) {
		}
	}

	/** The text of a chapter: paragraphs on their own lines, markup removed. */
	public String getChapterText(int index) throws IOException {
		return htmlToText(readEntry(chapters.get(index).path));
	}

	void readPackage() throws IOException, XmlPullParserException {
		String opfPath = null;
		XmlPullParser p = parser(readEntry("META-INF/container.xml"));
		// The loop stops at the first rootfile element; its full-path is relative to the ZIP root.
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT && opfPath == null; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG && "rootfile".equals(localName(p)))
				opfPath = attr(p, "full-path");
		}
		if (opfPath == null)
			throw new IOException("no package file");
		// Manifest hrefs are relative to the package's folder. For example, OEBPS/content.opf
		// gives base OEBPS/, and href ch1.xhtml becomes OEBPS/ch1.xhtml.
		String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
		HashMap<String, String> hrefs = new HashMap<String, String>();
		ArrayList<String> spine = new ArrayList<String>();
		String tocId = null;
		p = parser(readEntry(opfPath));
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev != XmlPullParser.START_TAG)
				continue;
			String name = localName(p);
			// Matching on local names ignores prefixes, so dc:title and dc:creator are caught
			// here.
			if ("title".equals(name) && title.length() == 0) {
				title = p.nextText().trim();
			} else if ("creator".equals(name) && author.length() == 0) {
				author = p.nextText().trim();
			} else if ("item".equals(name)) {
				// Maps each manifest id to its ZIP path; a later item with the same id replaces
				// the earlier one.
				hrefs.put(attr(p, "id"), base + decodePath(attr(p, "href")));
			} else if ("spine".equals(name)) {
				tocId = attr(p, "toc");
			} else if ("itemref".equals(name)) {
				spine.add(attr(p, "idref"));
			}
		}
		// When the spine has no toc attribute, or it names no manifest item, every title falls
		// back to the chapter's heading.
		HashMap<String, String> tocTitles = tocId != null && hrefs.containsKey(tocId) ? readNcx(hrefs.get(tocId))
				: new HashMap<String, String>();
		for (String id : spine) {
			String path = hrefs.get(id);
			// Spine ids with no manifest item, or whose file is absent from the ZIP, are skipped,
			// so chapter indexes count only documents that exist.
			if (path == null || zip.getEntry(path) == null)
				continue;
			Chapter c = new Chapter();
			c.path = path;
			c.title = tocTitles.get(path);
			if (c.title == null)
				c.title = headingOf(readEntry(path));
			chapters.add(c);
		}
	}

	/**
	 * Each label is held until the next content element, whose src takes it after the fragment is
	 * cut off and the path is made relative to the NCX folder. The first label for a document
	 * wins: ch1.xhtml#s1 "Chapter 1" followed by ch1.xhtml#s2 "Part 2" keeps "Chapter 1".
	 */
	private HashMap<String, String> readNcx(String ncxPath) throws IOException, XmlPullParserException {
		HashMap<String, String> titles = new HashMap<String, String>();
		String base = ncxPath.lastIndexOf('/') >= 0 ? ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1) : "";
		XmlPullParser p = parser(readEntry(ncxPath));
		String label = null;
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev != XmlPullParser.START_TAG)
				continue;
			String name = localName(p);
			if ("text".equals(name)) {
				label = p.nextText().trim();
			} else if ("content".equals(name) && label != null) {
				String src = decodePath(attr(p, "src"));
				int hash = src.indexOf('#');
				String path = base + (hash >= 0 ? src.substring(0, hash) : src);
				if (!titles.containsKey(path))
					titles.put(path, label);
				label = null;
			}
		}
		return titles;
	}

	/**
	 * Group 1 is the tag name and group 2 the body; the backreference requires a matching close
	 * tag, so <h1>..</h2> is not taken.
	 */
	static final Pattern HEADING = Pattern.compile("<(h[1-3]|title)\\b[^>]*>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static String headingOf(String html) {
		Matcher m = HEADING.matcher(html);
		String found = "";
		// The first non-empty h1 to h3 in document order is returned. A title element never ends
		// the search; found is overwritten by every match, so the result is the last match's text.
		// "<title>Book</title><h2>Ch 1</h2>" gives "Ch 1", "<title>Book</title>" alone gives
		// "Book", and no match gives "".
		while (m.find()) {
			found = htmlToText(m.group(2)).trim();
			if (found.length() > 0 && !"title".equalsIgnoreCase(m.group(1)))
				return found;
		}
		return found;
	}

	static final Pattern DROP = Pattern.compile("<(head|script|style)\\b.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern BREAK = Pattern.compile("<(br|/p|/div|/h[1-6]|/li|/tr|/blockquote)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	static final Pattern TAG = Pattern.compile("<[^>]*>");
	static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	/** Plain text of XHTML: blocks end lines, tags go, entities are decoded, blank lines fold. */
	static String htmlToText(String html) {
		// Order matters. head, script and style are dropped whole first, or their text would
		// survive tag stripping. Block ends become newlines before TAG removes the remaining tags.
		String s = DROP.matcher(html).replaceAll("");
		s = BREAK.matcher(s).replaceAll("\n");
		s = TAG.matcher(s).replaceAll("");
		// Entities are decoded after tags are gone, so an encoded &lt;b&gt; stays as visible text
		// instead of being stripped as a tag.
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(entity(m.group(1), m.group())));
		m.appendTail(sb);
		StringBuilder out = new StringBuilder();
		// Lines are trimmed and blank ones are dropped, so every kept line ends with exactly one
		// newline, and a chapter with no text gives "".
		for (String line : sb.toString().split("\n")) {
			String t = line.trim();
			if (t.length() > 0)
				out.append(t).append('\n');
		}
		return out.toString();
	}

	/**
	 * Numeric references are parsed in hex or decimal, so &#65; gives A. A code point outside
	 * Unicode makes toChars throw IllegalArgumentException. A number too long for int throws
	 * NumberFormatException, its subclass. In both cases the reference is returned unchanged.
	 * Named entities other than the six listed also stay as written.
	 */
	static String entity(String name, String whole) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			if (name.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
			return whole;
		}
		if ("amp".equals(name))
			return "&";
		if ("lt".equals(name))
			return "<";
		if ("gt".equals(name))
			return ">";
		if ("quot".equals(name))
			return "\"";
		if ("apos".equals(name))
			return "'";
		// nbsp becomes a plain space, which the line trim in htmlToText removes at line ends.
		if ("nbsp".equals(name))
			return " ";
		return whole;
	}

	/**
	 * The whole entry is read into memory and decoded as UTF-8, whatever the XML declaration says.
	 */
	private String readEntry(String path) throws IOException {
		ZipEntry e = zip.getEntry(path);
		if (e == null)
			throw new IOException("missing " + path);
		InputStream in = zip.getInputStream(e);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static XmlPullParser parser(String xml) throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new java.io.StringReader(xml));
		return p;
	}

	private static String localName(XmlPullParser p) {
		String n = p.getName();
		// Strips any namespace prefix, so opf:item gives item; events without a name give "".
		return n == null ? "" : n.substring(n.indexOf(':') + 1);
	}

	private static String attr(XmlPullParser p, String name) {
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String n = p.getAttributeName(i);
			// Attribute names are compared without their prefix; null is returned when no
			// attribute matches.
			if (name.equals(n.substring(n.indexOf(':') + 1)))
				return p.getAttributeValue(i);
		}
		return null;
	}

	private static String decodePath(String href) {
		if (href == null)
			return "";
		try {
			// '+' is escaped first so URLDecoder keeps it as a plus instead of turning it into a
			// space. My%20Book+1.xhtml gives My Book+1.xhtml.
			return java.net.URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return href;
		}
	}
}
