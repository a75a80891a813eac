/*
 * Binds ItemContent objects to list rows that show name, image, rating, current price, a selection
 * checkbox and an editable trigger price. Each row stores its list position as a tag on its
 * widgets. The two shared listeners and the per-row watcher use that tag to find their item in the
 * list the adapter was built with, and they write changes straight into that item. Tapping the
 * name opens the item's link, ticking the box sets its selection, and editing the trigger sets its
 * temp trigger and price-changed flag.
 */
package com.welnoto.pricenotifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<ItemContent> {
	private final Context context;

	/**
	 * This is the same list handed to the superclass, so a position stored in a tag indexes both.
	 */
	private List<ItemContent> values;
	/**
	 * One instance is shared by every row; the tag set in getView tells it which item to mark
	 * selected or cleared.
	 */
	private CompoundButton.OnCheckedChangeListener checkedboxlistener=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			values.get(position).setSelectItem(isChecked);
        }
	};
	
	private View.OnClickListener detailslistener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The link comes from AmznDataList.getItemLink and is opened with ACTION_VIEW, so
			// whichever app handles that URI shows the item.
			Uri uri = Uri.parse(AmznDataList.getItemLink(values.get(position)));
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(it);
		}
	};
	public SearchListAdapter(Context context, int resource,List<ItemContent> objects) {
		super(context, resource, objects);
		this.context = context;
		this.values = objects;
	}

	/**
	 * Each call inflates a new row and ignores convertView, so every row gets its own widgets,
	 * tags and watcher.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ItemContent item=values.get(position);
		View rowView = inflater.inflate(R.layout.searchlist_layout, parent, false);
		TextView ItemText = (TextView) rowView.findViewById(R.id.itemname);
		TextView PriceText=(TextView) rowView.findViewById(R.id.price);
		EditText TriggerEdit=(EditText)rowView.findViewById(R.id.triggerinput);
		ImageView ItemImage = (ImageView) rowView.findViewById(R.id.itemimage);
		CheckBox checkbox=(CheckBox)rowView.findViewById(R.id.selectbox);
		RatingBar ratingbar=(RatingBar)rowView.findViewById(R.id.ratingbar);

		// The bitmap is loaded from file only when none is held in memory and isExisted reports
		// true.
		if(item.getImageHandle()==null&&item.isExisted()) item.LoadImgFromFile();
		
		ItemImage.setImageBitmap(item.getImageHandle());
		String itemName=item.getName();
		// Names over 80 characters are cut; a 100-character name shows its first 80 characters
		// followed by "...".
		if(itemName.length()>80) itemName=itemName.substring(0,80)+"...";
		ItemText.setText(itemName);
		ItemText.setTag(position);
		ItemText.setOnClickListener(detailslistener);
		ratingbar.setRating(item.getRating());
		PriceText.setText(ItemContent.convertPriceToString(item.getCurrPrice()));
		checkbox.setTag(position);
		// The checked state is restored before the listener is attached, so drawing a selected
		// item does not fire checkedboxlistener.
		if(item.isItemSelected())
			checkbox.setChecked(true);
		checkbox.setOnCheckedChangeListener(checkedboxlistener);

		TriggerEdit.setTag(position);
		// a negative trigger means none is set
		if(item.getTempTrigger()>ItemContent.ZERO_PRICE)
			TriggerEdit.setText(ItemContent.convertPriceToString(item.getTempTrigger()));
		// The watcher is added after the setText above, so filling in a saved trigger does not
		// mark the price as changed.
		TriggerEdit.addTextChangedListener(new TriggerWatcher(position));
		return rowView;
	}
 
 	private class TriggerWatcher implements TextWatcher{
		/**
		 * The position is captured when the row is drawn, so each watcher always writes to one
		 * fixed item.
		 */
		private int position;
		public TriggerWatcher(int p){
			position=p;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ItemContent item=values.get(position);
			try{
				// Text "12.5" stores 12.5, and a successful parse also flags the price as changed.
				item.setTempTrigger(Float.parseFloat(s.toString()));
				item.setPriceChanged(true);
			}catch(Exception e){
				// Any parse failure, including empty text, stores NULL_PRICE. That is below the
				// ZERO_PRICE cutoff in getView, so the field stays empty on redraw, while zero still
				// counts as set.
				item.setTempTrigger(ItemContent.NULL_PRICE);
				item.setPriceChanged(true);
			}
		}
	}
}
