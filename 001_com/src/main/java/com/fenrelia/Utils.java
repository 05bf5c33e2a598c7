package com.fenrelia;

import android.os.Handler;
import android.os.Looper;

public class Utils {

    /**
     * Runs the callback on the main thread, after what the main thread is doing now.
     */
    public static void runOnMain(Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }
}
