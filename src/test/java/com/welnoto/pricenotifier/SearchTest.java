/*
 * Runs searches through the search field and the bottom bar against the store from StoreRule, and
 * reads the resulting rows. In search mode, bottom button 0 is Get more, which adds the next page
 * of results to the list. A third click with no further page leaves the count unchanged. A keyword
 * search and a wishlist search are each paged in this way, and a keyword with no hits empties the
 * list.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public StoreRule store = new StoreRule();

	@Test
	public void keywordSearchPagesOn() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.search(activity, "kettle");
		assertEquals(2, AppDriver.list(activity).getAdapter().getCount());
		assertEquals("Electric kettle 1.7 l", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
		assertEquals("24.99", AppDriver.text(AppDriver.row(activity, 0), R.id.price));
		// The star rating of a result reaches the row's RatingBar.
		assertEquals(4.5f, ((RatingBar)AppDriver.row(activity, 0).findViewById(R.id.ratingbar)).getRating(), 0.01f);
		assertEquals("Caf\u00e9 kettle, stainless", AppDriver.text(AppDriver.row(activity, 1), R.id.itemname));
		// The price is shown as a float, so the thousands separator is gone and one decimal
		// remains.
		assertEquals("1299.0", AppDriver.text(AppDriver.row(activity, 1), R.id.price));
		// An inline image and one fetched by URL.
		assertNotNull(image(AppDriver.row(activity, 0)));
		// Both rows need a bitmap: one from an inline image, one downloaded.
		assertNotNull(image(AppDriver.row(activity, 1)));

		AppDriver.clickBottom(activity, 0);
		AppDriver.waitForSearch();
		assertEquals(3, AppDriver.list(activity).getAdapter().getCount());
		// No price on the result page: it comes from the price page.
		assertEquals("Travel kettle", AppDriver.text(AppDriver.row(activity, 2), R.id.itemname));
		assertEquals("15.49", AppDriver.text(AppDriver.row(activity, 2), R.id.price));
		AppDriver.clickBottom(activity, 0);
		AppDriver.waitForSearch();
		// No further page exists, so the third Get more adds nothing.
		assertEquals(3, AppDriver.list(activity).getAdapter().getCount());

		AppDriver.search(activity, "toaster");
		// A new search replaces the list, and zero hits leave it empty.
		assertEquals(0, AppDriver.list(activity).getAdapter().getCount());
	}

	static Object image(View row) {
		// The casts fail if the row's image is not a BitmapDrawable, so a missing image fails the
		// test rather than passing as null.
		return ((BitmapDrawable)((ImageView)row.findViewById(R.id.itemimage)).getDrawable()).getBitmap();
	}

	@Test
	public void wishlistSearchPagesOn() throws Exception {
		MainActivity activity = AppDriver.start();
		// The keyword shaped like an email address is searched as a wishlist.
		AppDriver.search(activity, "Alice@Example.com");
		assertEquals(2, AppDriver.list(activity).getAdapter().getCount());
		assertEquals("Glass teapot", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
		assertEquals("12.5", AppDriver.text(AppDriver.row(activity, 0), R.id.price));
		assertEquals("Caf\u00e9 kettle, stainless", AppDriver.text(AppDriver.row(activity, 1), R.id.itemname));
		AppDriver.clickBottom(activity, 0);
		AppDriver.waitForSearch();
		assertEquals(3, AppDriver.list(activity).getAdapter().getCount());
		assertEquals("Travel kettle", AppDriver.text(AppDriver.row(activity, 2), R.id.itemname));
		// Rows added by paging keep their ratings as well.
		assertEquals(3f, ((RatingBar)AppDriver.row(activity, 2).findViewById(R.id.ratingbar)).getRating(), 0.01f);
	}
}
