/*
 * Captures a manager, context and type at construction so that a later run makes at most one
 * report call, with the type choosing its second argument: null for type 1, -1L for type 2.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

// Runs one of the manager's report actions, chosen by the report type.
class ReportTask implements Runnable
{
  final SrvMessageManager manager;
  Context context;
  int reportType;

  public ReportTask(SrvMessageManager manager, Context context, int reportType)
  {
    this.manager = manager;
    this.context = context;
    this.reportType = reportType;
  }

  @Override
  public void run()
  {
    switch (this.reportType)
    {
    // Any type other than 1 or 2 only logs a warning and makes no report.
    default:
      com.tencent.android.tpush.logging.Logger.warn("SrvMessageManager", "unknown report type");
      return;
    case 1:
      this.manager.report(this.context, null);
      return;
    // Case 2 has no body, so it leaves the switch and reaches the call below, which passes -1L
    // instead of null.
    case 2:
    }
    this.manager.report(this.context, -1L);
  }
}
