/*
 * Sends a registration id to the app server as a form POST to /register or /unregister under
 * CommonUtilities.SERVER_URL. It blocks the calling thread until the status comes back or the
 * connection fails.
 */
package com.aldatia.niceplaygcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the game's app server at CommonUtilities.SERVER_URL about registration ids. Failures are
 * logged and not retried.
 */
public class ServerUtilities {
    private static final String TAG = "ServerUtilities";

    static void register(Context context, String regId) {
        post(CommonUtilities.SERVER_URL + "/register", regId);
    }

    static void unregister(Context context, String regId) {
        post(CommonUtilities.SERVER_URL + "/unregister", regId);
    }

    private static void post(String endpoint, String regId) {
        HttpURLConnection conn = null;
        try {
            // Encoding keeps characters such as & and = inside the value; for example, a=b is sent
            // as regId=a%3Db.
            byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Sets the Content-Length to body.length and streams the body without buffering it.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, is logged as a failure.
            int status = conn.getResponseCode();
            if (status != 200) {
                Log.e(TAG, endpoint + " failed with status " + status);
            }
        } catch (IOException e) {
            Log.e(TAG, endpoint + " failed: " + e);
        } finally {
            // conn is still null only when building the body or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
