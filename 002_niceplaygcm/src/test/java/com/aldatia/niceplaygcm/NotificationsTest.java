/*
 * Checks with Robolectric how pushed GCM messages, direct calls and scheduled alarms turn into the
 * notification with id 1. Setup gives the package a launcher activity, which the notification's
 * content intent is expected to open. A first message shows as big text. Later messages show as
 * inbox lines, newest first, with a count, and a blank message is not added. Alarms set through
 * AldaTiaGCMRegister fire into a notification, and ClearNotificationInfo cancels them and starts
 * the history afresh.
 */
package com.aldatia.niceplaygcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // The game's launcher activity, which a notification opens.
        ComponentName game = new ComponentName(app, "com.example.Game");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a launch intent for the package resolve to this activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification shown() {
        // Returns null while nothing has been shown under id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void push(String message) {
        // GcmListenerService's onStartCommand acts only on this action; it passes "from"
        // separately and leaves message and title in the bundle.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("message", message).putExtra("title", "T");
        Robolectric.buildService(AldaTiaGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessagesShowAsBigTextThenAsAnInbox() {
        push("a");
        assertEquals("a", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("T", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("com.example.Game", shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());

        push("b");
        push("  ");
        // Lines are newest first, and the blank push adds nothing: two lines and a count of 2, not
        // 3.
        assertArrayEquals(new CharSequence[] {"b", "a"}, shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals("2 new notes", shown().extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(2, shown().number);
    }

    @Test
    public void addNotificationShowsAtOnceAndJoinsTheHistory() {
        push("a");
        // AddNotification shows at once, with no alarm, and puts its message ahead of the pushed
        // one.
        AldaTiaGCMRegister.AddNotification(app, "m", "T");
        assertArrayEquals(new CharSequence[] {"m", "a"}, shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void scheduledAlarmsFireIntoANotification() {
        long before = System.currentTimeMillis();
        AldaTiaGCMRegister.AddScheduledService(app, 60000, "T", "later");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is read inside the call, so it lies between before+60000 and the
        // current time plus 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        alarms.fireAlarm(alarm);
        // Runs any main-thread work the fired alarm queued before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("later", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        AldaTiaGCMRegister.AddScheduledServiceById(app, 1000, "T", "by id", 42);
        alarm = alarms.peekNextScheduledAlarm();
        // The id given to AddScheduledServiceById becomes the PendingIntent's request code.
        assertEquals(42, shadowOf(alarm.operation).getRequestCode());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier alarm message is still in the history, so this one shows as the first inbox
        // line.
        assertEquals("by id", shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
    }

    @Test
    public void anotherActionIsIgnored() {
        // An intent with any action other than the scheduled one should post nothing.
        new ScheduledService().onReceive(app, new Intent("other").putExtra("msg", "m"));
        assertNull(shown());
    }

    @Test
    public void clearCancelsEveryAlarmAndRestartsTheHistory() {
        AldaTiaGCMRegister.AddScheduledServiceById(app, 1000, "T", "one", 7);
        AldaTiaGCMRegister.AddScheduledService(app, 2000, "T", "two");
        AldaTiaGCMRegister.AddNotification(app, "m", "T");
        // Only the two scheduled calls set alarms; AddNotification sets none.
        assertEquals(2, alarms.getScheduledAlarms().size());

        AldaTiaGCMRegister.ClearNotificationInfo(app);
        // Both alarms are cancelled, including the one with id 7.
        assertEquals(0, alarms.getScheduledAlarms().size());
        AldaTiaGCMRegister.AddNotification(app, "n", "T");
        assertEquals("n", shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The history restarted, so n shows as big text with a count of 1.
        assertEquals(1, shown().number);
    }
}
