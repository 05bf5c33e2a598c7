/*
 * Drives PermissionUtil's permission walk with Robolectric through its static state, which is the
 * index into the permission list and the current dialog. It reads the codes that KYPlatform hands
 * to the callback set here. The walk explains each missing permission in a dialog, asks for it
 * with request code 8090 on submit, and reports 141 once when every permission is granted. A
 * denial with rationale explains the same permission again. A denial without rationale offers a
 * settings dialog that opens the app details screen, and the walk restarts when that screen
 * returns with MY_PERMISSIONS_EXTERNAL.
 */
package com.fenrelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.fenrelia.kuyousdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String STORAGE_W = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String STORAGE_R = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final List<Integer> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // PermissionUtil keeps its state in static fields that outlive a test, so each test resets
        // the index and the dialog first.
        PermissionUtil.currentPermissionIndex = 0;
        PermissionUtil.dialog = null;
        // Each code passed to KYPlatform.callback lands in results; with no callback set it would
        // only be logged.
        KYPlatform.setCallback((code, msg) -> results.add(code));
    }

    private void idle() {
        // Runs the work queued on Robolectric's main looper, which waits until idled; the tests
        // idle before they check dialogs or results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Dialog dialog, int id) {
        ((TextView) dialog.findViewById(id)).performClick();
    }

    private static String content(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private ShadowActivity.PermissionsRequest askedFor() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void walkExplainsEachMissingPermissionAndReports141Once() {
        // Only PHONE is left missing, so the walk is expected to stop at index 2 and explain that
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE_W, STORAGE_R);
        PermissionUtil.checkPer(activity);
        idle();
        assertEquals(2, PermissionUtil.currentPermissionIndex);
        assertTrue(PermissionUtil.dialog.isShowing());
        assertTrue(content(PermissionUtil.dialog).contains("手機權限"));

        click(PermissionUtil.dialog, R.id.submits);
        // Submit requests just the one explained permission, under request code 8090.
        assertEquals(8090, askedFor().requestCode);
        assertArrayEquals(new String[] {PHONE}, askedFor().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        PermissionUtil.onRequestPermissionsResult(8090, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // Exactly one 141 is expected once the last permission is granted.
        assertEquals(List.of(141), results);
    }

    @Test
    public void deniedWithRationaleExplainsAgainAndOtherResultsAreIgnored() {
        // Only STORAGE_W has a rationale, so its denial should explain it again instead of
        // offering settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE_W, true);
        PermissionUtil.checkPer(activity);
        idle();
        PermissionUtil.dialog.dismiss();

        // Both a result with another request code and an 8090 result with empty arrays are
        // expected to leave the dismissed dialog alone.
        PermissionUtil.onRequestPermissionsResult(1, new String[] {STORAGE_W}, new int[] {DENIED});
        PermissionUtil.onRequestPermissionsResult(8090, new String[0], new int[0]);
        idle();
        assertFalse(PermissionUtil.dialog.isShowing());

        PermissionUtil.onRequestPermissionsResult(8090, new String[] {STORAGE_W}, new int[] {DENIED});
        idle();
        assertTrue(PermissionUtil.dialog.isShowing());
        assertTrue(content(PermissionUtil.dialog).contains("讀寫文件"));
        // The index stays 0, because the denied permission is the first one.
        assertEquals(0, PermissionUtil.currentPermissionIndex);
    }

    @Test
    public void deniedForGoodOpensSettingsAndTheWalkRestartsOnReturn() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE_W, STORAGE_R);
        PermissionUtil.checkPer(activity);
        idle();
        click(PermissionUtil.dialog, R.id.submits);
        PermissionUtil.onRequestPermissionsResult(8090, new String[] {PHONE}, new int[] {DENIED});
        idle();
        // The settings offer is read as the latest dialog shown.
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(content(settings).contains("設置"));

        click(settings, R.id.submits);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionUtil.MY_PERMISSIONS_EXTERNAL, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
        // The index is already back at 0 when settings opens, so the walk restarts from the first
        // permission.
        assertEquals(0, PermissionUtil.currentPermissionIndex);

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // A result with any other request code reports nothing; only MY_PERMISSIONS_EXTERNAL
        // restarts the walk.
        PermissionUtil.onActivityResult(1);
        idle();
        assertEquals(List.of(), results);
        PermissionUtil.onActivityResult(PermissionUtil.MY_PERMISSIONS_EXTERNAL);
        idle();
        assertEquals(List.of(141), results);
    }

    @Test
    public void checkPermissionsAsksOnlyForThoseNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE_W);
        // STORAGE_W is granted, so the request is expected to hold only PHONE.
        PermissionUtil.checkPermissions(new String[] {STORAGE_W, PHONE}, activity);
        assertArrayEquals(new String[] {PHONE}, askedFor().requestedPermissions);
    }
}
