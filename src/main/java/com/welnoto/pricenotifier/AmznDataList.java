package com.welnoto.pricenotifier;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.welnoto.webSpider.WebSpiderReg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Single shared list of items for the current region. It is also the Runnable for the worker
 * thread that drains updatequeue, and holds the monitor on this only while it waits for items.
 */
public class AmznDataList extends ArrayList<ItemContent> implements Runnable{
	private static final long serialVersionUID = 1L;
	public static final AmznDataList INSTANCE = new AmznDataList();
	public static final int REGION_US = 0;//Continental United States
	public static final int REGION_CA = 2;//Canada
	public static final int REGION_UK = 3;//Great Britain


	public static final int REGION_CN = 4;//China
	public static final int REGION_FR = 5;//France
	
	/**
	 * REGIONS, REGIONS_NAME, DOMAINS, MONEYSYMBOL, AFFILIATE, DATEFORMAT and CHARSET are parallel
	 * arrays of six entries, all indexed by CurrentRegion.
	 */
	public static final String[] REGIONS = {"US", "", "CA", "UK", "CN", "FR"};//Region is between 0 to REGIONS.length
	public static final String[] REGIONS_NAME = {"United States", 
		"Mexico", "Canada", 
		"United Kingdom", "\u4e2d\u56fd", "France"};
	public static final String[] DOMAINS = {"https://www.amazon.com", "https://www.amazon.com.mx/", 
		"https://www.amazon.ca", "https://www.amazon.co.uk", "https://www.amazon.cn", "https://www.amazon.fr"};
	public static final String[] MONEYSYMBOL = {"$", "$", "$", "$", "$", "$"};
	public static final String[] AFFILIATE = {"AFFILIATE_TAG_US", "AFFILIATE_TAG_MX", "AFFILIATE_TAG_CA", "AFFILIATE_TAG_UK", "AFFILIATE_TAG_CN", "AFFILIATE_TAG_FR"};
	public static final String[] DATEFORMAT = {"hh:mm:ssa MMMM dd", 
		"hh:mm:ssa MMMM dd", "hh:mm:ssa MMMM dd",
		"hh:mm:ssa MMMM dd", "hh:mm:ssa MMMM dd", "hh:mm:ssa MMMM dd"};
	public static final String[] CHARSET = {"UTF-8", "UTF-8", "UTF-8", "UTF-8", "UTF-8", "UTF-8"};
	
	/**
	 * Static and shared by every caller; set by setRegion and by initListFromDb from the stored
	 * setting.
	 */
	private static int CurrentRegion = REGION_US;
	
	public static final String ADITEM = "ADITEMINTHELIST";
	
	/*
	 * Parsing sections
	 */
	private static final String urlpriceformat = "%s/gp/product/du/map-popover-update.html?a=%s";
	private static final String priceregex = "<b class=\"priceLarge\">([^<]*)";
	private static final String priceendregex = "plusShippingText";
	private static final String productlinkformat = "%s/gp/product/%s?tag=%s";
	
	private int imagesize = 80;
	private boolean isinitialized = false;
	private AmznDbHelper dbhelper;
	private volatile SQLiteDatabase sqldb = null;
	private Handler msghandler;
	private AmznService amznservice = null;
	private volatile boolean isThreadAlive = false;
	private volatile Thread threadhandle = null;
	/** Held by a worker for its whole run, so a new worker starts only after the old one ended. */
	private final Object workerlock = new Object();
	private final Queue<ItemContent> updatequeue = new LinkedList<ItemContent>();
	
	private AmznDataList(){
		super();
	}
	
	public static String getItemLink(ItemContent content){
		// Yields DOMAINS[r] + "/gp/product/" + ASIN + "?tag=" + AFFILIATE[r].
		return String.format(productlinkformat, DOMAINS[CurrentRegion], content.getASIN(), AFFILIATE[CurrentRegion]);
	}
	
	/**
	 * Removes only the first match. The loop breaks right after remove(i), so shifted indexes are
	 * never visited.
	 */
	public boolean deleteItemByASIN(String asin){
		boolean deleted = false;
		for(int i = 0; i < size(); i++)
			if(get(i).getASIN().equals(asin))
			{ 
				remove(i);
				deleted = true;
				break;
			}
		return deleted;
	}
	
	/**
	 * Returns null when no item has this ASIN.
	 */
	public ItemContent findItemByASIN(String asin){
		ItemContent content = null;
		for(ItemContent itemc : this){
			if(itemc.getASIN().equals(asin)){ content = itemc; break; }
		}
		return content;
	}
	
	/**
	 * Keeps only digits and dots; from region index REGION_FR on, a ',' becomes a decimal point.
	 * @param os
	 * @return
	 */
	public static String cleanPrice(String os){
		// For REGION_FR, "12,50 EUR" becomes "12.50"; for REGION_US, "$1,299.99" becomes
		// "1299.99".
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < os.length(); i++){
			if(Character.isDigit(os.charAt(i)) || os.charAt(i) == '.')
				sb.append(os.charAt(i));
			else if(os.charAt(i) == ',' && CurrentRegion >= REGION_FR)
				sb.append('.');
		}
				
		return sb.toString();
	}
	
	/**
	 * Returns false on an empty result or on any exception. On success, current, low and high all
	 * take the fetched price.
	 */
	public static boolean updateOneItemPrice(ItemContent itemc){
		try {
			WebSpiderReg wsr = new WebSpiderReg(String.format(urlpriceformat, 
					DOMAINS[INSTANCE.getRegion()], itemc.getASIN()),
					priceregex, priceendregex);
			wsr.downloadandparse();
			String result = wsr.getResult();
			if(result.length() > 0){
				float newprice = Float.parseFloat(cleanPrice(result));
				itemc.setCurrPrice(newprice);
				itemc.setLow(newprice);
				itemc.setHigh(newprice);
			}
			else return false;
		}
		catch(Exception ex){ ex.printStackTrace(); return false; }
		return true;
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void updateQueuePrice(){
		// A worker that a newer one has replaced stops before taking another item.
		while(isThreadAlive && threadhandle == Thread.currentThread()){
			if(updatequeue.isEmpty()){
				// The database is closed while idle and reopened after a wakeup, so it is not held
				// open between batches.
				sqldb.close();
				if(!isThreadAlive)
					break;
				try{
					if(amznservice != null){ 
						amznservice.postMsg();
						amznservice.callRunnable();
					}
					// The loop re-checks its condition, so a spurious wakeup does not proceed on
					// an empty queue. The monitor is held only here, not while a price downloads.
					synchronized(this){
						while(updatequeue.isEmpty() && isThreadAlive)
							wait();
					}
				} catch (Exception e) { e.printStackTrace(); }
				if(!isThreadAlive)
					break;
				sqldb = dbhelper.getWritableDatabase();
			}

			ItemContent item;
			// The queue is non-empty here because only this thread removes from it.
			synchronized(updatequeue){ 
				item = updatequeue.remove(); 
			}
			// An item already flagged as updating is dropped, not requeued.
			if(item != null && !item.isUpdating()){
				item.setPriceState(ItemContent.PRICE_NOCHANGE);
				item.setIsTrigger(false);
				item.setUpdating(true);
				if(msghandler != null)
					msghandler.sendEmptyMessage(MainActivity.LIST_UPDATING);
				try {
					WebSpiderReg wsr = new WebSpiderReg(String.format(urlpriceformat, 
							DOMAINS[CurrentRegion], item.getASIN()), priceregex, priceendregex);
					wsr.downloadandparse();
					String result = wsr.getResult();
					// The timestamp is saved even when no price is found.
					SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT[CurrentRegion]);
					item.setLastUpdate(sdf.format(Calendar.getInstance().getTime()));
					ContentValues content = new ContentValues();
					content.put(AmznDbHelper.ITEMS_LASTUPDATE_COL, item.getLastUpdate());
					if(result.length() > 0){
						float newprice = Float.parseFloat(cleanPrice(result));
						float difference = newprice - item.getCurrPrice();
						// Changes within MIN_DIFFERENCE count as float noise and mean "unchanged".
						if(Math.abs(difference) > ItemContent.MIN_DIFFERENCE){
							content.put(AmznDbHelper.ITEMS_CURRPRICE_COL, newprice);
							// High and low columns are written only when the setter does not
							// return NOCHANGE.
							if(item.setHigh(newprice) != ItemContent.NOCHANGE)
								content.put(AmznDbHelper.ITEMS_HIGH_COL, newprice);
							if(item.setLow(newprice) != ItemContent.NOCHANGE)
								content.put(AmznDbHelper.ITEMS_LOW_COL, newprice);

							// Called before setCurrPrice, so the item still holds the old price
							// here.
							if(amznservice != null)
								amznservice.priceComparator(newprice, item);
						
							if(difference < -ItemContent.MIN_DIFFERENCE)
								item.setPriceState(ItemContent.PRICE_IS_LOWER);
							else if(difference > ItemContent.MIN_DIFFERENCE)
								item.setPriceState(ItemContent.PRICE_IS_HIGHER);
							item.setCurrPrice(newprice);
						}
						else{
							// Flags the trigger when the price is at or below it. With trigger
							// 20.00 and price 19.99, trd is -0.01, so the flag is set.
							float trd = newprice - item.getTrigger();
							if(trd < -ItemContent.MIN_DIFFERENCE || Math.abs(trd) < ItemContent.MIN_DIFFERENCE)
								item.setIsTrigger(true);
						}
					}
					else{
						// NULL_PRICE marks "no price found" and is stored as well.
						item.setCurrPrice(ItemContent.NULL_PRICE);
						content.put(AmznDbHelper.ITEMS_CURRPRICE_COL, item.getCurrPrice());
					}
					// The row is matched by ASIN plus the current region, not the item's own
					// region.
					sqldb.update(AmznDbHelper.ITEMS_TABLE, content, AmznDbHelper.ITEMS_WHERE_KEY, 
							AmznDbHelper.getPrimaryKeyFromItem(item));
				} catch (Exception e) { e.printStackTrace(); }
				// Runs even after an exception, so the item is never left marked as updating.
				item.setUpdating(false);
				if(msghandler != null)
					msghandler.sendEmptyMessage(MainActivity.LIST_UPDATING);
			}
		}
	}
	
	/**
	 * Reads the region setting first, then replaces the list with that region's items.
	 * isinitialized stays false if anything throws.
	 */
	@SuppressLint("NewApi") public void initListFromDb(){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		try{
			Cursor set_c = db.query(false, AmznDbHelper.SETTING_TABLE, new String[]{"*"}, 
					AmznDbHelper.SETTING_KEY_COL + "=?", new String[]{AmznDbHelper.REGION_CODE}, null, null, null, null, null);
			if(set_c.moveToNext())
				CurrentRegion = set_c.getInt(1);
			set_c.close();
			clear();
			Cursor c = db.query(false, AmznDbHelper.ITEMS_TABLE, new String[]{"*"}, 
					AmznDbHelper.ITEMS_REGION_COL + "=?", new String[]{REGIONS[CurrentRegion]}, 
					null, null, null, null, null);
			while(c.moveToNext())
			{
				add(ItemContent.getItemFromCursor(c));
			}
			c.close();
			isinitialized = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The worker's open database is the same object; it closes that one itself.
			if(db != sqldb) db.close();
		}
		
	}
	
	public boolean isInitialized(){
		return isinitialized;
	}
	
	public void setRegion(int newr){
		CurrentRegion = newr;
	}
	
	public int getRegion(){
		return CurrentRegion;
	}
	
	public void setImageSize(int size){
		imagesize = size;
	}
	
	public int getImageSize(){
		return imagesize;
	}
	

	public boolean isNeedDbContext(){
		return dbhelper == null;
	}
	
	/**
	 * With a null ctx, the service is used as the Context. If there is no service either, dbhelper
	 * is null and isNeedDbContext returns true.
	 */
	public void setSQLDB(Context ctx){
		if(ctx == null){
			if(amznservice == null)
				dbhelper = null;
			else dbhelper = new AmznDbHelper(amznservice);}
		else dbhelper = new AmznDbHelper(ctx);
	}

	public void setMsgHandler(Handler handle){
		msghandler = handle;
	}
	
	public void setServiceHanlder(AmznService as){
		amznservice = as;
	}
	
	/**
	 * Starts the worker if none is running. Passing notifyThread false lets a caller queue a batch
	 * and notify once, as updateAllItems does.
	 */
	public synchronized void addToUpdateQueue(ItemContent item, boolean notifyThread){
		synchronized(updatequeue){
			updatequeue.add(item);
		}
		if(!isThreadAlive){
			isThreadAlive = true;
			threadhandle = new Thread(this);
			threadhandle.start();
		}else if(notifyThread)
			notifyAll();	
	}
	
	public synchronized void updateAllItems(){
		for(ItemContent item : this)
			addToUpdateQueue(item, false);
		notifyAll();
	}

	
	/**
	 * The worker exits after its current item; run then closes the database.
	 */
	public synchronized void requestStopUpdating(){
		isThreadAlive = false;
		notifyAll();
	}

	@Override
	public void run() {
		synchronized(workerlock){
			// Opened before the loop, because updateQueuePrice assumes sqldb is open.
			sqldb = dbhelper.getWritableDatabase();
			updateQueuePrice();
			synchronized(this){
				// A worker replaced after a stop request leaves the database and the flag to the
				// new one.
				if(threadhandle != Thread.currentThread()) return;
				if(sqldb.isOpen()) sqldb.close();
				sqldb = null;
				// Cleared so the next addToUpdateQueue starts a new thread.
				isThreadAlive = false;
			}
		}
	}


	
}
