/*
 * Drives the main screen's jobs as a user would: barcode scanning, edit mode, settings, the
 * context menu, taps, search history and a database upgrade. StoreRule provides the store that
 * searches reach, and AppDriver does the clicks and reads rows back from the list and from the
 * database. Dialog buttons are clicked through click, which idles the main looper so that the work
 * the buttons post runs before the asserts.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import me.dm7.barcodescanner.zbar.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	@Rule
	public StoreRule store = new StoreRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/** Saves a kettle of the US and a teapot of the UK, with the kettle's cached image. */
	private void saveItems() {
		SQLiteDatabase db = new AmznDbHelper(app).getWritableDatabase();
		// Two US rows and one UK row; under the default region, rows 0 and 1 are the two kettles
		// in ASIN order.
		db.insert("Items", null, AppDriver.itemValues("B00KETTLE1", "Electric kettle 1.7 l", "US", 24.99f));
		db.insert("Items", null, AppDriver.itemValues("B00KETTLE2", "Stainless kettle", "US", 30f));
		db.insert("Items", null, AppDriver.itemValues("B00TEAPOT1", "Glass teapot", "UK", 12.5f));
		db.close();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Without idling, the work posted by a click would not yet have run when the test checks
		// its effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void barcodeIsConfirmedHandedBackAndSearched() throws Exception {
		MainActivity activity = AppDriver.start();
		// With the search field empty, the search button opens the barcode scanner rather than
		// searching.
		activity.findViewById(R.id.searchbutton).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BarCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
		BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan).setup().get();
		Result result = new Result();
		result.setContents("4006381333931");
		scanner.handleResult(result);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The scanner asks for confirmation and shows the scanned code as the dialog message.
		assertEquals("4006381333931", shadowOf(dialog).getMessage().toString());
		// Declining keeps the scanner open, so it can take another scan.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(scanner.isFinishing());
		scanner.handleResult(result);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(scanner.isFinishing());
		// Confirming finishes the scanner with BARCODE_RESULT_SUCCESS.
		assertEquals(MainActivity.BARCODE_RESULT_SUCCESS, shadowOf(scanner).getResultCode());
		// The result is handed back as the host would; the activity then fills the search field
		// and runs the search.
		shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		AppDriver.waitForSearch();
		assertEquals("4006381333931", ((EditText)activity.findViewById(R.id.searchedittext)).getText().toString());
		assertEquals("Glass teapot", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
	}

	@Test
	public void editModeStoresOnDoneAndDropsOnCancel() throws Exception {
		saveItems();
		MainActivity activity = AppDriver.start();
		AppDriver.pressMenu(activity);
		// On the menu bar, button 1 enters edit mode; in edit mode, button 1 is Cancel and button
		// 0 is Done.
		AppDriver.clickBottom(activity, 1);
		((EditText)AppDriver.row(activity, 0).findViewById(R.id.triggerinput)).setText("9");
		// Cancel drops the typed trigger of 9, so both the row and the stored value keep 15.0.
		AppDriver.clickBottom(activity, 1);
		assertEquals("15.0", AppDriver.text(AppDriver.row(activity, 0), R.id.trigger));
		assertTrue(AppDriver.storedItems().contains("B00KETTLE1 24.99 26.49 23.49 15.0;"));

		AppDriver.pressMenu(activity);
		AppDriver.clickBottom(activity, 1);
		((EditText)AppDriver.row(activity, 0).findViewById(R.id.triggerinput)).setText("20");
		((CheckBox)AppDriver.row(activity, 1).findViewById(R.id.selectbox)).setChecked(false);
		AppDriver.clickBottom(activity, 0);
		// The kettle keeps 24.99, 26.49 and 23.49 and now has trigger 20; the UK teapot is not
		// changed.
		assertEquals("B00KETTLE1 24.99 26.49 23.49 20.0;B00TEAPOT1 12.5 14.0 11.0 15.0;", AppDriver.storedItems());
		assertEquals(1, AppDriver.list(activity).getAdapter().getCount());
		assertEquals("20.0", AppDriver.text(AppDriver.row(activity, 0), R.id.trigger));
	}

	@Test
	public void editWithEmptyListWarns() {
		MainActivity activity = AppDriver.start();
		AppDriver.pressMenu(activity);
		AppDriver.clickBottom(activity, 1);
		// Entering edit mode with no rows shows the empty-list warning instead.
		assertEquals(app.getString(R.string.emptylist_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsShowChangeAndStore() throws Exception {
		saveItems();
		MainActivity activity = AppDriver.start();
		SettingsActivity settings = AppDriver.openSettings(activity);
		// POSTDELAY 600 is shown as 10 minutes and 0 hours.
		assertEquals("10", ((EditText)settings.findViewById(R.id.intervalMin)).getText().toString());
		assertEquals("0", ((EditText)settings.findViewById(R.id.intervalHour)).getText().toString());
		assertTrue(((CheckBox)settings.findViewById(R.id.wifiOnlyEnable)).isChecked());
		settings.findViewById(R.id.ratingButton).performClick();
		// The rating button opens the store listing for the app's package.
		assertEquals("market://details?id=com.welnoto.pricenotifier", shadowOf(settings).getNextStartedActivity().getDataString());
		Button region = (Button)settings.findViewById(R.id.regionButton);
		region.performClick();
		// Item 3 of the region list is the United Kingdom, and it is stored as REGION_CODE=3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("United Kingdom", region.getText().toString());
		((EditText)settings.findViewById(R.id.intervalHour)).setText("");
		((EditText)settings.findViewById(R.id.intervalMin)).setText("");
		((EditText)settings.findViewById(R.id.intervalSecond)).setText("");
		((EditText)settings.findViewById(R.id.pricePercent)).setText("");
		((CheckBox)settings.findViewById(R.id.pushmessageenable)).setChecked(false);
		// Closing hands the settings back to MainActivity, which stores them and restarts the
		// service.
		AppDriver.closeSettings(activity, settings);

		assertEquals(app.getString(R.string.settingsaved), ShadowToast.getTextOfLatestToast());
		// With all interval fields blank, POSTDELAY is stored as 1 second; a blank percent is
		// stored as 0.
		assertEquals("EMAILADDRESS= EMAILENABLE=false POSTDELAY=1 PRICEDROPENABLE=false PRICEDROPPERCENT=0 "
				+ "PUSHMESSAGE=false REGION_CODE=3 RUNSERVICE=true WIFIONLY=true ", AppDriver.storedSettings());
		// The list is reloaded for the new region, so the UK teapot is now row 0.
		assertEquals("Glass teapot", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
		shadowOf(app).getNextStartedService(); // the one from the start
		Intent service = shadowOf(app).getNextStartedService();
		// The new start carries the changed settings as extras.
		assertEquals(1, service.getIntExtra("POSTDELAY", 0));
		assertFalse(service.getBooleanExtra("PUSHMESSAGE", true));
	}

	@Test
	public void contextMenuOpensAndDeletes() throws Exception {
		saveItems();
		MainActivity activity = AppDriver.start();
		// A cached image file for the kettle, which the delete must remove.
		File image = new File(ItemContent.IMAGE_DIR, "B00KETTLE1.jpg");
		assertTrue(image.createNewFile());
		activity.onContextItemSelected(AppDriver.menuItem(R.id.viewlist_open, 0));
		// The product link is a DOMAINS entry plus /gp/product/, the ASIN, and the region's tag.
		assertEquals("http://127.0.0.1/gp/product/B00KETTLE1?tag=AFFILIATE_TAG_US", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onContextItemSelected(AppDriver.menuItem(R.id.viewlist_delete, 0));
		// Deleting row 0 removes the first kettle from the Items table, from the list and from the
		// image cache.
		assertEquals("B00KETTLE2 30.0 31.5 28.5 15.0;B00TEAPOT1 12.5 14.0 11.0 15.0;", AppDriver.storedItems());
		assertEquals("Stainless kettle", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
		assertFalse(image.exists());
	}

	@Test
	public void tapOpensProductLink() {
		saveItems();
		MainActivity activity = AppDriver.start();
		ListView list = AppDriver.list(activity);
		// A plain tap on row 1 opens that row's product link without a context menu.
		list.performItemClick(AppDriver.row(activity, 1), 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/gp/product/B00KETTLE2?tag=AFFILIATE_TAG_US", open.getDataString());
	}

	@Test
	public void searchHistoryIsOfferedAfterRestart() throws Exception {
		ActivityController<MainActivity> controller = AppDriver.launch();
		AppDriver.search(controller.get(), "kettle");
		// The activity is destroyed between searches, so the history has to survive in
		// preferences.
		controller.pause().stop().destroy();
		controller = AppDriver.launch();
		AppDriver.search(controller.get(), "teapot");
		controller.pause().stop().destroy();
		// What a restart reads: the file.
		String prefs = new String(java.nio.file.Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/WelnoTo_APN.xml").toPath()), "UTF-8");
		assertTrue(prefs, prefs.contains("kettle") && prefs.contains("teapot"));
		ListAdapter offered = ((AutoCompleteTextView)AppDriver.start().findViewById(R.id.searchedittext)).getAdapter();
		// The autocomplete adapter of a fresh start offers both earlier keywords.
		assertEquals(2, offered.getCount());
	}

	@Test
	public void upgradeFromVersionOneAddsRegion() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(new AmznDbHelper(app).getDatabaseName()), null);
		// Builds a version-1 database by hand: the current Items table and an empty SETTING table.
		db.execSQL(AmznDbHelper.CreateItemsTable);
		db.execSQL("create table SETTING(SETKEY text primary key, SETVALUE text)");
		db.setVersion(1);
		db.close();
		// Opening through AmznDbHelper runs its upgrade from version 1; the only row afterwards is
		// REGION_CODE=0.
		assertEquals("REGION_CODE=0 ", AppDriver.storedSettings());
	}
}
