/*
 * Runs AmznService the way the host would. handOn takes the intent the app last started the
 * service with and delivers it to one ServiceController, which is built on first use and then
 * reused. fireAlarm fires the scheduled AlarmManager alarm, lets AlarmService.onReceive start a
 * RUNUPDATE, and delivers that start too. The tests check the scheduled alarm, emails,
 * notifications, the priceComparator thresholds, and how settings reach the service and stop it.
 */
package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	@Rule
	public StoreRule store = new StoreRule();
	private ServiceController<AmznService> service;
	private final Application app = RuntimeEnvironment.getApplication();

	private void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// WIFIONLY defaults to true, so this connection state decides whether an update runs.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Stores the settings as name, value pairs and, when given, one watched item. */
	private void save(boolean withItem, String... settings) {
		SQLiteDatabase db = new AmznDbHelper(app).getWritableDatabase();
		for (int i = 0; i < settings.length; i += 2)
			db.execSQL("update SETTING set SETVALUE=? where SETKEY=?", new String[]{settings[i + 1], settings[i]});
		if (withItem)
			db.insert("Items", null, AppDriver.itemValues("B00KETTLE1", "Electric kettle 1.7 l", "US", 24.99f));
		db.close();
	}

	/** The host's part: hands the service the intent that the app last started it with. */
	private void handOn() {
		Intent intent = shadowOf(app).getNextStartedService();
		// One controller for the whole test, so later intents reach the same service instance, and
		// destroy later stops that same instance.
		if (service == null)
			service = Robolectric.buildService(AmznService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
	}

	private long alarmInSeconds() {
		// Seconds until the next alarm, with integer division dropping any fraction.
		return (alarms().peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
	}

	private void fireAlarm() {
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		handOn();
	}

	@Test
	public void alarmUpdatesNotifiesAndEmails() throws Exception {
		// The kettle's served price falls from 24.99 to 14.99: below the trigger of 15 and a drop
		// of about 40%, well over the default 5%.
		store.changePrice("$24.99", "$14.99");
		save(true, "EMAILENABLE", "true", "EMAILADDRESS", "bob@example.com", "PRICEDROPENABLE", "true");
		setWifi(true);
		AppDriver.start();
		handOn();
		// The first start schedules the alarm 600 seconds ahead, from the default POSTDELAY.
		assertEquals(600, alarmInSeconds());
		fireAlarm();
		AppDriver.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Update, email and rearming run off the main thread, so the test waits for both
				// one posted email and one alarm.
				return store.server.emails.size() == 1 && alarms().getScheduledAlarms().size() == 1;
			}
		});
		Map<String, String> email = store.server.emails.get(0);
		assertEquals("bob@example.com", email.get("emailAddress"));
		assertEquals("UTF-8", email.get("emailcharset"));
		String line = "Electric kettle 1.7 l: new price 14.99, old price 24.99, trigger 15.0, "
				+ "http://127.0.0.1/gp/product/B00KETTLE1?tag=AFFILIATE_TAG_US";
		// The triggered section comes first and the price-drop section follows, each listing the
		// same kettle line.
		assertTrue(email.get("emailBody").startsWith(app.getString(R.string.triggerednotify) + "\r\n\r\n" + line));
		assertTrue(email.get("emailBody").contains(app.getString(R.string.pricedropnotify) + "\r\n\r\n" + line));
		// Two alerts: one for the trigger and one for the drop.
		assertEquals("2 price alerts|1 items reached the trigger price", latestNotification());
		assertEquals(600, alarmInSeconds());
	}

	@Test
	public void alarmIsRearmedWhenNothingIsUpdated() {
		save(true);
		setWifi(false);
		AppDriver.start();
		handOn();
		fireAlarm();
		assertEquals(1, alarms().getScheduledAlarms().size());
		// Wi-Fi is off, so no update ran and the stored "now" remains, yet the alarm is set again.
		assertEquals("now", AmznDataList.INSTANCE.get(0).getLastUpdate());
		// An empty watch list: nothing to update, but the alarm goes on.
		AmznDataList.INSTANCE.clear();
		setWifi(true);
		fireAlarm();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private String latestNotification() {
		// Notification id 0 holds the latest summary.
		Notification n = notifications().getNotification(0);
		return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void priceComparatorThresholds() {
		// Raises the drop threshold to 15%.
		save(false, "PRICEDROPENABLE", "true", "PRICEDROPPERCENT", "15");
		AmznService amzn = Robolectric.buildService(AmznService.class).create().get();
		ItemContent item = new ItemContent("B00KETTLE1");
		item.setCurrPrice(50f);
		item.setTrigger(40f);
		// A 14 % drop and a price over the trigger: nothing.
		amzn.priceComparator(43f, item);
		amzn.postMsg();
		// A pass with nothing counted posts no notification.
		assertEquals(0, notifications().size());
		// 15 %: a drop.
		amzn.priceComparator(42.5f, item);
		amzn.postMsg();
		assertEquals("1 price alerts|0 items reached the trigger price", latestNotification());
		// At the trigger: a drop and a trigger; no drop message when the price rises onto it.
		amzn.priceComparator(40f, item);
		item.setCurrPrice(39f);
		amzn.priceComparator(40f, item);
		amzn.postMsg();
		// Counts start again after each postMsg. From 50 to 40 is a 20% drop that also hits the
		// trigger; from 39 to 40 only hits the trigger. That gives three alerts, two of them
		// triggers.
		assertEquals("3 price alerts|2 items reached the trigger price", latestNotification());
		assertTrue(item.isTriggered());
	}

	@Test
	public void settingsReachTheService() {
		MainActivity activity = AppDriver.start();
		handOn();
		SettingsActivity settings = AppDriver.openSettings(activity);
		((EditText)settings.findViewById(R.id.intervalMin)).setText("1");
		((EditText)settings.findViewById(R.id.intervalHour)).setText("0");
		AppDriver.closeSettings(activity, settings);
		// Delivers the SETTINGUPDATE from closing Settings; one minute and zero hours reschedule
		// the alarm to 60 seconds.
		handOn();
		assertEquals(60, alarmInSeconds());

		settings = AppDriver.openSettings(activity);
		((ToggleButton)settings.findViewById(R.id.serviceRunEnable)).setChecked(false);
		AppDriver.closeSettings(activity, settings);
		// Turning the service off makes the activity stop it rather than start it.
		assertEquals(AmznService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, alarms().getScheduledAlarms().size());
		// The service's teardown cancels the PendingIntent as well, so a FLAG_NO_CREATE lookup
		// finds nothing.
		assertNull(PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmService.class), PendingIntent.FLAG_NO_CREATE));
	}
}
