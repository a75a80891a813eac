/*
 * Decimal references become characters, while the hex form &#x41; and a bare & stay as written.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AmznUtilsTest {

	@Test
	public void convertUnicodeStrReplacesDecimalReferencesOnly() {
		assertEquals("Caf\u00e9 & \u4e2d &#x41; 5 \u2605", AmznUtils.convertUnicodeStr("Caf&#233; & &#20013; &#x41; 5 &#9733;"));
	}
}
