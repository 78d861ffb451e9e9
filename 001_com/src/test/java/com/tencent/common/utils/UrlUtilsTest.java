/*
 * Pins UrlUtils' string handling of urls as input and expected-output pairs: host extraction, the
 * parts after the host, schemes and prefixes, adding http to a bare address, and reading and
 * appending query parameters.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	@Test
	public void hostIsLowerCasedWithoutUserPortOrPath() {
		// The host is lower-cased, with the user info, port, path, query and fragment dropped.
		assertEquals("v.example.com", UrlUtils.getHost("HTTP://user:pw@V.Example.com:8080/a/b?p=1#x"));
		assertEquals("example.com", UrlUtils.getHost("example.com?q=1"));
		assertEquals("ext", UrlUtils.getHost("qb://ext/novel/store"));
		// An empty host gives null.
		assertNull(UrlUtils.getHost("http:///path"));
		assertNull(UrlUtils.getHost(null));
	}

	@Test
	public void partsAfterTheHost() {
		// The part after the host loses its leading slash; a query directly after the host keeps
		// its "?".
		assertEquals("read?mtttitle=t", UrlUtils.getStringAfterHost("qb://ext/read?mtttitle=t"));
		assertEquals("?q=1", UrlUtils.getStringAfterHost("http://h.com?q=1"));
		assertEquals("", UrlUtils.getStringAfterHost("http://h.com"));
		// getPath drops the leading slash, the query and the fragment.
		assertEquals("s/a.html", UrlUtils.getPath("http://h.com/s/a.html?x=1#top"));
		assertEquals("h.com/a", UrlUtils.deleteHttpPrefix("HTTPS://h.com/a"));
	}

	@Test
	public void schemeRules() {
		assertTrue(UrlUtils.isWebUrl("https://h.com/"));
		// A scheme with no host is not a web url.
		assertFalse(UrlUtils.isWebUrl("http://"));
		assertFalse(UrlUtils.isWebUrl("qb://home"));
		assertEquals("http", UrlUtils.getSchema("HTTP://h.com"));
		// A colon after a slash doesn't make a scheme, so the result is null.
		assertNull(UrlUtils.getSchema("h.com/a:b"));
		assertEquals("10086", UrlUtils.getTelUrl("tel:10086"));
		assertEquals("a@b.com", UrlUtils.getMailUrl("mailto:a@b.com?subject=x"));
		assertEquals("http://h.com/x", UrlUtils.deletePrefix("mttbrowser://url=http://h.com/x"));
		// Only the known prefix is stripped; other urls come back unchanged.
		assertEquals("42", UrlUtils.deleteCustomPrefix(UrlUtils.SECURITY_CACHE_PREFIX + "42"));
		assertEquals("http://h.com", UrlUtils.deleteCustomPrefix("http://h.com"));
	}

	@Test
	public void anAddressWithPortButNoSchemeGetsHttp() {
		assertEquals("http://192.168.1.1:8080/index.html", UrlUtils.prepareUrl("192.168.1.1:8080/index.html"));
		assertEquals("tel:10086", UrlUtils.prepareUrl("tel:10086"));
	}

	@Test
	public void queryParametersAreReadRawAndAppendedBeforeTheAnchor() {
		HashMap<String, String> params = UrlUtils.getUrlParam("qb://ext/novel?url=http%3A%2F%2Fb.com&flag&k=1#frag");
		// Values are not decoded, and a key without "=" maps to "".
		assertEquals("http%3A%2F%2Fb.com", params.get("url"));
		assertEquals("", params.get("flag"));
		assertEquals("1", params.get("k"));
		// New parameters go before the anchor, after "?" when there is no query and after "&" when
		// there is one.
		assertEquals("http://h.com/a?bookid=1#c", UrlUtils.addParamsToUrl("http://h.com/a#c", "bookid=1"));
		assertEquals("http://h.com/a?x=1&nocircle=1", UrlUtils.addParamsToUrl("http://h.com/a?x=1", "nocircle=1"));
	}
}
