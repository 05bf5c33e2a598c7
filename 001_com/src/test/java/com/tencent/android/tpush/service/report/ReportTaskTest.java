/*
 * Checks that ReportTask's report type chooses what it asks SrvMessageManager to report. It runs
 * one task per type and reads back the log lines tagged SrvMessageManager. Type 1 reports a null
 * id, type 2 reports -1, and type 3 only logs a warning.
 */
package com.tencent.android.tpush.service.report;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

    private static List<String> logsAfter(int reportType) {
        // Clearing first leaves only this run's lines.
        ShadowLog.clear();
        new ReportTask(new SrvMessageManager(), RuntimeEnvironment.getApplication(), reportType).run();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("SrvMessageManager")) {
                // Warnings get a "warn " prefix so they can be told apart from the info lines that
                // report writes.
                logs.add((item.type == Log.WARN ? "warn " : "") + item.msg);
            }
        }
        return logs;
    }

    @Test
    public void reportTypeChoosesTheReport() {
        String app = " for " + RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(List.of("report null" + app), logsAfter(1));
        assertEquals(List.of("report -1" + app), logsAfter(2));
        assertEquals(List.of("warn unknown report type"), logsAfter(3));
    }
}
