/*
 * Checks rules of AmznDataList and ItemContent with no activity: how cleanPrice reads separators
 * per region, how the region picks the key column and the link tag, and how high and low move.
 * Tests that change the region set it back to REGION_US, because AmznDataList.INSTANCE is shared.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PriceRulesTest {

	@Test
	public void cleanPriceReadsCommaAsDecimalPointFromRegionFrOn() {
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_US);
		// Under US the comma is a thousands separator and is dropped.
		assertEquals("1299.99", AmznDataList.cleanPrice("$1,299.99"));
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_FR);
		// Under FR the comma becomes the decimal point.
		assertEquals("12.50", AmznDataList.cleanPrice("EUR 12,50"));
		// China, as the settings screen stores it, keeps the comma as a thousands separator.
		AmznDataList.INSTANCE.setRegion(Arrays.asList(AmznDataList.REGIONS).indexOf("CN"));
		assertEquals("1299.00", AmznDataList.cleanPrice("\uffe51,299.00"));
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_US);
	}

	@Test
	public void regionConstantsPickTheirOwnStore() {
		ItemContent item = new ItemContent("B0001");
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_CA);
		assertEquals("CA", AmznDbHelper.getPrimaryKeyFromItem(item)[1]);
		// The link ends in the ASIN followed by the CA tag.
		assertEquals("?tag=AFFILIATE_TAG_CA", AmznDataList.getItemLink(item).replaceAll(".*/B0001", ""));
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_US);
	}

	@Test
	public void highOnlyRisesAndLowOnlyFallsOnceSet() {
		ItemContent item = new ItemContent("B0001");
		// The first setHigh returns HIGHINIT; after that, only a larger value is taken.
		assertEquals(ItemContent.HIGHINIT, item.setHigh(10f));
		assertEquals(ItemContent.NOCHANGE, item.setHigh(8f));
		assertEquals(ItemContent.HIGHCHANGED, item.setHigh(12f));
		assertEquals(12f, item.getHigh(), 0f);
		assertEquals(ItemContent.LOWINIT, item.setLow(10f));
		assertEquals(ItemContent.NOCHANGE, item.setLow(12f));
		// Zero is accepted as a new low, so zero is not treated as unset here.
		assertEquals(ItemContent.LOWCHANGED, item.setLow(0f));
		assertEquals(0f, item.getLow(), 0f);
	}
}
