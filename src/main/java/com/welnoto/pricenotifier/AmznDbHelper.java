/*
 * Creates and upgrades a local SQLite database with an Items table of tracked products and a
 * SETTING table of key/value strings. It also builds ContentValues rows from an ItemContent or an
 * Object array. Item rows are matched by ASIN plus a region code. The region code is always read
 * at call time from the shared AmznDataList's current region. onCreate seeds default settings, and
 * onUpgrade adds the REGION_CODE setting when stepping from version 1 to 2.
 */
package com.welnoto.pricenotifier;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.Map;

public class AmznDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "amaznpricent.db";
	public static final String ITEMS_TABLE = "Items";
	public static final String ITEMS_ASIN_COL = "ASIN";
	public static final String ITEMS_NAME_COL = "Name";
	public static final String ITEMS_REGION_COL = "Region";
	public static final String ITEMS_CURRPRICE_COL = "CURRENTPRICE";
	public static final String ITEMS_HIGH_COL = "HIGHPRICE";
	public static final String ITEMS_LOW_COL = "LOWPRICE";
	public static final String ITEMS_TRIGGER_COL = "TRIGGER";
	public static final String ITEMS_RATING_COL = "ReviewStars";
	public static final String ITEMS_LASTUPDATE_COL = "LASTUPDATE";
	/**
	 * Takes two selection arguments in this order, ASIN then region code, which is the order
	 * getPrimaryKeyFromItem returns them.
	 */
	public static final String ITEMS_WHERE_KEY = ITEMS_ASIN_COL+"=? and "+ITEMS_REGION_COL+"=?";

	private Context context;
	/**
	 * Prices and rating are real columns, and ASIN alone is the declared primary key.
	 */
	public static final String CreateItemsTable = ("create table " +
	ITEMS_TABLE + "(" +
			ITEMS_ASIN_COL + " text primary key, " + 
			ITEMS_NAME_COL + " text, " + 
			ITEMS_REGION_COL + " text, " + 
			ITEMS_CURRPRICE_COL + " real, " + 
			ITEMS_HIGH_COL + " real, " + 
			ITEMS_LOW_COL + " real, " + 
			ITEMS_TRIGGER_COL + " real, " + 
			ITEMS_RATING_COL + " real, " + 
			ITEMS_LASTUPDATE_COL + " text);");
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on an
	 * existing database; case 2 there handles the step from 1 to 2.
	 */
	private static final int db_version = 2;
	
	public static final String SETTING_TABLE = "SETTING";
	public static final String SETTING_KEY_COL = "SETKEY";
	public static final String SETTING_VALUE_COL = "SETVALUE";
	public static final String RUNSERVICE_SETVAL = "RUNSERVICE";
	/**
	 * The default 600 minutes is 10 hours.
	 */
	public static final String POSTDELAY_SETVAL = "POSTDELAY";//minutes
	public static final String EMAILADDRESS_SETVAL = "EMAILADDRESS";
	public static final String EMAILENABLE_SETVAL = "EMAILENABLE";
	public static final String PRICEDROP_SETVAL = "PRICEDROPENABLE";
	public static final String PRICEDROPPERCENT_SETVAL = "PRICEDROPPERCENT";
	public static final String SERVICEWIFIONLY_SETVAL = "WIFIONLY";
	public static final String PUSHMESSAGE_SETVAL = "PUSHMESSAGE";
	public static final String REGION_CODE = "REGION_CODE";
	
	private static final String CreateSettingTable = ("create table " + 
	SETTING_TABLE + "(" + 
			SETTING_KEY_COL + " text primary key, " + 
			SETTING_VALUE_COL + " text);");
	
	

	public AmznDbHelper(Context ctx){
		super(ctx, DB_NAME, null, db_version);
		context = ctx;
	}
	
	/**
	 * The region is read from the current region, not from the item; for example, with current
	 * region 3 this returns {asin, "UK"}.
	 */
	public static String[] getPrimaryKeyFromItem(ItemContent item){
		return new String[]{item.getASIN(), 
				AmznDataList.REGIONS[AmznDataList.INSTANCE.getRegion()]};
	}
	
	
	/**
	 * The array must hold nine values in column order: String ASIN, name and region, then Float
	 * current, high, low, trigger and rating, then a String last update. A wrong type throws
	 * ClassCastException, and fewer elements throw ArrayIndexOutOfBoundsException.
	 */
	public ContentValues generateContent(Object[] values){

		ContentValues row = new ContentValues();
		row.put(ITEMS_ASIN_COL, (String)values[0]);
		row.put(ITEMS_NAME_COL, (String)values[1]);
		row.put(ITEMS_REGION_COL, (String)values[2]);
		row.put(ITEMS_CURRPRICE_COL, (Float)values[3]);
		row.put(ITEMS_HIGH_COL, (Float)values[4]);
		row.put(ITEMS_LOW_COL, (Float)values[5]);
		row.put(ITEMS_TRIGGER_COL, (Float)values[6]);
		row.put(ITEMS_RATING_COL, (Float)values[7]);
		row.put(ITEMS_LASTUPDATE_COL, (String)values[8]);
	    return row;
	}
	

	public ContentValues getContentFromItem(ItemContent item){
		ContentValues row = new ContentValues();
		row.put(ITEMS_ASIN_COL, item.getASIN());
		row.put(ITEMS_NAME_COL, item.getName());
		// As in getPrimaryKeyFromItem, the region column comes from the list's current region.
		row.put(ITEMS_REGION_COL, AmznDataList.REGIONS[AmznDataList.INSTANCE.getRegion()]);
		row.put(ITEMS_CURRPRICE_COL, item.getCurrPrice());
		row.put(ITEMS_HIGH_COL, item.getHigh());
		row.put(ITEMS_LOW_COL, item.getLow());
		row.put(ITEMS_TRIGGER_COL, item.getTrigger());
		row.put(ITEMS_RATING_COL, item.getRating());
		row.put(ITEMS_LASTUPDATE_COL, item.getLastUpdate());
	    return row;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CreateItemsTable);
		db.execSQL(CreateSettingTable);
		// The ContentValues serves only as a key/value map; the loop below turns each entry into
		// its own SETTING row.
		ContentValues setting = new ContentValues();
		setting.put(RUNSERVICE_SETVAL, "true");
		setting.put(POSTDELAY_SETVAL, "600");//10 hours;
		setting.put(EMAILADDRESS_SETVAL, "");
		setting.put(EMAILENABLE_SETVAL, "false");
		setting.put(PRICEDROP_SETVAL, "false");
		setting.put(PRICEDROPPERCENT_SETVAL, "5");
		setting.put(SERVICEWIFIONLY_SETVAL, "true");//set default wifi only
		setting.put(PUSHMESSAGE_SETVAL, "true");//set default true
		// "0" is the index of REGION_US; initListFromDb reads it back with getInt(1).
		setting.put(REGION_CODE, "0");//US
		for (Map.Entry<String, Object> entry : setting.valueSet()) {
			ContentValues row = new ContentValues();
			row.put(SETTING_KEY_COL, entry.getKey());
			// Every default above is put as a String, so this cast holds.
			row.put(SETTING_VALUE_COL, (String)entry.getValue());
			db.insert(SETTING_TABLE, null, row);
		}
	}
	
	/**
	 * Only updates keys that already exist, since an unknown key matches no row and nothing is
	 * inserted. A null value in the Bundle would throw NullPointerException at toString.
	 */
	public void updateSetting(SQLiteDatabase db, Bundle setting){
		for(String key : setting.keySet())
		{
			ContentValues row = new ContentValues();
			row.put(SETTING_VALUE_COL, setting.get(key).toString());
			db.update(SETTING_TABLE, row, SETTING_KEY_COL + "=?", new String[]{key});
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each version step in turn; for example, going from 1 to 2 runs case 2 once, and
		// steps with no case fall to default.
		for(int i = oldVersion + 1; i <= newVersion; i++)
		{
			switch(i)
			{
			case 2://if old version is 1
				try{
					ContentValues row = new ContentValues();
					row.put(SETTING_KEY_COL, REGION_CODE);
					row.put(SETTING_VALUE_COL, "0");//first region
					db.insert(SETTING_TABLE, null, row);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
