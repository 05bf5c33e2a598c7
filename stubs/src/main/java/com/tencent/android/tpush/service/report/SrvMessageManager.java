// Stand-in for the push SDK's message manager, which no registry serves: it has only the report
// call that ReportTask makes, and logs the report instead of sending it to the push server.
package com.tencent.android.tpush.service.report;

import android.content.Context;
import android.util.Log;

public class SrvMessageManager {

    public void report(Context context, Long msgId) {
        Log.i("SrvMessageManager", "report " + msgId + " for " + context.getPackageName());
    }
}
