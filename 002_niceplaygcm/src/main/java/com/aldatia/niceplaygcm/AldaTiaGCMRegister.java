/*
 * Drives GCM registration, unregistration and local scheduled notifications through shared static
 * state. register stores the caller's Context in the static context field, which
 * isConnectingToInternet, checkPlayServices, deleteInstanceToken and releaseRegisterGCM all read,
 * so register or unregister has to run before them. When a network is connected and Play services
 * report success, register listens for the display-message broadcast and starts GCMIntentService.
 * AddScheduledService and AddScheduledServiceById set wake-up alarms that fire ScheduledService
 * and record each request code in Saveaccountandpassword slots 0..count-1, so
 * ClearNotificationInfo can rebuild matching PendingIntents and cancel them. unregister deletes
 * the instance token and clears the stored registration id on background threads.
 */
package com.aldatia.niceplaygcm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Calendar;

public class AldaTiaGCMRegister {

	/**
	 * Holds the pending unregister task so releaseRegisterGCM can cancel it; its onPostExecute
	 * resets it to null.
	 */
	static AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Set by register and unregister; the private helpers call methods on it, so one of those two
	 * calls must have run first.
	 */
	static Context context;

    private  static final String TAG = "GCM";

	public static String LargeIcon =""; 
	public static String SmallIcon ="";
	/**
	 * Set true by GCMIntentService when it handles its intent; releaseRegisterGCM removes the
	 * receiver only while it is true and then clears it, so a second release does not unregister
	 * again.
	 */
	public static boolean registerBoolean = false;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Catches and logs every exception from realRegister, so a missing dependency or a failed
	 * service start never reaches the caller.
	 */
	public static void register(Context _context) {

		context = _context;
        Log.i(TAG, "register start");
        // Make sure the device has the proper dependencies.
        try {
            realRegister();
		} catch (UnsupportedOperationException e) {
			Log.e("AldaTiaGCM", "Can't register gcm on this device");
			Log.e("AldaTiaGCM", e.toString());
		} catch (Exception e) {
			Log.e("AldaTiaGCM", e.toString());
		}
	}

    private static void realRegister(){
        Log.i(TAG, "check internet");
        // Offline, or with Play services unavailable, nothing is registered and nothing is retried
        // here; the caller has to call register again later.
        if (isConnectingToInternet()) {
            Log.i(TAG, "Internet connected");
            if (checkPlayServices()) {
                // Register custom Broadcast receiver to show messages on activity
                context.registerReceiver(mHandleMessageReceiver, new IntentFilter(
                        "com.aldatia.niceplaygcm.DISPLAY_MESSAGE"));
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(context, GCMIntentService.class);
                // GCMIntentService decides whether to fetch a new token or resend the stored one.
                context.startService(intent);

            }
        } else {
            Log.i(TAG, "Internet not connected");
        }
    }

    /**
     * Only wakes the device for a moment: acquire is followed at once by release, and the intent's
     * contents are ignored.
     */
    private static final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(context.getApplicationContext());
            // Releasing wake lock
            WakeLocker.release();
        }
    };

    /**
     * Cancels every alarm whose request code was recorded by AddScheduledService or
     * AddScheduledServiceById, then resets the count. Request code 0 is cancelled too; only a slot
     * with no stored index (-1) is skipped.
     */
    public  static void ClearNotificationInfo(Context context){
        Log.i("AldaTiaGCMRegister","ClearNotificationInfo Start");
        // Empties the stored message history and unread count first, so the next notification
        // starts a fresh list.
        AldaTiaGcmListenerService.ClearNotificationInfo(context);
        int cn = Saveaccountandpassword.getNotifiAlarmCode(context);
        Log.i("AldaTiaGCMRegister","ClearNotification count is " +cn);
        // Slots are read by position 0..cn-1, the order the scheduling methods write them; with cn
        // 3 and stored indexes 512, -1, 7, the alarms for 512 and 7 are cancelled.
        if (cn!=0){

            Log.i("AldaTiaGCMRegister", "ClearNotification count is not 0 start clean");

            for (int i = 0; i< cn; i++) {
                int index = Saveaccountandpassword.getNotifiAlarmindex(context, i);

                Log.i("AldaTiaGCMRegister", "ClearNotification count "+i +" index " + index);
                if (index!=-1) {
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent scheduledIntent = new Intent(context, ScheduledService.class);
                    // The action must match the scheduled intent for the alarm to be cancelled
                    scheduledIntent.setAction("com.aldatia.niceplaygcm.Schedule");
                    // To cancel, this must equal the PendingIntent used when scheduling: same
                    // ScheduledService component, action and request code. Extras are not part of
                    // that match, so they can be left out here.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, scheduledIntent, 0);

                    Log.i("AldaTiaGCMRegister", "ClearNotification cleaning message " + index);
                    mgr.cancel(pendingIntent);
                }
            }

        }
        // With the count back at 0, later schedules reuse slots from 0 and overwrite the old
        // indexes.
        Saveaccountandpassword.saveNotifiAlarmCode(context, 0);
        Log.i("AldaTiaGCMRegister","ClearNotificationInfo End");

    }

    public static void AddNotification(final Context context, String message,
            String MsgTitle) {
        Log.i("AldaTiaGCMRegister", "AddNotification Message = "+message);
        // Uses notification id 1, so it replaces whatever notification with id 1 is showing,
        // including ones from GCM messages and scheduled alarms.
        AldaTiaGcmListenerService.generateNotificationNew(context, 1, message, MsgTitle );

    }

    public static void AddScheduledService(Context context, long addedMilliSecTime, String MsgTitle, String message ){

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, ScheduledService.class);
        intent.setAction("com.aldatia.niceplaygcm.Schedule");
        intent.putExtra("title", MsgTitle);
        intent.putExtra("msg", message);
        // code is the next free slot; the index is saved there before the count is incremented.
        int code = Saveaccountandpassword.getNotifiAlarmCode(context);
        // Request code is the uptime in milliseconds modulo 10000, so it lies in 0..9999; an
        // uptime of 123456 ms gives 3456.
        int index = (int) (SystemClock.elapsedRealtime() % 10000);
        intent.putExtra("id", index);
        Log.i("AldaTiaGCMRegister","Saveing index is " + index);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index,
                intent, 0);

        // Save this notification's id for clean notification, if need it
        Saveaccountandpassword.saveNotifiAlarmindex(context, code, index);
        Saveaccountandpassword.saveNotifiAlarmCode(context, code+1);

        long nowtimemilli = System.currentTimeMillis();
        Calendar time = Calendar.getInstance();
        // Wall-clock target: addedMilliSecTime after now, e.g. 60000 is one minute from now;
        // RTC_WAKEUP wakes the device at that time.
        time.setTimeInMillis(nowtimemilli + addedMilliSecTime);

        Log.i("AldaTiaGCMRegister",
                "AddScheduledService Add Message "+message+" after " + addedMilliSecTime / 1000 + " sec" );
        Log.i("AldaTiaGCMRegister",
                "AddScheduledService Set Time is " + time.getTime());

        try {
            // From KitKat on, set may defer and batch alarms, so setExact is used there to fire at
            // the requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
            }else {
                mgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
            }
        }catch (Exception e){
            Log.e("AldaTiaGCMRegister","Setting Alarm Failed ...." + e.toString());
        }

    }

    /**
     * Same as AddScheduledService, but the caller supplies the request code. Calling again with
     * the same id yields an equal PendingIntent, so the new alarm replaces the one set earlier
     * with that id, while the id is still recorded in a new slot each time.
     */
    @SuppressLint("NewApi")
	public static void AddScheduledServiceById(Context context, long addedMilliSecTime, String MsgTitle, String message, int id ){

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(context, ScheduledService.class);
        intent.setAction("com.aldatia.niceplaygcm.Schedule");
        intent.putExtra("title", MsgTitle);
        intent.putExtra("msg", message);
        int code = Saveaccountandpassword.getNotifiAlarmCode(context);
        intent.putExtra("id", id);
        Log.i("AldaTiaGCMRegister","Saveing index is " + id);

        PendingIntent.getService(context, id, intent, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                intent, 0);

        // Save this notification's id for clean notification, if need it
        Saveaccountandpassword.saveNotifiAlarmindex(context, code, id);
        Saveaccountandpassword.saveNotifiAlarmCode(context, code+1);

        long nowtimemilli = System.currentTimeMillis();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(nowtimemilli + addedMilliSecTime);

        Log.i("AldaTiaGCMRegister",
                "AddScheduledService Add Message "+message+" after " + addedMilliSecTime / 1000 + " sec" );
        Log.i("AldaTiaGCMRegister",
                "AddScheduledService Set Time is " + time.getTime());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, nowtimemilli + addedMilliSecTime, pendingIntent);
            }else {
                mgr.set(AlarmManager.RTC_WAKEUP, nowtimemilli + addedMilliSecTime, pendingIntent);
            }
        }catch (Exception e){
            Log.e("AldaTiaGCMRegister","Setting Alarm Failed ...." + e.toString());
        }

    }


    /**
     * Does nothing offline. When online, it deletes the instance token and, if a registration id
     * is stored, tells the server and then clears the stored id; both steps run off the main
     * thread.
     */
    public static void unregister(final Context _context) {
		context = _context;

		if (isConnectingToInternet()) {
			deleteInstanceToken();
            final String regId = Saveaccountandpassword.GetRegIDString(context);
            // An empty stored id means nothing was registered, so the server call is skipped.
            if (!regId.equals("")) {

                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        ServerUtilities.unregister(_context, regId);

                        // Clearing the id after the server call makes the next register fetch a
                        // fresh token.
                        Saveaccountandpassword.saveRegIDAndAppVersion("", context);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }

		}
            
	}

    /**
     * deleteToken does network I/O, so it runs in a background task; an IOException is only
     * logged.
     */
    private static void deleteInstanceToken(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    InstanceID.getInstance(context).deleteToken("YOUR_GCM_SENDER_ID",
                            "GCM");
                } catch (IOException e) {
                    Log.e("GCM", "InstanceID deleteToken Error "+ e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute(null, null, null);
    }


	/**
	 * Returns true if any network from getAllNetworkInfo is CONNECTED; a null manager or list
	 * counts as offline.
	 */
	private static boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}

    /**
     * Any result other than SUCCESS counts as unavailable. No resolution dialog is shown, so a
     * problem the user could fix still returns false.
     */
    private static boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Cancels a pending unregister task and removes the display-message receiver; an exception
     * from unregisterReceiver is caught and logged.
     */
    public static void releaseRegisterGCM(){
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            if (registerBoolean) {
                context.unregisterReceiver(mHandleMessageReceiver);
                registerBoolean = false;
            }
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }

    }

}
