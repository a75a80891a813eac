package com.welnoto.pricenotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would, against the store stand-in on this machine. */
final class AppDriver {

	static MainActivity start() {
		Arrays.fill(AmznDataList.DOMAINS, "http://127.0.0.1");
		AmznDataList.INSTANCE.setRegion(AmznDataList.REGION_US);
		AmznDataList.INSTANCE.setSQLDB(RuntimeEnvironment.getApplication());
		AmznDataList.INSTANCE.initListFromDb();
		return Robolectric.setupActivity(MainActivity.class);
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
}
