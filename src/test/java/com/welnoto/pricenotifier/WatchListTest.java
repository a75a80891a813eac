package com.welnoto.pricenotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
	@Rule
	public StoreRule store = new StoreRule();

	static void tick(MainActivity activity, int position, boolean ticked) {
		((CheckBox)AppDriver.row(activity, position).findViewById(R.id.selectbox)).setChecked(ticked);
	}

	@Test
	public void saveFromSearch() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.search(activity, "kettle");
		tick(activity, 0, true);
		((EditText)AppDriver.row(activity, 0).findViewById(R.id.triggerinput)).setText("20");
		tick(activity, 1, true);
		AppDriver.clickBottom(activity, 1);
		assertEquals("B00KETTLE1 24.99 24.99 24.99 20.0;B00KETTLE2 1299.0 1299.0 1299.0 -0.1;", AppDriver.storedItems());
		assertEquals(2, AmznDataList.INSTANCE.size());
		assertEquals("Electric kettle 1.7 l", AppDriver.text(AppDriver.row(activity, 0), R.id.itemname));
		assertTrue(new File(ItemContent.IMAGE_DIR, "B00KETTLE1.jpg").length() > 0);

		// A saved item comes back ticked; unticking it deletes it.
		AppDriver.search(activity, "kettle");
		tick(activity, 1, false);
		AppDriver.clickBottom(activity, 1);
		assertEquals("B00KETTLE1 24.99 24.99 24.99 20.0;", AppDriver.storedItems());
		assertEquals(1, AppDriver.list(activity).getAdapter().getCount());

		AppDriver.search(activity, "teapot");
		tick(activity, 0, true);
		AppDriver.clickBottom(activity, 2);
		assertEquals("B00KETTLE1 24.99 24.99 24.99 20.0;", AppDriver.storedItems());
		assertEquals(1, AppDriver.list(activity).getAdapter().getCount());
	}

	/** Saves two kettles, then lowers the first one's price in the catalogue. */
	private MainActivity startWithChangedPrice() throws Exception {
		MainActivity activity = AppDriver.start();
		AppDriver.search(activity, "kettle");
		tick(activity, 0, true);
		tick(activity, 1, true);
		AppDriver.clickBottom(activity, 1);
		store.changePrice("$24.99", "$19.99");
		store.changePrice("$1,299.00", "$1,350.00");
		return activity;
	}

	private static void waitForUpdate(final int position) throws Exception {
		AppDriver.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ItemContent item = AmznDataList.INSTANCE.get(position);
				return item.getLastUpdate().length() > 0 && item.getPriceState() != 0 && !item.isUpdating();
			}
		});
	}

	static int statusIcon(View row) {
		return shadowOf(((ImageView)row.findViewById(R.id.pricestatus)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void updateAllFromMenuBar() throws Exception {
		MainActivity activity = startWithChangedPrice();
		AppDriver.pressMenu(activity);
		AppDriver.clickBottom(activity, 0);
		waitForUpdate(0);
		waitForUpdate(1);
		assertEquals("B00KETTLE1 19.99 24.99 19.99 -0.1;B00KETTLE2 1350.0 1350.0 1299.0 -0.1;", AppDriver.storedItems());
		View row = AppDriver.row(activity, 0);
		assertEquals("19.99", AppDriver.text(row, R.id.price));
		assertEquals("24.99", AppDriver.text(row, R.id.high));
		assertEquals(R.drawable.pricedownarrow, statusIcon(row));
		assertEquals(R.drawable.priceuparrow, statusIcon(AppDriver.row(activity, 1)));
		assertEquals(AmznDataList.INSTANCE.get(0).getLastUpdate(), AppDriver.text(row, R.id.lastupdate));
	}

	@Test
	public void contextMenuUpdatesOneItem() throws Exception {
		MainActivity activity = startWithChangedPrice();
		activity.onContextItemSelected(AppDriver.menuItem(R.id.viewlist_update, 1));
		waitForUpdate(1);
		assertEquals("B00KETTLE1 24.99 24.99 24.99 -0.1;B00KETTLE2 1350.0 1350.0 1299.0 -0.1;", AppDriver.storedItems());
		assertEquals(R.drawable.priceuparrow, statusIcon(AppDriver.row(activity, 1)));
	}

	/** Threads running the update worker, or waiting to. */
	private static int workers() {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(AmznDataList.class.getName()) && frame.getMethodName().equals("run"))
					count++;
		return count;
	}

	@Test
	public void reloadStopAndQueueWhileAPriceDownloads() throws Exception {
		startWithChangedPrice();
		final AmznDataList list = AmznDataList.INSTANCE;
		ServerSocket slowStore = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		AmznDataList.DOMAINS[list.getRegion()] = "http://127.0.0.1:" + slowStore.getLocalPort();
		list.addToUpdateQueue(list.get(0), true);
		Socket download = slowStore.accept();
		AmznDataList.DOMAINS[list.getRegion()] = "http://127.0.0.1";
		// Meanwhile the screens reload the list, ask the worker to stop and queue another item.
		Future<?> calls = Executors.newSingleThreadExecutor().submit(new Runnable() {
			public void run() {
				list.initListFromDb();
				list.requestStopUpdating();
				list.addToUpdateQueue(list.get(1), true);
			}
		});
		try {
			calls.get(5, TimeUnit.SECONDS);
		} finally {
			download.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<b class=\"priceLarge\">$9.99</b>\n".getBytes("UTF-8"));
			download.close();
			slowStore.close();
		}
		AppDriver.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.storedItems().contains("B00KETTLE2 1350.0") && workers() == 1;
			}
		});
		assertEquals("B00KETTLE1 9.99 24.99 9.99 -0.1;B00KETTLE2 1350.0 1350.0 1299.0 -0.1;", AppDriver.storedItems());
	}
}
