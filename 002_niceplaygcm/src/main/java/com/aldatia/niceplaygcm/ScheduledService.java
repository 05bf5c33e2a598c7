/*
 * Receives the alarms set by AldaTiaGCMRegister.AddScheduledService and AddScheduledServiceById
 * and turns each one into a notification. It checks the action, reads the title, msg and id
 * extras, logs the time and posts through generateNotificationNew, so the message joins the stored
 * history just like a GCM message.
 */
package com.aldatia.niceplaygcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class ScheduledService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NPGCM","onReceive");
        Log.i("NPGCM","Action = " +intent.getAction()  );
        // The action is compared case-insensitively; intents with any other action are ignored.
        if (!intent.getAction().equalsIgnoreCase("com.aldatia.niceplaygcm.Schedule" ))
            return;

        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");


        // The id extra is only logged; the notification always uses id 1 and replaces the one
        // currently showing.
        int id = intent.getIntExtra("id", 0);

        Calendar time = Calendar.getInstance();
        long nowtime = System.currentTimeMillis();
        time.setTimeInMillis(nowtime);

        Log.e("NPGCM", "ID:"+id+" Now Time is " + time.getTime());
        Log.e("NPGCM", "ID:"+id+" Now MilliTime is " + nowtime);

        AldaTiaGcmListenerService.generateNotificationNew(context, 1, msg,title);


    }
}
