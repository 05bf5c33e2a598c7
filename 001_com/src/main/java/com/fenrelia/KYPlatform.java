package com.fenrelia;

import android.util.Log;

/**
 * Hands the SDK's results to the game through the one callback that the game sets; 141 means
 * that every permission is granted.
 */
public class KYPlatform {
    private static IPlatformCallback _callback;

    public static void setCallback(IPlatformCallback callback) {
        _callback = callback;
    }

    public static void callback(int code, String msg) {
        if (_callback == null) {
            Log.i("KYPlatform", "no callback set for result " + code);
            return;
        }
        _callback.OnCallBack(code, msg);
    }

    public interface IPlatformCallback {
        void OnCallBack(int code, String msg);
    }
}
