/*
 * Holds one tracked item: its ASIN, name, current, high, low and trigger prices, rating,
 * last-update text, UI flags and a lazily loaded image. Prices use NULL_PRICE to mean no price and
 * treat any value above ZERO_PRICE as valid, which convertPriceToString and the high/low setters
 * rely on. getItemFromCursor builds an item from a database row and marks it as existing and
 * selected.
 */
package com.welnoto.pricenotifier;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ItemContent {
	public static final String NOT_VALID_PRICE = "-.--";
	/**
	 * Because the checks use > ZERO_PRICE, a price of exactly 0 still counts as valid, while
	 * NULL_PRICE does not.
	 */
	public static final float NULL_PRICE = -0.1f;
	public static final float ZERO_PRICE = -0.00001f;
	public static final float MIN_DIFFERENCE = 0.00001f;
	
	/**
	 * These are the return codes of setHigh and setLow; the HIGH and LOW codes share values, so a
	 * result does not tell which bound changed.
	 */
	public static final int NOCHANGE = -1;
	public static final int HIGHCHANGED = 1;
	public static final int LOWCHANGED = 1;
	public static final int HIGHINIT = 0;
	public static final int LOWINIT = 0;
	
	public static final int PRICE_IS_LOWER = -1;
	public static final int PRICE_NOCHANGE = 0;
	public static final int PRICE_IS_HIGHER = 1;
	/**
	 * This must be set before LoadImgFromFile; when it is null, File treats the file name alone as
	 * a path relative to the working directory.
	 */
	public static String IMAGE_DIR = null;
	public static final String IMAGE_EXT=".jpg";
	private String ASIN;
	private String Name="";
	private float CurrPrice;	
	private float High;
	private float Low;	
	private float Trigger;
	private float tempTrigger;
	private float rating;
	private String LastUpdate="";
	
	private boolean itemselected=false;
	private boolean itemexisted=false;
	private boolean ispricechanged=false;
	private boolean isupdating=false;
	private boolean istriggered=false;
	private int pricestate = PRICE_NOCHANGE;
	
	private Bitmap imagehandle;	
	
	
	public ItemContent(String asin) {
		ASIN = asin;
		CurrPrice = NULL_PRICE;
		High = NULL_PRICE;
		Low = NULL_PRICE;
		Trigger = NULL_PRICE;
		tempTrigger = NULL_PRICE;
		rating=0;
	}
	
	
	public int getPriceState()
	{
		return pricestate;
	}
	
	public void setPriceState(int v)
	{
		pricestate=v;
	}
	
	public boolean isTriggered()
	{
		return istriggered;
	}
	
	public void setIsTrigger(boolean v)
	{
		istriggered = v;
	}
	
	public boolean isUpdating()
	{
		return isupdating;
	}
	public void setUpdating(boolean v)
	{		
		isupdating=v;
	}

	
	public void setPriceChanged(boolean v)
	{
		ispricechanged = v;
	}
	public boolean isPriceChanged()
	{
		return ispricechanged;
	}
	
	public float getRating()
	{
		return rating;
	}
	
	public void setRating(float _rating)
	{
		rating = _rating;
	}
	
	public Bitmap getImageHandle()
	{
		return imagehandle;
	}
	public void setImageHanlde(Bitmap h)
	{
		imagehandle = h; 
	}
	public boolean isItemSelected()
	{
		return itemselected;
	}
	
	public void setSelectItem(boolean v)
	{
		itemselected = v;
	}
	
	public boolean isExisted()
	{
		return itemexisted;
	}
	
	
	public void setExisted(boolean v)
	{
		itemexisted = v;
	}
	
	public String getImageFileName()
	{
		return (ASIN +IMAGE_EXT);
	}
	
	public String getASIN() {
		return ASIN;
	}


	public String getName() {
		return Name;
	}
	
	
	public String getLastUpdate() {
		return LastUpdate;
	}

	public float getCurrPrice() {
		return CurrPrice;
	}

	public float getHigh() {
		return High;
	}

	public float getLow() {
		return Low;
	}

	public float getTrigger() {
		return Trigger;
	}


	public void setName(String name) {
		Name = name;
	}


	public void setLastUpdate(String lastupdate) {
		LastUpdate = lastupdate;
	}


	public void setCurrPrice(float _curr) {
		CurrPrice = _curr;
	}


	public int setHigh(float _curr) {
		int i;
		// An unset high accepts any value and reports HIGHINIT; after that it only grows. Example:
		// a high of 20 given 25 becomes 25 (HIGHCHANGED), and given 18 it stays 20 (NOCHANGE).
		if(High > ZERO_PRICE)
		{
			if(High<_curr)
			{
				High=_curr;
				i = HIGHCHANGED;
			}
			else
			{
				i = NOCHANGE;
			}
		}
		else
		{
			High = _curr;
			i = HIGHINIT;
		}
		
		return i;
	}


	public int setLow(float _curr) {
		int i;
		// Mirrors setHigh: the first call on an unset low stores the value, and later calls only
		// lower it.
		if(Low > ZERO_PRICE)
		{
			if(Low > _curr) 
			{
				Low=_curr;
				i = LOWCHANGED;
			}
			else
			{
				i = NOCHANGE;
			}
		}
		else
		{
			i = LOWINIT;
			Low = _curr;
		}
		
		return i;
	}


	public void setTrigger(float _trigger) {
		// This also resets tempTrigger, while setTempTrigger changes only the temporary copy.
		Trigger = _trigger;
		tempTrigger = _trigger;
	}
	
	public void setTempTrigger(float v)
	{
		this.tempTrigger = v;
	}
	
	public float getTempTrigger()
	{
		return this.tempTrigger;
	}
	
	public static ItemContent getItemFromCursor(Cursor c)
	{
		// Column order is 0 ASIN, 1 name, 3 current, 4 high, 5 low, 6 trigger, 7 rating and 8 last
		// update; column 2 is not read. A new item's high and low are NULL_PRICE, so setHigh and
		// setLow store the row values as they are.
		ItemContent item= new ItemContent(c.getString(0));
		item.setName(c.getString(1));
		item.setCurrPrice(c.getFloat(3));
		item.setHigh(c.getFloat(4));
		item.setLow(c.getFloat(5));
		item.setTrigger(c.getFloat(6));
		item.setRating(c.getFloat(7));
		
		item.setLastUpdate(c.getString(8));
		item.setExisted(true);
		item.setSelectItem(true);
		
		return item;
	}
	
	public void LoadImgFromFile()
	{		
        File imgFile = new File(IMAGE_DIR, getImageFileName());
        // A missing file sets the handle to null, so no earlier bitmap is kept.
        if(imgFile.exists()){
            imagehandle = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        else
        {
            imagehandle =null;
        }
        
	}
	
	public void freeImage()
	{
		if(imagehandle!=null)
		{
			// recycle frees the bitmap's pixels, so the handle is nulled to keep callers from
			// drawing it.
			imagehandle.recycle();
			imagehandle=null;
		}
	}
	
	public static String convertPriceToString(float p)
	{
		// Examples: 12.5 gives "12.5", 0 gives "0.0" and NULL_PRICE gives "-.--".
		return((p>ZERO_PRICE)?Float.toString(p):NOT_VALID_PRICE);
	}		
}
