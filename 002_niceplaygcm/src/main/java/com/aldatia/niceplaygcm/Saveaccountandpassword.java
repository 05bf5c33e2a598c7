package com.aldatia.niceplaygcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * SharedPreferences storage of the registration id with the app version it was saved under, the
 * notification history and count, and the request codes of scheduled alarms, one slot each.
 */
public class Saveaccountandpassword {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.aldatia.niceplaygcm", Context.MODE_PRIVATE);
    }

    private static int appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * "" when no id is stored, or when it was saved under another app version, so that an updated
     * app registers again.
     */
    public static String GetRegIDString(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getInt("appVersion", Integer.MIN_VALUE) != appVersion(context)) {
            return "";
        }
        return prefs.getString("regId", "");
    }

    public static void saveRegIDAndAppVersion(String regId, Context context) {
        prefs(context).edit().putString("regId", regId).putInt("appVersion", appVersion(context)).apply();
    }

    public static String getNotifiMessage(Context context) {
        return prefs(context).getString("notifiMessage", "");
    }

    public static void saveNotifiMessage(Context context, String message) {
        prefs(context).edit().putString("notifiMessage", message).apply();
    }

    public static int getNotifiCount(Context context) {
        return prefs(context).getInt("notifiCount", 0);
    }

    public static void saveNotifiCount(Context context, int count) {
        prefs(context).edit().putInt("notifiCount", count).apply();
    }

    public static int getNotifiAlarmCode(Context context) {
        return prefs(context).getInt("notifiAlarmCode", 0);
    }

    public static void saveNotifiAlarmCode(Context context, int code) {
        prefs(context).edit().putInt("notifiAlarmCode", code).apply();
    }

    public static int getNotifiAlarmindex(Context context, int slot) {
        return prefs(context).getInt("notifiAlarmindex" + slot, -1);
    }

    public static void saveNotifiAlarmindex(Context context, int slot, int index) {
        prefs(context).edit().putInt("notifiAlarmindex" + slot, index).apply();
    }
}
