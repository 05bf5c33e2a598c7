/*
 * Runs on the IntentService worker thread when AldaTiaGCMRegister.register starts it, and sends
 * this device's registration id to the server. If no id is saved, registerInBackground fetches a
 * token, sends it through ServerUtilities and saves it; otherwise the saved id is sent again. Both
 * paths hand the work to an AsyncTask, so onHandleIntent returns before registration finishes, and
 * its final log of regid can still show the old or empty value.
 */
package com.aldatia.niceplaygcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

public class GCMIntentService extends IntentService {
    /**
     * Reset to null when the resend task finishes.
     */
    static AsyncTask<Void, Void, Void> nRegisterTask;
    private static final String TAG = "GCMIntentService";
    /**
     * Shared between onHandleIntent and the background token task, which overwrites it with the
     * new token.
     */
    private static String regid;

    public GCMIntentService() {
        // The string passed to IntentService only names the worker thread.
        super("YOUR_GCM_SENDER_ID");
        Log.i("GCM","onHandleIntent start");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("GCM", "onHandleIntent start");
        // Lets AldaTiaGCMRegister.releaseRegisterGCM remove the display-message receiver that
        // register added before starting this service.
        AldaTiaGCMRegister.registerBoolean = true;
        regid = Saveaccountandpassword.GetRegIDString(this);
        // An empty saved id means no earlier registration was saved, so a new token is requested.
        if (regid.isEmpty()) {
           registerInBackground();
        } else {
            nRegisterTask = new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... arg0) {

                    Log.i("GCM", "3 regid = " + regid);
                    ServerUtilities.register(GCMIntentService.this, regid);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    nRegisterTask = null;
                }


            };
            nRegisterTask.execute(null, null, null);
        }

        Log.i("GCM", "RegId =" + regid);
        Log.i("tag", "version :" + CommonUtilities.version);
        Log.i("GCM","SENDER_ID = YOUR_GCM_SENDER_ID");
        Log.i("GCM", "onHandleIntent end");

    }

    /**
     * Fetches a token on a background thread. Only a non-empty token is sent and saved, so a logged
     * failure leaves the stored id empty and the next start tries again.
     */
    private void registerInBackground() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String msg = "";
                try {
                    InstanceID instanceID = InstanceID.getInstance(GCMIntentService.this);
                    regid = instanceID.getToken("YOUR_GCM_SENDER_ID",
                            "GCM");
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("GCM", msg);

                    if (regid != null && regid.length() != 0) {
                        CommonUtilities.displayMessage(GCMIntentService.this,
                                "Your device registred with GCM");
                        // The server call comes before saving, so if it throws, the catch below
                        // skips the save and the next start fetches a token again.
                        ServerUtilities.register(GCMIntentService.this, regid);
                        Saveaccountandpassword.saveRegIDAndAppVersion(regid,
                                GCMIntentService.this);
                    } else {
                        Log.i("GCM", "GCM registerInBackground error");
                    }
                } catch (Exception e) {
                    msg = "Error :" + e.getMessage();
                    Log.e("GCM", msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }

        }.execute(null, null, null);
    }
}
