/*
 * Starts MainActivity under Robolectric through AppDriver and checks what a first start leaves:
 * the default SETTING rows, an empty list, and an AmznService start that asks for SETTINGUPDATE.
 * The second case fills the Items table before the start, to check that only rows of the current
 * region reach the list. After each test, requestStopUpdating is called on the shared
 * AmznDataList.INSTANCE, which outlives a single test.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void stopUpdating() {
		AmznDataList.INSTANCE.requestStopUpdating();
	}

	@Test
	public void firstStartCreatesDefaultSettingsAndStartsService() {
		MainActivity activity = AppDriver.start();
		// Rows come sorted by SETKEY. POSTDELAY=600 is the 600-second alarm that ServiceTest
		// expects, and REGION_CODE=0 is the region under which US rows are listed.
		assertEquals("EMAILADDRESS= EMAILENABLE=false POSTDELAY=600 PRICEDROPENABLE=false PRICEDROPPERCENT=5 "
				+ "PUSHMESSAGE=true REGION_CODE=0 RUNSERVICE=true WIFIONLY=true ", AppDriver.storedSettings());
		assertEquals(0, ((ListView)activity.findViewById(R.id.mainListView)).getAdapter().getCount());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(AmznService.class.getName(), service.getComponent().getClassName());
		assertEquals(AmznService.SETTINGUPDATE, service.getIntExtra(AmznService.SERVICETYPE, -1));
	}

	@Test
	public void startListsSavedItemsOfCurrentRegion() {
		SQLiteDatabase db = new AmznDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// itemValues stores high as price + 1.5, low as price − 1.5, trigger 15 and last update
		// "now".
		db.insert("Items", null, AppDriver.itemValues("B0001", "Kettle", "US", 19.5f));
		// The UK row is left out of the list, since the default region 0 shows US rows only.
		db.insert("Items", null, AppDriver.itemValues("B0002", "Teapot", "UK", 7f));
		db.close();
		MainActivity activity = AppDriver.start();
		ListView list = (ListView)activity.findViewById(R.id.mainListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kettle", AppDriver.text(row, R.id.itemname));
		assertEquals("19.5", AppDriver.text(row, R.id.price));
		// 19.5 + 1.5 gives 21.0, and 19.5 − 1.5 gives 18.0; the values print as floats.
		assertEquals("21.0", AppDriver.text(row, R.id.high));
		assertEquals("18.0", AppDriver.text(row, R.id.low));
		assertEquals("15.0", AppDriver.text(row, R.id.trigger));
		assertEquals("now", AppDriver.text(row, R.id.lastupdate));
	}
}
