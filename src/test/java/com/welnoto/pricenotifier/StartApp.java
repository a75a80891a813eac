package com.welnoto.pricenotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import webstore.StoreServer;

/**
 * The start: does the host's part. It starts the store stand-in and points the app at it, installs
 * the app's database from -Dstart.db (kept between starts, as a device keeps it), starts
 * MainActivity and the service that it started, prints the rows on screen and the alarm that is
 * set, and saves the database back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StoreServer store = new StoreServer(StoreServer.CATALOGUE);
		Arrays.fill(AmznDataList.DOMAINS, "http://127.0.0.1");
		Application app = RuntimeEnvironment.getApplication();
		File saved = new File(System.getProperty("start.db", "target/start.db"));
		File dbfile = app.getDatabasePath(new AmznDbHelper(app).getDatabaseName());
		if (saved.exists()) {
			dbfile.getParentFile().mkdirs();
			Files.copy(saved.toPath(), dbfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null)
			Robolectric.buildService(AmznService.class, service).create().startCommand(0, 1);

		int rows = AppDriver.list(activity).getAdapter().getCount();
		System.out.println("Rows on screen: " + rows);
		for (int i = 0; i < rows; i++) {
			View row = AppDriver.row(activity, i);
			System.out.println(String.format("  %s | price %s | high %s | low %s | trigger %s | updated %s",
					AppDriver.text(row, R.id.itemname), AppDriver.text(row, R.id.price),
					AppDriver.text(row, R.id.high), AppDriver.text(row, R.id.low),
					AppDriver.text(row, R.id.trigger), AppDriver.text(row, R.id.lastupdate)));
		}
		ScheduledAlarm alarm = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		System.out.println(alarm == null ? "No alarm set"
				: "Alarm set: update in " + (alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime()) / 1000 + " s");
		AmznDataList.INSTANCE.requestStopUpdating();
		saved.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(dbfile.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("Database saved to " + saved.getPath());
		store.stop();
	}
}
