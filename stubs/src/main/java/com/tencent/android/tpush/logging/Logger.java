// Stand-in for the push SDK's logger, which no registry serves: hands on to android.util.Log.
package com.tencent.android.tpush.logging;

import android.util.Log;

public class Logger {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
