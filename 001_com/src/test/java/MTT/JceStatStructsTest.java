/*
 * Checks that CommContentPV becomes an STCommonAppInfo only once business is set, that null fields
 * such as productId stay out of its values map, and that UserBehaviorPV.encode url-encodes text
 * and turns null into an empty string.
 */
package MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JceStatStructsTest {

	@Test
	public void contentPvBecomesAppInfoOnlyWithABusiness() {
		CommContentPV pv = new CommContentPV();
		assertNull(pv.toAppInfo());

		pv.business = "novel";
		pv.channel = "c1";
		pv.productId = null;
		STCommonAppInfo info = pv.toAppInfo();
		assertEquals("novel", info.business);
		assertEquals("c1", info.values.get("channel"));
		assertFalse(info.values.containsKey("productId"));
	}

	@Test
	public void behaviourStringIsUrlEncoded() {
		assertEquals("a%3D1%26b%3D2", UserBehaviorPV.encode("a=1&b=2"));
		assertEquals("", UserBehaviorPV.encode(null));
	}
}
