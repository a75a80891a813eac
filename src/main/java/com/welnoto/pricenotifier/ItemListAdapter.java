/*
 * Renders each ItemContent as a list row showing its image, a shortened name, rating, four prices,
 * last-update text and a price status icon. It keeps the list passed to the constructor and reads
 * items from it by position. Rows reflect item flags set elsewhere, such as updating and
 * triggered. The edit-mode flag is only stored and returned here.
 */
package com.welnoto.pricenotifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends ArrayAdapter<ItemContent> {

	private final Context context;	
	private List<ItemContent> values;
	private boolean editmode=false;
	
	public ItemListAdapter(Context context, int resource,List<ItemContent> objects) {
		super(context, resource, objects);
		this.context = context;
		this.values = objects;
	}
	
	
	public void setEditMode(boolean mode)
	{
		editmode = mode;
	}
	
	public boolean isEditMode()
	{
		return editmode;
	}

	
	/**
	 * convertView is ignored and a new row is inflated on every call, so no state from a recycled
	 * row carries over into this one.
	 */
	@SuppressLint("ViewHolder")//for getView method
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ItemContent item = values.get(position);
		View rowView = inflater.inflate(R.layout.amznlist_layout, parent, false);
				
		TextView ItemText = (TextView) rowView.findViewById(R.id.itemname);		
		
		TextView PriceText = (TextView) rowView.findViewById(R.id.price);
		TextView TriggerText = (TextView) rowView.findViewById(R.id.trigger);
		TextView LowText = (TextView) rowView.findViewById(R.id.low);
		TextView HighText = (TextView) rowView.findViewById(R.id.high);
		TextView LastUpdateText = (TextView) rowView.findViewById(R.id.lastupdate);
		
		ImageView ItemImage = (ImageView) rowView.findViewById(R.id.itemimage);
		RatingBar ratingbar =(RatingBar)rowView.findViewById(R.id.ratingbar);
		ProgressBar progressbar = (ProgressBar)rowView.findViewById(R.id.updatingprogress);
		ImageView priceStatusImg = (ImageView) rowView.findViewById(R.id.pricestatus); 
		
		
		// The bitmap is loaded once and cached on the item; later calls reuse it until freeImage
		// clears it.
		if(item.getImageHandle()==null)
		{
			item.LoadImgFromFile();
		}
		
		ItemImage.setImageBitmap(item.getImageHandle());
				
		String itemName = item.getName();
		// Names longer than 80 characters are cut to their first 80 characters, followed by "...".
		if(itemName.length()>80)
		{
			itemName = itemName.substring(0, 80) + "...";
		}
		
		ItemText.setText(itemName);
		switch(item.getPriceState())
		{
		case ItemContent.PRICE_IS_LOWER:priceStatusImg.setImageResource(R.drawable.pricedownarrow);break;
		case ItemContent.PRICE_NOCHANGE:priceStatusImg.setImageResource(R.drawable.pricenochange);break;		
		case ItemContent.PRICE_IS_HIGHER:priceStatusImg.setImageResource(R.drawable.priceuparrow);break;
		default:break;
		}
		// The triggered status replaces the price-direction icon and also bolds the trigger price.
		if(item.isTriggered())
		{
			priceStatusImg.setImageResource(R.drawable.pricetrigger);
			TriggerText.setTypeface(null, Typeface.BOLD);
		}
		
		ratingbar.setRating(item.getRating());
			
		// Prices and views are paired by index: current, high, low, trigger.
		float[] pricevector={item.getCurrPrice(),item.getHigh(),item.getLow(),item.getTrigger()};
		TextView[] textviewvector = {PriceText,HighText,LowText,TriggerText};
		int vectorlength = pricevector.length;
		for(int i=0;i<vectorlength;i++)
		{
			textviewvector[i].setText(ItemContent.convertPriceToString(pricevector[i]));
		}
		
		
		
		LastUpdateText.setText(item.getLastUpdate());
		
		// A row being updated gets a progress bar and a blue background and is made not clickable.
		if(item.isUpdating())
		{
			progressbar.setVisibility(View.VISIBLE);
			rowView.setBackgroundColor(Color.BLUE);
			rowView.setClickable(false);
		}		
		
		return rowView;
	}
}
