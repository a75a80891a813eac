package com.welnoto.webSpider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welnoto.pricenotifier.StoreRule;

@RunWith(RobolectricTestRunner.class)
public class WebSpiderTest {
	private static final String PRICEPAGE = "http://127.0.0.1/gp/product/du/map-popover-update.html?a=";
	@Rule
	public StoreRule store = new StoreRule();

	@Test
	public void regexResultEndPatternGroupAndFailure() {
		WebSpiderReg wsr = new WebSpiderReg(PRICEPAGE + "B00KETTLE1", "<b class=\"(priceLarge)\">([^<]*)", "plusShippingText");
		wsr.setGroupPosition(2);
		assertTrue(wsr.downloadandparse());
		assertEquals("$24.99", wsr.getResult());
		// The end pattern comes first for an unknown item: no result.
		wsr = new WebSpiderReg(PRICEPAGE + "UNKNOWN", "<b class=\"priceLarge\">([^<]*)", "plusShippingText");
		assertFalse(wsr.downloadandparse());
		assertEquals("", wsr.getResult());
		wsr = new WebSpiderReg("http://127.0.0.1/nothing", "(.*)");
		assertFalse(wsr.downloadandparse());
		assertEquals("", wsr.getResult());
	}

	@Test
	public void asyncWrappersFetchPageRegexAndImage() throws Exception {
		assertTrue(new WebSpiderAsync().execute(PRICEPAGE + "B00KETTLE1").get().contains("plusShippingText"));
		assertEquals("$15.49", new WebSpiderRegAsync().execute(PRICEPAGE + "B00KETTLE3", "<b class=\"priceLarge\">([^<]*)").get());
		assertNotNull(new ImageSpiderAsync().execute("http://127.0.0.1/images/B00KETTLE3.jpg").get());
	}
}
