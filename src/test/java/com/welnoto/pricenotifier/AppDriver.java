package com.welnoto.pricenotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would, against the store stand-in on this machine. */
final class AppDriver {

	static ActivityController<MainActivity> launch() {
		Arrays.fill(AmznDataList.DOMAINS, "http://127.0.0.1");
		AmznDataList.INSTANCE.setSQLDB(RuntimeEnvironment.getApplication());
		AmznDataList.INSTANCE.initListFromDb();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static MainActivity start() {
		return launch().get();
	}

	/** Runs the main looper until done holds; the app's threads report through it. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the search progress dialog to close. */
	static void waitForSearch() throws Exception {
		final Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	static void search(MainActivity activity, String keyword) throws Exception {
		((TextView)activity.findViewById(R.id.searchedittext)).setText(keyword);
		activity.findViewById(R.id.searchbutton).performClick();
		waitForSearch();
	}

	/** The bottom bar's buttons: search mode Get more, Done, Cancel; edit mode Done, Cancel. */
	static void clickBottom(MainActivity activity, int index) {
		((ViewGroup)activity.findViewById(R.id.mainbottombar)).getChildAt(index).performClick();
	}

	/** The menu key; the device here has one, so the menu button stays hidden. */
	static void pressMenu(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** Opens Settings from the menu bar. */
	static SettingsActivity openSettings(MainActivity activity) {
		pressMenu(activity);
		clickBottom(activity, 2);
		Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Goes back from Settings, which hands the settings to MainActivity. */
	static void closeSettings(MainActivity activity, SettingsActivity settings) {
		settings.onBackPressed();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	/** The item of the list's context menu that the user picks on the row at position. */
	static RoboMenuItem menuItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	static ListView list(MainActivity activity) {
		return (ListView)activity.findViewById(R.id.mainListView);
	}

	static View row(MainActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	static ContentValues itemValues(String asin, String name, String region, float price) {
		return new AmznDbHelper(RuntimeEnvironment.getApplication()).generateContent(
				new Object[]{asin, name, region, price, price + 1.5f, price - 1.5f, 15f, 4f, "now"});
	}

	/** The Items table, a row each: ASIN, price, high, low, trigger. */
	static String storedItems() {
		SQLiteDatabase db = new AmznDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select ASIN, CURRENTPRICE, HIGHPRICE, LOWPRICE, TRIGGER from Items order by ASIN", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getFloat(1)).append(' ').append(c.getFloat(2))
					.append(' ').append(c.getFloat(3)).append(' ').append(c.getFloat(4)).append(';');
		c.close();
		db.close();
		return sb.toString();
	}

	/** The SETTING table, as NAME=value pairs in name order. */
	static String storedSettings() {
		SQLiteDatabase db = new AmznDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select SETKEY, SETVALUE from SETTING order by SETKEY", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append('=').append(c.getString(1)).append(' ');
		c.close();
		db.close();
		return sb.toString();
	}
}
