package com.welnoto.pricenotifier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * One-shot alarm for AmznService. Its broadcast starts the service with RUNUPDATE, and the
 * service sets the next alarm when the update is done.
 */
public class AlarmService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AmznService.class);
		service.putExtra(AmznService.SERVICETYPE, AmznService.RUNUPDATE);
		context.startService(service);
	}

	/**
	 * Sets the alarm the given number of seconds ahead, through the same PendingIntent that
	 * AmznService looks up with FLAG_NO_CREATE.
	 */
	public void setAlarm(Context context, int seconds){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class), 0);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, pi);
	}

	public void cancelAlarm(Context context){
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class), PendingIntent.FLAG_NO_CREATE);
		if(pi != null){
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			pi.cancel();
		}
	}
}
