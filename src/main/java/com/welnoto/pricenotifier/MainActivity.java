/*
 * Runs the main screen of a price tracker: it shows the saved items held by the shared
 * AmznDataList singleton, searches by keyword or scanned barcode on a background thread, and
 * writes the user's picks to the SQLite "Items" table and to a local image cache. Behaviour
 * depends on current_mode, and each mode change calls changeBottomBar to rebuild the bottom
 * buttons and swaps the list's adapter. The search thread and the item list report back through
 * msghandler, so adapter changes happen on the UI thread. Settings are loaded from the SETTING
 * table at creation, edited in SettingsActivity, returned as result extras and forwarded to
 * AmznService as intent extras. Past keywords are kept in SharedPreferences and feed the
 * autocomplete field.
 */
package com.welnoto.pricenotifier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {

	/**
	 * Message codes that msghandler switches on; LIST_UPDATE_FINISHED has no case there and falls
	 * to default.
	 */
	public static final int SEARCH_FININSHED = 1;
	public static final int LIST_UPDATE_FINISHED = 2;
	public static final int LIST_UPDATING = 3;
	/**
	 * onActivityResult switches on the result code, not the request code, so the scanner and
	 * settings activities must return these values as their result codes.
	 */
	public static final int BARCODE_RESULT_SUCCESS=2;
	public static final int SETTING_RESULT=1;
	public static final String PREFS_NAME = "WelnoTo_APN";
	public static final String PREFS_SEARCH_HISTORY = "SearchHistory";
	/**
	 * Values stored as searchbtn's tag to pick what a click does: run a search, or open the
	 * barcode scanner.
	 */
	private static final int SEARCHBTN = 0;
	private static final int BARCODEBTN = 1;
	
	private final int VIEW_MODE = 0;
	private final int SEARCH_MODE = 1;
	private final int VIEW_MENU_MODE = 2;
	private final int EDIT_MODE = 3;
	
	/**
	 * VIEW and VIEW_MENU toggle through the menu key, VIEW_MENU leads to EDIT through its edit
	 * button, a search from any mode leads to SEARCH, and back, done or cancel return to VIEW.
	 */
	private int current_mode = VIEW_MODE;
	
	private ListView listview;
	private ItemListAdapter listadapter;
	private AmznDataList amznlist;
	public String MAINFOLDER;
	private AutoCompleteTextView searchtext;
	private ImageButton searchbtn;
	private ImageButton clearTextBtn;
	private ImageButton menuBtn;
	@SuppressLint("HandlerLeak")
	private final Handler msghandler = new Handler(){
	@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
	    	switch (msg.what){
	    	case LIST_UPDATING:
	    		listadapter.notifyDataSetChanged();
	    		break;
	    	// Closes the progress dialog and shows the page that the search thread has just
	    	// filled. The adapter holds its own copy of the results, changed only here on the UI
	    	// thread, so the list never sees the search thread's additions unannounced.
	    	case SEARCH_FININSHED:
	    		endSearchDownload();
	    		searchadapter.clear();
	    		searchadapter.addAll(searchhandler.getSearchResult());
	    		break;
	    	default:
	    		break;
	    	}
		}
	};

	private AmznDbHelper dbhelper;
	private Thread searchthread;
	private ProgressDialog progressdialog;
	private Button searchnextpagebtn;
	private Button searchcancelbtn;
	private Button searchdonebtn;
	private LinearLayout bottombar;
	
	/**
	 * Greys an image button while it is pressed and clears the background on release; returning
	 * false lets the click listener still run.
	 */
	@SuppressLint("ClickableViewAccessibility") private OnTouchListener imageBtnL = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton imb = (ImageButton)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				imb.setBackgroundColor(Color.GRAY);
			} else if (event.getAction() == MotionEvent.ACTION_UP){
				imb.setBackgroundDrawable(null);
			} 
			return false;
		}
		
	};
	
	/**
	 * Both exist only in SEARCH_MODE; changetoviewmode sets them back to null.
	 */
	private SearchHandler searchhandler=null;
	private SearchListAdapter searchadapter = null;
	/**
	 * Copied into a new HashSet so additions never touch the set instance returned by
	 * SharedPreferences.
	 */
	private Set<String> history;
	private SharedPreferences settings;
	
	//setting variables
	private boolean runservice = false;
	private boolean emailNotify = false;
	private boolean pricedropnotify = true;
	private boolean wifiOnly = false;
	private boolean pushMessage = true;
	private int serviceDelay = 0;
	private String emailAddress="";
	private int pricedroppercent = 0;
	private int region_code = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MAINFOLDER = getFilesDir().getAbsolutePath();
		File mainfolder= new File(MAINFOLDER);
		if (!mainfolder.exists())
			mainfolder.mkdirs();
		// Cache path for item images, used by saveImgToFile and deleteOneItem.
		ItemContent.IMAGE_DIR = MAINFOLDER+"imgcache/";
		File imageFolder = new File(ItemContent.IMAGE_DIR);
		if (!imageFolder.exists())
			imageFolder.mkdirs();
		AmznDataList.INSTANCE.setImageSize((int)getResources().getDimension(R.dimen.image_size));
		listview = (ListView) findViewById(R.id.mainListView);
		amznlist = AmznDataList.INSTANCE;
		// The singleton gets the handler and database context before loading; it is filled from
		// the database only once, so a recreated activity reuses items already in memory.
		amznlist.setMsgHandler(msghandler );
		amznlist.setSQLDB(this);
		if (!amznlist.isInitialized())
			amznlist.initListFromDb();
		dbhelper = new AmznDbHelper(this);
		// Any failure while reading settings is shown as a toast; fields already assigned before
		// the failure keep those values and the rest keep their defaults.
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			initSetting(db);
		}catch (Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} finally{
			db.close();
		}
		listadapter = new ItemListAdapter(this,R.layout.activity_main,amznlist);
		listview.setAdapter(listadapter);

		searchbtn = (ImageButton)findViewById(R.id.searchbutton);
		menuBtn = (ImageButton)findViewById(R.id.menubutton);
		searchtext = (AutoCompleteTextView)findViewById(R.id.searchedittext);
		clearTextBtn = (ImageButton)findViewById(R.id.clear_text_btn);
		clearTextBtn.setVisibility(View.INVISIBLE);
		clearTextBtn.setOnTouchListener(imageBtnL);
		
		// Starts as the barcode action, matching the empty search field.
		searchbtn.setTag(BARCODEBTN);
		searchbtn.setOnTouchListener(imageBtnL);
		searchbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag holds a boxed int, so equals() matches it against SEARCHBTN by value. The
				// initial tag is BARCODEBTN, so an empty field opens the scanner.
				if (searchbtn.getTag().equals(SEARCHBTN))
					changetosearchmode(searchtext.getText().toString());
				else{
					Intent barCode = new Intent(MainActivity.this,BarCodeScannerActivity.class);
					startActivityForResult(barCode,BARCODE_RESULT_SUCCESS);
				}
				
			}
			
		});
		
		searchtext.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the tag, the icon and the clear button in step with the text: typing "a"
				// switches to the search icon, and clearing the field switches back to the barcode
				// icon.
				if (s.toString().length() > 0){
					searchbtn.setTag(SEARCHBTN);
					searchbtn.setImageResource(R.drawable.searchicon);
					clearTextBtn.setVisibility(View.VISIBLE);
				} else {
					searchbtn.setTag(BARCODEBTN);
					searchbtn.setImageResource(R.drawable.barcode);
					clearTextBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		searchtext.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP makes one Enter press search once rather than on both
				// key down and key up; returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					changetosearchmode(searchtext.getText().toString());
					return true;
				} 
				return false;
			}
			
		});
		// Devices without a hardware menu key get an on-screen button that sends a menu key
		// release to onKeyUp; the null event is never read there.
		if (!ViewConfiguration.get(this).hasPermanentMenuKey() ){
			menuBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					MainActivity.this.onKeyUp(KeyEvent.KEYCODE_MENU, null);
				}
				
			});

		} else {
			menuBtn.setVisibility(View.INVISIBLE);
		}
		settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		history = new HashSet<String>(settings.getStringSet(PREFS_SEARCH_HISTORY, new HashSet<String>()));
		setAutoCompleteSource();
		clearTextBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				searchtext.setText("");
			}
			
		});
		bottombar = (LinearLayout)findViewById(R.id.mainbottombar);
		listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks are ignored outside VIEW_MODE, including VIEW_MENU_MODE, even though the
				// saved list is still shown there.
				if (current_mode == VIEW_MODE){
					ItemContent item = amznlist.get(position);
					openItemDetails(item);
				}
			}
			
		});

		registerForContextMenu(listview);
		// With current_mode at VIEW_MODE this leaves the bottom bar empty.
		changeBottomBar();
		if (runservice)
			startBackgroundService();
	}

	private void openItemDetails(ItemContent item) {
		// The link built by AmznDataList is handed to whatever app handles ACTION_VIEW for that
		// URI.
		Uri uri = Uri.parse(AmznDataList.getItemLink(item));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The first search from another mode creates a fresh SearchHandler and an empty
	 * SearchListAdapter and swaps them in. Later searches in SEARCH_MODE reuse both and only set
	 * the new keyword before downloading again.
	 */
	private void changetosearchmode(String keyword){
		addSearchInput(keyword);
		if (!keyword.isEmpty()){
			// Moving focus to the button and hiding the keyboard leaves the result list visible
			// under the progress dialog.
			searchbtn.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
			if (current_mode != SEARCH_MODE){
				searchhandler = new SearchHandler(); 
				searchhandler.setMsgHandler(msghandler);
				current_mode = SEARCH_MODE;
				searchadapter = new SearchListAdapter(this,R.layout.activity_main, new ArrayList<ItemContent>());
				listview.setAdapter(searchadapter);
				changeBottomBar();
			}
			searchhandler.setKeyword(keyword);
			
			startSearchDownload();
				
		}
	}

	/**
	 * Shows a modal dialog that ignores back presses and offers only a cancel button, then runs
	 * searchhandler on a new thread. The "get more" button calls this again on the same handler,
	 * and results come back through SEARCH_FININSHED.
	 */
	private void startSearchDownload() {
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage(getString(R.string.progressdialogsearch));
		progressdialog.setCancelable(false);
		progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.searchcancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				endSearchDownload();
			}
			
		});
		progressdialog.show();
		searchthread = new Thread(searchhandler);
		searchthread.start();
	
	}

	/**
	 * Reached from the dialog's cancel button or from SEARCH_FININSHED; it needs the dialog
	 * created by startSearchDownload, because progressdialog is dereferenced without a check.
	 */
	private void endSearchDownload(){
		searchhandler.requestStop();
		if (searchthread != null) {
			if (searchthread.isAlive())
				searchthread.interrupt();
			searchthread=null;
		}
		progressdialog.dismiss();
		progressdialog=null;
	}
	
	/**
	 * Any item whose trigger was edited but not saved gets its temporary trigger reset to the
	 * stored one, which discards edits from a cancelled search or edit. Clearing the text also
	 * resets the search button through the text watcher.
	 */
	private void changetoviewmode(){
		current_mode = VIEW_MODE;
		for (ItemContent item:amznlist){
			if (item.isPriceChanged()){
				item.setTempTrigger(item.getTrigger());
				item.setPriceChanged(false);
			}
		}
		searchtext.setText("");
		searchhandler = null;
		searchadapter = null;
		changeBottomBar();
		listview.setAdapter(listadapter);
	}
	
	/**
	 * Rebuilds the bottom bar from scratch for current_mode, so callers must set the mode first.
	 * VIEW leaves it empty; SEARCH adds get-more, done and cancel; VIEW_MENU adds update-all, edit
	 * and settings; EDIT adds done and cancel.
	 */
	private void changeBottomBar() {
		ImageButton btn;
		LinearLayout.LayoutParams params;
		int imagesize;
		switch (current_mode){
		case VIEW_MODE:
			// Dropping the search buttons leaves no reference to views that have been removed.
			searchnextpagebtn = null;
			searchcancelbtn=null;
			searchdonebtn = null;
			bottombar.removeAllViews();
			break;
		case SEARCH_MODE:
	
			bottombar.removeAllViews();
			ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			searchnextpagebtn = new Button(this);
			searchnextpagebtn.setText(getString(R.string.searchcgetmore));
			searchnextpagebtn.setLayoutParams(params1);
			searchnextpagebtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					startSearchDownload();
					
				}
				
			});
			searchcancelbtn= new Button(this);
			searchcancelbtn.setText(getString(R.string.searchcancel));
			searchcancelbtn.setLayoutParams(params1);
			searchcancelbtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					searchActionCancel();
				}
				
			});
			searchdonebtn = new Button(this);
			searchdonebtn.setText(getString(R.string.searchdone));
			searchdonebtn.setLayoutParams(params1);
			searchdonebtn.setOnClickListener(new OnClickListener(){
			
				@Override
				public void onClick(View v) {
					searchActionDone();
				}
				
			});
			bottombar.addView(searchnextpagebtn);
			bottombar.addView(searchdonebtn);
			bottombar.addView(searchcancelbtn);
			break;
		case VIEW_MENU_MODE:
			bottombar.removeAllViews();
			btn = new ImageButton(this);
			btn.setImageResource(R.drawable.updateicon_128_blue);
			btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Queues an update of every saved item, then leaves the menu.
					amznlist.updateAllItems();
					changetoviewmode();
				}
				
			});
			btn.setScaleType(ScaleType.CENTER_INSIDE);
			bottombar.addView(btn);
			imagesize = (int)getResources().getDimension(R.dimen.imgbuttonsize);
			// The three menu buttons share one square LayoutParams sized from a dimension
			// resource.
			params = new LinearLayout.LayoutParams(imagesize,imagesize);
			params.setMargins(10, 0, 20, 0);
			btn.setBackgroundDrawable(null);
			btn.setOnTouchListener(imageBtnL);
			btn.setLayoutParams(params);
			
			btn = new ImageButton(this);
			btn.setImageResource(R.drawable.edit_128_blue);
			btn.setScaleType(ScaleType.CENTER_INSIDE);
			btn.setBackgroundDrawable(null);
			btn.setOnTouchListener(imageBtnL);
			btn.setLayoutParams(params);
			btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// An empty list shows a warning instead of entering edit mode; otherwise the
					// mode is set first, because changeToEditMode rebuilds the bar from
					// current_mode.
					if (amznlist.size()==0){
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage(R.string.emptylist_warning)
						       .setTitle("");
						AlertDialog dialog = builder.create();
						dialog.show();
					} else{
						current_mode = EDIT_MODE;
						changeToEditMode(listview.getFirstVisiblePosition());
					}
				}
				
			});
			bottombar.addView(btn);
					
			btn = new ImageButton(this);
			btn.setImageResource(R.drawable.setting_blue_128);
			btn.setScaleType(ScaleType.CENTER_INSIDE);
			btn.setLayoutParams(params);
			btn.setBackgroundDrawable(null);
			btn.setOnTouchListener(imageBtnL);
			btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent setting = new Intent(MainActivity.this, SettingsActivity.class);
		        	// Settings opens with the current values as extras.
		        	putSettingIntoIntent(setting);
					startActivityForResult(setting,SETTING_RESULT);
				}
				
			});
			bottombar.addView(btn);
			break;
		case EDIT_MODE:
			bottombar.removeAllViews();
			ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			Button editcanelbtn = new Button(this);
			editcanelbtn.setText(getString(R.string.searchcancel));
			editcanelbtn.setLayoutParams(params2);
			editcanelbtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					// Cancelling an edit only returns to view mode, which resets unsaved triggers.
					searchActionCancel();
				}
				
			});
			Button editdonebtn = new Button(this);
			editdonebtn.setText(getString(R.string.searchdone));
			editdonebtn.setLayoutParams(params2);
			editdonebtn.setOnClickListener(new OnClickListener(){
			
				@Override
				public void onClick(View v) {
					editActionDone();
				}
				
			});
			bottombar.addView(editdonebtn);
			bottombar.addView(editcanelbtn);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when the child activity returns without data, is ignored.
		if (data == null)
			return;
		Bundle extras = data.getExtras();
		switch(resultCode){
		// The returned extras are first written to the SETTING table, then copied into the fields.
		// A region change reloads the list, the service is started or stopped to match, and the
		// screen leaves the menu for view mode.
		case SETTING_RESULT:
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			try {
				dbhelper.updateSetting(db,extras);
				Toast.makeText(this, getString(R.string.settingsaved), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			
			runservice = extras.getBoolean("RUNSERVICE");
			serviceDelay = extras.getInt("POSTDELAY");
			emailNotify = extras.getBoolean("EMAILENABLE");
			emailAddress = extras.getString("EMAILADDRESS");
			
			pricedropnotify = extras.getBoolean("PRICEDROPENABLE");
			pricedroppercent = extras.getInt("PRICEDROPPERCENT");
			
			pushMessage = extras.getBoolean("PUSHMESSAGE");
			wifiOnly = extras.getBoolean("WIFIONLY");
			region_code = extras.getInt("REGION_CODE");
			if (region_code != amznlist.getRegion()){
				amznlist.initListFromDb();
				listadapter.notifyDataSetChanged();
			}
			if (runservice){
				startBackgroundService();
			} else {
				stopBackgroundService();
			}
				
			changetoviewmode();
			break;
		case BARCODE_RESULT_SUCCESS:
			// A missing barCode extra throws on length() and ends up in the toast; an empty code
			// is ignored. setText switches the button to search through the watcher.
			try {
				String barCode = extras.getString("barCode");
				if (barCode.length() > 0){
					searchtext.setText(barCode);
					changetosearchmode(searchtext.getText().toString());
				}
				
			} catch (Exception e)
			{
				Toast.makeText(this, getString(R.string.barcode_error), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			;
		}
	}

	/**
	 * Commits edit mode: selected items whose trigger changed have the new trigger saved, and
	 * unselected items are removed from the list, the database and the image cache. A thrown
	 * exception stops the loop, and changes already made stay.
	 */
	private void editActionDone() {
		
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try{
			for (int i=0;i<amznlist.size();i++){
				ItemContent item = amznlist.get(i);
				if (item.isItemSelected()){
					if (item.isPriceChanged()){
						item.setTrigger(item.getTempTrigger());
						updateOneItemPrice(db,item);
					} 
				} else {
					deleteOneItem(db,item);
					// deleteOneItem removes the item from amznlist, so the next item moves down to
					// index i; for example, deleting index 2 of 5 makes the old index 3 the new
					// index 2, and i-- has it checked next.
					i--;
				}
			}
		} catch (Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}
		changetoviewmode();
	}

	private void changeToEditMode(int position) {
		// Shows the saved list itself through the selectable row adapter also used for search,
		// then restores the scroll position captured before the swap.
		SearchListAdapter editAdapter = new SearchListAdapter(this,R.layout.activity_main, amznlist);
		listview.setAdapter(editAdapter);
		changeBottomBar();
		listview.setSelection(position);
	}
	
	/**
	 * Selected new results are inserted, and selected saved ones are updated only if their price
	 * or trigger changed. Unticking a result that is already saved deletes it, and unselected new
	 * results are simply dropped.
	 */
	private void searchActionDone(){
		List<ItemContent> searchresult = searchhandler.getSearchResult();
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try{
			for (ItemContent item:searchresult){
				if (item.isItemSelected()){
					item.setTrigger(item.getTempTrigger());
					if (!item.isExisted()){
						// Set before saving so the copy added to the saved list is already marked
						// as stored.
						item.setExisted(true);
						saveOneItem(db,item);
					} else {
						if (item.isPriceChanged())
							updateOneItemPrice(db,item);
					}
				} else {
					if (item.isExisted()){
						deleteOneItem(db,item);
					} 
				}

			}
		}catch (Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}
		changetoviewmode();
	}
	
	private void searchActionCancel(){
		changetoviewmode();
	}
	
	@Override
	public void onBackPressed(){
		// Back returns to view mode from every other mode; only in view mode does it get the
		// default behaviour.
		switch (current_mode){
		case VIEW_MENU_MODE:
			changetoviewmode();
			break;
		case SEARCH_MODE: 
			changetoviewmode();
			break;
		case EDIT_MODE: 
			changetoviewmode();
			break;
		default: super.onBackPressed();
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 only if no cached file exists, so an existing
	 * image is kept. Errors are printed and the stream is closed in finally.
	 */
	private void saveImgToFile(String filename, Bitmap image)
	{
		File imgFile = new File(ItemContent.IMAGE_DIR,filename);
		if (!imgFile.exists()){
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(imgFile);
				image.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Updates the prices, trigger and last update of the row matched by ASIN and region. Clearing
	 * the flag stops changetoviewmode from resetting the trigger just saved.
	 */
	private void updateOneItemPrice (SQLiteDatabase db, ItemContent item){
		ContentValues updatecontent = new ContentValues();
		updatecontent.put("CURRENTPRICE", item.getCurrPrice());
		updatecontent.put("HIGHPRICE", item.getHigh());
		updatecontent.put("LOWPRICE", item.getLow());
		updatecontent.put("TRIGGER", item.getTrigger());
		updatecontent.put("LASTUPDATE", item.getLastUpdate());
		db.update("Items", updatecontent, "ASIN=? and Region=?", AmznDbHelper.getPrimaryKeyFromItem(item));
		item.setPriceChanged(false);
	}
	
	/**
	 * Caches the image, adds the item to the in-memory list and inserts its row, in that order.
	 */
	private void saveOneItem(SQLiteDatabase db, ItemContent item) 
	{
		saveImgToFile(item.getImageFileName(),item.getImageHandle());
		amznlist.add(item);
		db.insert("Items", null, dbhelper.getContentFromItem(item));
		item.setPriceChanged(false);
	}

	/**
	 * Removes the item from memory by ASIN, its row by ASIN and region, and its cached image if
	 * the file exists.
	 */
	private void deleteOneItem(SQLiteDatabase db,ItemContent item)
	{
		
		amznlist.deleteItemByASIN(item.getASIN());
		db.delete("Items", "ASIN=? and Region=?", AmznDbHelper.getPrimaryKeyFromItem(item));
		File imgFile = new File(ItemContent.IMAGE_DIR,item.getImageFileName());
		if (imgFile.exists())
		{
			imgFile.delete();
		}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu is offered only on the main list in VIEW_MODE.
		if (v.getId()==R.id.mainListView)
			if (current_mode == VIEW_MODE){
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.viewlistmenu, menu);
			}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuitem.getMenuInfo();
		// The menu position indexes amznlist directly; this matches because the menu exists only
		// in view mode, where listadapter shows that list.
		ItemContent item = amznlist.get(info.position);
		if (item == null)
			return false;
		switch (menuitem.getItemId()){
		case R.id.viewlist_open:
			openItemDetails(item);
			break;
		case R.id.viewlist_update:
			amznlist.addToUpdateQueue(item, true);
			break;
		case R.id.viewlist_delete:
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			try {
				deleteOneItem(db,item);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				db.close();
			}
			// Refreshes the list so the deleted row disappears.
			listadapter.notifyDataSetChanged();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles between VIEW and VIEW_MENU, is swallowed without effect in SEARCH
		// and EDIT, and returns true so no system options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			if (current_mode == VIEW_MODE){
				current_mode = VIEW_MENU_MODE;
				changeBottomBar();
			} else if (current_mode == VIEW_MENU_MODE){
				current_mode = VIEW_MODE;
				changeBottomBar();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
		
	}
	
	@Override
	protected void onResume() {
		((ArrayAdapter)listview.getAdapter()).notifyDataSetChanged(); 
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Item images are released while the screen is hidden, and search history is saved.
		for (ItemContent item:amznlist){
			item.freeImage();
		}
		savePrefs();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The singleton outlives the activity, so the handler and context are detached to keep it
		// from reaching a destroyed activity.
		amznlist.setMsgHandler(null);
		amznlist.setSQLDB(null);
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void startBackgroundService()
	{
		// The intent carries SERVICETYPE as SETTINGUPDATE with all settings; startService on a
		// running service delivers it again, so this also pushes changed settings.
		Intent startIntent = new Intent(MainActivity.this, AmznService.class);
		putSettingIntoIntent(startIntent);
		startService(startIntent);
	}
	
	private void stopBackgroundService()
	{
		// Stops list updates and points the list back at this activity's database context before
		// stopping the service.
		amznlist.requestStopUpdating();
		amznlist.setSQLDB(this);
		Intent startIntent = new Intent(MainActivity.this, AmznService.class);
		putSettingIntoIntent(startIntent);
		stopService(startIntent);
	}

	/**
	 * Reads SETTING as key/value rows, key in column 0 and value in column 1, and a later
	 * duplicate key overwrites an earlier one. Each key read below must be present and each
	 * numeric value must parse; otherwise the exception reaches onCreate's catch. A flag is true
	 * only for the exact string "true".
	 */
	@SuppressLint("NewApi")
	private void initSetting(SQLiteDatabase db) {
		Cursor cursor = db.query(false, "SETTING", 
				new String[]{"*"}, null,null,null,null,null,null,null);
		ContentValues content = new ContentValues();
		while (cursor.moveToNext()){
			content.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		if (content.getAsString("RUNSERVICE").equals("true"))
			runservice = true;
		else runservice = false;
		serviceDelay = Integer.parseInt(content.getAsString("POSTDELAY"));
		emailAddress = content.getAsString("EMAILADDRESS");
		if (content.getAsString("EMAILENABLE").equals("true"))
			emailNotify = true;
		else emailNotify = false;
		if (content.getAsString("PRICEDROPENABLE").equals("true"))
			pricedropnotify = true;
		else pricedropnotify=false;
		pricedroppercent = Integer.parseInt(content.getAsString("PRICEDROPPERCENT"));
		if (content.getAsString("WIFIONLY").equals("true"))
			wifiOnly = true;
		else wifiOnly = false;
		if (content.getAsString("PUSHMESSAGE").equals("true"))
			pushMessage = true;
		else pushMessage = false;
		region_code = Integer.parseInt(content.getAsString("REGION_CODE"));
		if (region_code != amznlist.getRegion()){
			amznlist.initListFromDb();
			// onCreate makes the adapter after this, over the reloaded list.
			if (listadapter != null)
				listadapter.notifyDataSetChanged();
		}
	}
	
	private void putSettingIntoIntent(Intent setting)
	{	setting.putExtra(AmznService.SERVICETYPE, AmznService.SETTINGUPDATE);
		setting.putExtra("RUNSERVICE", runservice);
		setting.putExtra("POSTDELAY", serviceDelay);
		setting.putExtra("EMAILENABLE", emailNotify);
		setting.putExtra("EMAILADDRESS", emailAddress);
		setting.putExtra("PRICEDROPENABLE", pricedropnotify);
		setting.putExtra("PRICEDROPPERCENT", pricedroppercent);
		setting.putExtra("PUSHMESSAGE", pushMessage);
		setting.putExtra("WIFIONLY", wifiOnly);
		setting.putExtra("REGION_CODE", region_code);
	}

	@Override
	protected void onStop() {
		super.onStop();
		savePrefs();
	}
	
	private void savePrefs(){
		// Writes the whole history set; commit() saves it before returning.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putStringSet(PREFS_SEARCH_HISTORY, history);
		editor.commit();
	}
	
	private void setAutoCompleteSource()
	{
		// Snapshot of history for autocomplete; its order follows HashSet iteration, not how
		// recently a keyword was used.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1,
				history.toArray(new String[history.size()]));
		searchtext.setAdapter(adapter);
	}
		
	private void addSearchInput(String input)
	{	
		// Duplicates are ignored, and the autocomplete adapter is rebuilt only when a keyword is
		// new.
		if (!history.contains(input)){
			history.add(input);
			setAutoCompleteSource();
		}
	}
}
