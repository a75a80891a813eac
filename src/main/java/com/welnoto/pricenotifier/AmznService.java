/*
 * Background service that checks tracked item prices and notifies the user. Settings are loaded
 * from the SETTING table in onCreate and can be replaced by a SETTINGUPDATE intent. A RUNUPDATE
 * intent calls runUpdateAction, which asks the shared AmznDataList to update every item.
 * priceComparator queues price-drop and trigger messages for each item, and postMsg turns the
 * queues into one status-bar notification and, if enabled, an emailed summary before clearing
 * them. After a run started by RUNUPDATE, callRunnable re-arms the alarm through AlarmService.
 */
package com.welnoto.pricenotifier;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AmznService extends Service {
	public static final int TRIGGER_MSG = 1;	
	/**
	 * A single notification id, so each postMsg replaces the previous notification instead of
	 * adding another.
	 */
	private static final int NOTIFY_ID = 0;
	
	/**
	 * PRICEDROP_MSG and TRIGGER_MSG select the queue in addMsgQueue, while SETTINGUPDATE and
	 * RUNUPDATE are values of the SERVICETYPE extra read in onStartCommand; PRICEDROP_MSG and
	 * SETTINGUPDATE share the value 0 but are used in separate switches.
	 */
	public static final int PRICEDROP_MSG = 0;
	public static final int SETTINGUPDATE = 0;
	public static final int RUNUPDATE = 1;
	private static final String emailServer = "http://www.mailrelay.example/emailscript.php";
	public static final String SERVICETYPE = "SERVICETYPE"; 
	
	AmznDataList amznlist;
	
	/**
	 * Alarm interval passed to AlarmService.setAlarm; it stays -1 until initSetting or a
	 * SETTINGUPDATE intent supplies a value.
	 */
	private int postdelay = -1;
	/**
	 * alarmCalled is set by a RUNUPDATE intent and consumed by callRunnable, so the alarm is
	 * re-armed at most once per run. alarmSet records that onStartCommand has already armed or
	 * found the alarm, and restartAlarm forces a new registration after the delay changes.
	 */
	private boolean alarmCalled=false;
	private boolean alarmSet=false;
	private boolean restartAlarm=false;
	/**
	 * Messages queued by priceComparator wait here until postMsg sends and clears them.
	 */
	private List<String> pricedropMsgList = new ArrayList<String>();
	private List<String> triggerMsgList = new ArrayList<String>();
	AlarmService alarm = new AlarmService();
	
	private boolean runservice = false;
	private boolean emailNotify = false;
	private boolean pricedropnotify = true;
	private boolean wifiOnly = false;
	private boolean pushMessage = true;
	private String emailAddress = "";
	private int pricedroppercent = 0;
	/**
	 * With no usable network, or no item to update, the update is skipped, but the alarm is still
	 * re-armed through callRunnable so the next tick retries.
	 */
	public void runUpdateAction()
	{
		if(isNetworkConnected()&&(amznlist.size()>0)) 
		{
			amznlist.updateAllItems();
		}
		else
		{
			callRunnable();
		}
	}
	
	
	private String getItemMsgString(float newPrice,ItemContent item)
	{
		// The format string receives, in order, the name, the new price, the stored current price,
		// the trigger price and the item link; invalid prices print as the placeholder from
		// convertPriceToString.
		String itemFormatString = getString(R.string.itemformatstring);
		return String.format(itemFormatString,
									item.getName(),
									ItemContent.convertPriceToString(newPrice),
									ItemContent.convertPriceToString(item.getCurrPrice()),
									ItemContent.convertPriceToString(item.getTrigger()),
									AmznDataList.getItemLink(item));
				
	}
	public void addMsgQueue(int msgType,String msg)
	{
		// An unknown type is dropped without any message.
		switch(msgType)
		{
		case PRICEDROP_MSG:
			pricedropMsgList.add(msg);break;
		case TRIGGER_MSG:
			triggerMsgList.add(msg);break;
		default:
			break;
		}
	}
	
	
	public void priceComparator(float newPrice,ItemContent item) 
	{
		// Both differences are negative when the new price is lower. Example: with current 20.00,
		// trigger 18.00 and new 18.00, difference is -2.00 and triggerdif is 0, so the item counts
		// as triggered (at or below the trigger within MIN_DIFFERENCE).
		float difference = newPrice - item.getCurrPrice();
		float triggerdif = newPrice - item.getTrigger();
		boolean isTriggered=false;
		if(((triggerdif<-ItemContent.MIN_DIFFERENCE)||(Math.abs(triggerdif)<ItemContent.MIN_DIFFERENCE)))
		{
			isTriggered=true;
		}

		int droppercent =0;
		try
		{
			// Percent of the stored current price, truncated; in the example 2 / 20 * 100 = 10. A
			// stored price of 0 makes the float quotient infinite, and the cast yields
			// Integer.MAX_VALUE instead of throwing.
			droppercent = (int)((Math.abs(difference)/item.getCurrPrice())*100);
		}catch (Exception e) {
			e.printStackTrace();
		}

		// A drop notice needs both a lower price and a percentage at or above the user threshold.
		// With a threshold of 0, any decrease larger than MIN_DIFFERENCE qualifies, and a rise
		// never does.
		if((droppercent >= pricedroppercent)&&(difference<-ItemContent.MIN_DIFFERENCE))			
		{
			//send pricedrop notification
			addMsgQueue(PRICEDROP_MSG,getItemMsgString(newPrice,item));						
		}
		
		if(isTriggered)
		{
			// This method only sets the item's triggered flag and never clears it.
			item.setIsTrigger(true);			
			addMsgQueue(TRIGGER_MSG,getItemMsgString(newPrice,item));	
		}
	}
	
	
	private void postData() {
	    // Create a new HttpClient and Post Header
		HttpParams httpParams = new BasicHttpParams();
		// Only the connection timeout is set on these parameters.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		
	    HttpClient httpclient = new DefaultHttpClient(httpParams);
	    
	    HttpPost httppost = new HttpPost(emailServer);

	    try {
            StringBuilder emailBody = new StringBuilder();
            // The body has three parts: triggered items first, then price drops only when
            // price-drop notices are enabled, then the signature. Each message line ends with
            // CRLF.
            if(triggerMsgList.size()>0)
            {
	            emailBody.append(getString(R.string.triggerednotify));
	            emailBody.append("\r\n\r\n");
	            for(String s:triggerMsgList)
	            {
	            	emailBody.append(s);
	            	emailBody.append("\r\n");
	            }
	            emailBody.append("\r\n\r\n");
            }
            
            
            if((pricedropMsgList.size()>0)&&pricedropnotify)
            {
	            emailBody.append(getString(R.string.pricedropnotify));
	            emailBody.append("\r\n\r\n");
	            for(String s:pricedropMsgList)
	            {
	            	emailBody.append(s);
	            	emailBody.append("\r\n");
	            }
	            emailBody.append("\r\n\r\n");
            }
            
            emailBody.append(getString(R.string.emailsignature));
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // The four form fields are URL-encoded as UTF-8 and sent in a single POST.
	        nameValuePairs.add(new BasicNameValuePair("emailAddress", emailAddress));
	        nameValuePairs.add(new BasicNameValuePair("emailTitle", getString(R.string.emailtitle)));
	        nameValuePairs.add(new BasicNameValuePair("emailBody", emailBody.toString()));
	        nameValuePairs.add(new BasicNameValuePair("emailcharset", getString(R.string.emailcharset)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

	        // Execute HTTP Post Request
	        httpclient.execute(httppost);
	    } catch (Exception e) {
	    	// Network or encoding failures are only logged, and postMsg still clears the queued
	    	// messages afterwards.
	    	e.printStackTrace();
	    } finally {
	    	// Shutting down the connection manager releases the connection whether or not the
	    	// request succeeded.
	    	httpclient.getConnectionManager().shutdown();
	    }
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void postMsg()  
	{
			// Price-drop messages count only when those notices are enabled, while trigger
			// messages always count. Both queues are cleared only inside this branch, after the
			// push and email steps.
			if(((pricedropMsgList.size() != 0)&&pricedropnotify)||(triggerMsgList.size()!=0))
			{
				if(pushMessage)
				{
					// The title count is the enabled price drops plus the triggers, so 3 drops and
					// 1 trigger give 4; the content text shows the trigger count alone.
					String title = String.format(getString(R.string.pushmsgformatdrop), (pricedropnotify?pricedropMsgList.size():0)+triggerMsgList.size());
					String  contenttext = String.format(getString(R.string.pushmsgformattrigger), triggerMsgList.size());

		            NotificationCompat.Builder mBuilder =
		            new NotificationCompat.Builder(this)
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setContentTitle(title)
		            .setContentText(contenttext)
		            .setWhen(System.currentTimeMillis())
		            .setAutoCancel(true);
		    	    Intent resultIntent = new Intent(this, MainActivity.class);
		    		// Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses the
		    		// PendingIntent with request code 0, and setAutoCancel removes the
		    		// notification on tap.
		    		PendingIntent mainIntent = PendingIntent.getActivity(this, 0, resultIntent,
		    				PendingIntent.FLAG_UPDATE_CURRENT);

		            mBuilder.setContentIntent(mainIntent);
		           
	                mBuilder.setDefaults(Notification.DEFAULT_ALL);	                
		            NotificationManager mNotificationManager =
		            	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				}
				if(emailNotify)
				{
					postData();
				}
				pricedropMsgList.clear();
									
				triggerMsgList.clear();			
			
			}
	}	
	
	public boolean isNetworkConnected()
	{ 
		boolean connected = true;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 	    
		if(wifiOnly==false)
		{
			// Without the Wi-Fi-only setting, any active connection counts; with it, only the
			// Wi-Fi network is checked.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isConnected()) 
			{
				connected = false;			    
			}
		}
		else //get wifi status
		{
			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			// check if we're connected
			if (mWifi == null || !mWifi.isConnected()) 
			{
			    connected = false;
			}		
		}
		return connected; 
	}

	
	@Override
	public IBinder onBind(Intent intent) {		
		// The service is started, not bound, so returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {		
		super.onCreate();
		// The data list is a shared singleton. This service registers itself as its handler, and
		// the database load runs only while the list is not yet initialized.
		amznlist  = AmznDataList.INSTANCE;
		amznlist.setServiceHanlder(this);	
		if(!amznlist.isInitialized())
		{
			amznlist.setSQLDB(this);
			amznlist.initListFromDb();
		}

		AmznDbHelper dbhelper=new AmznDbHelper(this);
    	SQLiteDatabase db = dbhelper.getReadableDatabase();
		try 
		{
			// If a setting key is missing, getAsString returns null and the equals or parseInt
			// call throws. The catch logs it, and any settings not yet read keep their field
			// defaults.
			initSetting(db);
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}

	}

	@Override
	public void onDestroy() {		
		// The service unregisters from the shared list before it cancels the alarm.
		amznlist.setServiceHanlder(null);
		cancelAlarm();
		super.onDestroy();
	}
	
	/**
	 * synchronized stops two callers from both seeing alarmCalled as true and registering twice.
	 * Nothing is re-armed while the service is disabled or when the run did not come from a
	 * RUNUPDATE intent.
	 */
	public synchronized void callRunnable()
	{
		if(runservice)
		{
			if(alarmCalled)
			{
				alarmCalled=false;
				registerAlarm();
			}
		}
	}
	
	
	private void registerAlarm()
	{
		alarm.setAlarm(this,postdelay);
		
	}
	private void cancelAlarm()
	{
		alarm.cancelAlarm(this);
	}

	@SuppressLint("NewApi")
	private void initSetting(SQLiteDatabase db)
	{
		
		// Each SETTING row is read as a key in column 0 and a value in column 1; a later duplicate
		// key overwrites an earlier one.
		Cursor c = db.query(false, "SETTING", new String[]{"*"}, null, null, null, null, null,null,null);
		ContentValues content = new ContentValues();
		while(c.moveToNext())
		{
			content.put(c.getString(0),c.getString(1));			
		}
		c.close();
		if(content.getAsString("RUNSERVICE").equals("true"))
		{
			runservice = true;
		}
		else
		{
			runservice = false;
		}
		// POSTDELAY and PRICEDROPPERCENT must be integer strings, or parseInt throws.
		postdelay = Integer.parseInt(content.getAsString("POSTDELAY"));
		emailAddress = content.getAsString("EMAILADDRESS");
		if(content.getAsString("EMAILENABLE").equals("true"))
		{
			emailNotify = true;
		}
		else
		{
			emailNotify = false;
		}
		if(content.getAsString("PRICEDROPENABLE").equals("true"))
		{
			pricedropnotify = true;
		}
		else
		{
			pricedropnotify = false;
		}
		
		pricedroppercent = Integer.parseInt(content.getAsString("PRICEDROPPERCENT"));
		if(content.getAsString("WIFIONLY").equals("true"))
		{
			wifiOnly = true;
		}
		else
		{
			wifiOnly = false;
		}
		if(content.getAsString("PUSHMESSAGE").equals("true"))
		{
			pushMessage = true;
		}
		else
		{
			pushMessage=false;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null)
		{
			Bundle bl= intent.getExtras();
			if((bl!=null)&&bl.containsKey(SERVICETYPE))
			{
				// A missing or unknown SERVICETYPE falls through to the alarm check below.
				switch(bl.getInt(SERVICETYPE))
				{
				case SETTINGUPDATE:
					{
						// Every setting is overwritten from the extras, so a missing boolean reads
						// as false and a missing int reads as 0.
						runservice = bl.getBoolean("RUNSERVICE");
						int newpostdelay = bl.getInt("POSTDELAY");
						// Only a changed delay forces re-registration, by clearing alarmSet and
						// setting restartAlarm.
						if(postdelay!=newpostdelay)
						{
							postdelay = newpostdelay;					
							restartAlarm = true;
							alarmSet = false;
						}
						emailNotify = bl.getBoolean("EMAILENABLE");
						emailAddress = bl.getString("EMAILADDRESS");
						pricedropnotify = bl.getBoolean("PRICEDROPENABLE");
						pricedroppercent = bl.getInt("PRICEDROPPERCENT");
						pushMessage=bl.getBoolean("PUSHMESSAGE");
						wifiOnly = bl.getBoolean("WIFIONLY");
					}
				break;
				case RUNUPDATE:
					// Marks this run as alarm-driven so that callRunnable re-arms the alarm
					// afterwards; the intent is ignored while the service is disabled.
					if(runservice)
					{
						alarmCalled = true;
						alarmSet = true;
						runUpdateAction();
					}
					break;
				default:
					break;
				}
			}
		}
		// This runs once per service instance unless a delay change cleared alarmSet.
		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so an
		// existing alarm is kept unless restartAlarm asks for a new one.
		if(alarmSet==false)
		{
			if((PendingIntent.getBroadcast(this, 0,new Intent(this,AlarmService.class), PendingIntent.FLAG_NO_CREATE)!=null)&&restartAlarm==false)
			{           
				
			}
			else
			{
				registerAlarm();
				restartAlarm = false;
			}
			alarmSet = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
