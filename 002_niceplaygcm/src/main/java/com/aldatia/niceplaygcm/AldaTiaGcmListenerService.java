/*
 * Shows incoming GCM and locally scheduled messages as one grouped notification and keeps the
 * history that feeds it. onMessageReceived passes each non-blank message to
 * generateNotificationNew, which AldaTiaGCMRegister and ScheduledService also call.
 * generateNotificationNew reads earlier messages through generateJsonMessage and increments the
 * unread count, both persisted through Saveaccountandpassword. It then posts an inbox-style
 * notification when there is history, or a big-text one when there is none. ClearNotificationInfo
 * empties the history and count, so the next notification starts alone.
 */
package com.aldatia.niceplaygcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service used for receiving GCM messages. When a message is received this service shows it as a notification.
 */
public class AldaTiaGcmListenerService extends GcmListenerService {


    private static final String TAG = "AldaTiaGcmListenerService";



    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from,data);


        // A null bundle is ignored.
        if (data != null) {
            String message = data.getString("message", "");
            String title = data.getString("title", "");

            Log.d(TAG, "message = " + message + " , title = " + title);

            // Blank or whitespace-only messages are dropped, so they neither post a notification
            // nor enter the stored history.
            if (message.trim().equals("")) {
                return;
            }
            // Always id 1, so each message replaces the previous notification instead of adding
            // another.
            generateNotificationNew(this, 1, message, title);
        }
    }



    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context,
            String message, String title) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = 0x0;
        long when = System.currentTimeMillis();
        Intent notificationIntent = null;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {

            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            icon = ai.icon;
            notificationIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
        } catch (PackageManager.NameNotFoundException e) {

            notificationIntent = new Intent(context, pm
                    .getLaunchIntentForPackage(pkgName).getComponent()
                    .getClass());
        }
        Notification notification = new Notification(icon, message, when);
        notification.tickerText = message;

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
        notification.contentIntent = intent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Vibrate if vibrate is enabled
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);

    }


    /**
     * Reloaded from the saved count on each notification, so between calls it only reflects the
     * last notification posted in this process.
     */
    public static int numMessages = 0;

    /**
     * Holds the stored JSON history text as generateJsonMessage last read or wrote it, not the
     * current message.
     */
    public static String message = "";

    /**
     * Leaves any posted notification in place; it only resets what the next one will show.
     */
    public static void ClearNotificationInfo(Context context) {

        Saveaccountandpassword.saveNotifiMessage(context, "");
        Saveaccountandpassword.saveNotifiCount(context, 0);
    }

	/**
	 * notificationId is the id passed to notify.
	 */
	public static void generateNotificationNew(Context context, int notificationId,
            String message, String title) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "app_icon";
        String smallName = "small_notification_icon";
        // Icons are looked up by resource name in the host app's drawables; getIdentifier returns
        // 0 when the name is not found.
        int smallicon = context
                .getResources()
                .getIdentifier(smallName, "drawable", context.getPackageName());

        int largeicon = context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        Bitmap largeiconbm = BitmapFactory.decodeResource(context.getResources(),
                largeicon);


        // Returns earlier messages newest first and appends this message to the stored history, so
        // oldMessages never contains the current message.
        List<String> oldMessages = generateJsonMessage(context, message);

        // The count is loaded, incremented and saved before posting: with a saved count of 2, the
        // notification shows 3.
        numMessages = Saveaccountandpassword.getNotifiCount(context);

        numMessages++;

        Saveaccountandpassword.saveNotifiCount(context, numMessages);
        
        NotificationCompat.Style style=null;
        // With history, the inbox lists the new message first and then the older ones newest
        // first; with history A, B and new message C, the lines are C, B, A and the title reads "3
        // new notes" when the count is 3.
        if(oldMessages.size()!=0){
        	style = new NotificationCompat.InboxStyle();
        	((NotificationCompat.InboxStyle) style).addLine(message);
            for (int i = 0; i < oldMessages.size(); i++) {
            	((NotificationCompat.InboxStyle) style).addLine(oldMessages.get(i));
            }
        	((NotificationCompat.InboxStyle) style).setBigContentTitle(numMessages
                    + " new notes").setSummaryText("+" + numMessages + " more");
            
        }else{
        
        	// First message after a clear: only the message itself, expanded as big text.
        	style = new NotificationCompat.BigTextStyle();
        	((NotificationCompat.BigTextStyle) style).bigText(message);
        }

        long when = System.currentTimeMillis();

        Intent notificationIntent = null;
        String pkgName = context.getPackageName();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // host app needs one.
        notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // CLEAR_TOP with SINGLE_TOP brings an existing activity instance to the front instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0 reuse any existing PendingIntent for this launch intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        Notification myNotification;
       
            myNotification = new NotificationCompat.Builder(
                    context.getApplicationContext())
                    .setAutoCancel(true)
                    		.setStyle(style)	
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(smallicon)
                    .setLargeIcon(largeiconbm)
                    .setNumber(numMessages)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setTicker("11").setContentIntent(intent).build();

        // Fields set after build() override the builder: the ticker becomes the message and
        // vibration is added to the defaults.
        myNotification.when = when;
        myNotification.tickerText = message;

        myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        myNotification.defaults |= Notification.DEFAULT_SOUND;
        myNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // A call with an id already showing replaces that notification in place.
        notificationManager.notify(notificationId, myNotification);

    }

    /**
     * History is stored as a JSON object whose "arraytype" array holds {"msg": text} entries,
     * oldest first. Returns the earlier texts newest first, then appends data and saves. If the
     * stored text is empty, is not valid JSON or has no such array, the history restarts with only
     * data and an empty list is returned.
     */
    private static List<String> generateJsonMessage(Context context, String data) {

        List<String> stringlistmessage = new ArrayList<String>();

        Log.i(TAG, "last message is " + message);

        message = Saveaccountandpassword.getNotifiMessage(context);

        JSONObject obj;
        try {
            obj = new JSONObject(message);
            JSONArray listary = obj.getJSONArray("arraytype");
            Log.i(TAG, "listary length is " + listary.length());

            // An existing but empty array is treated the same as no history.
            if (listary.length() != 0) {

            	//  get old messages
                for (int i = listary.length() - 1; i >= 0; i--) {
                    stringlistmessage.add(listary.getJSONObject(i).getString(
                            "msg"));
                }

                // add the new message
                JSONObject newmsgobj = new JSONObject();
                newmsgobj.put("msg", data);
                // Appending at the end keeps the array oldest first, which is why the read loop
                // runs backwards.
                listary.put(newmsgobj);
                obj.put("arraytype", listary);
                message = obj.toString();
                Saveaccountandpassword.saveNotifiMessage(context, message);
                Log.e(TAG, "listary.length()!=0 +" + message);
            } else {
            	// create a new messages collection array
                obj = new JSONObject();
                JSONArray msgArray = new JSONArray();
                JSONObject msg = new JSONObject();
                try {
                    msg.put("msg", data);
                    msgArray.put(msg);
                    obj.put("arraytype", msgArray);
                } catch (JSONException e) {
                    message = "";
                }
                message = obj.toString();
                Log.e(TAG, "listary.length()==0 +" + message);
                Saveaccountandpassword.saveNotifiMessage(context, message);
            }

        } catch (JSONException e) {
            // Reached for unparsable text or a missing array key; the old history is discarded and
            // replaced by a one-entry array.
            Log.e(TAG, "JSONException+" + e.toString());

            obj = new JSONObject();
            JSONArray msgArray = new JSONArray();
            JSONObject msg = new JSONObject();
            try {
                msg.put("msg", data);
                msgArray.put(msg);
                obj.put("arraytype", msgArray);

            } catch (JSONException f) {
                message = "";
            }

            message = obj.toString();
            Log.e(TAG, "msg +" + message);
            Saveaccountandpassword.saveNotifiMessage(context, message);

        }

        return stringlistmessage;

    }

}
