package com.aldatia.niceplaygcm;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {

    /**
     * The game's app server, such as "http://host:port", set by the game before register.
     * ServerUtilities posts to its /register and /unregister.
     */
    public static String SERVER_URL = "";

    static final String version = "1.0";

    /**
     * Broadcasts the message to the receiver that AldaTiaGCMRegister registers.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent("com.aldatia.niceplaygcm.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
