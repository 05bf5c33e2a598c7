/*
 * Runs AldaTiaGCMRegister's registration against an AppServer on a loopback port and checks what
 * reaches the server, the stored id and the registered receiver. Setup points SERVER_URL at that
 * server and runs AsyncTask work inline. It also installs the package that GoogleApiAvailability
 * checks for. Teardown stops the server and releases the register. The tests start
 * GCMIntentService by hand from the intent that register starts.
 */
package com.aldatia.niceplaygcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.iid.InstanceID;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaGCMRegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        server = new AppServer(0);
        CommonUtilities.SERVER_URL = "http://127.0.0.1:" + server.port();
        // Any AsyncTask work runs on the calling thread, so its posts reach the server before the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installPlayServices();
    }

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @After
    public void tearDown() {
        server.stop();
        // Releasing after each test keeps a receiver or flag from one test out of the next.
        AldaTiaGCMRegister.releaseRegisterGCM();
    }

    private boolean displayReceiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.aldatia.niceplaygcm.DISPLAY_MESSAGE"));
    }

    @Test
    public void registerSendsANewTokenThenTheStoredOneAndReleaseUnregistersOnce() {
        AldaTiaGCMRegister.register(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(displayReceiverRegistered());

        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        // onHandleIntent runs directly on the test thread; idle then runs any main-thread work it
        // queued.
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        String token = Saveaccountandpassword.GetRegIDString(app);
        assertFalse(token.isEmpty());
        assertEquals(Set.of(token), server.ids());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The latest wake lock created is expected to be released by the end of the handling.
        assertTrue(wakeLock != null && !wakeLock.isHeld());

        // Clearing the set first shows that the second run posts the stored token again, because a
        // repeated add would not change the set.
        server.ids().clear();
        service.onHandleIntent(started);
        assertEquals(Set.of(token), server.ids());

        AldaTiaGCMRegister.releaseRegisterGCM();
        assertFalse(displayReceiverRegistered());
        // A second release is expected to leave registerBoolean false.
        AldaTiaGCMRegister.releaseRegisterGCM();
        assertFalse(AldaTiaGCMRegister.registerBoolean);
    }

    @Test
    public void withoutPlayServicesOrNetworkNothingStarts() {
        // Without this package, GoogleApiAvailability reports SERVICE_MISSING, so nothing should
        // start.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        AldaTiaGCMRegister.register(app);
        assertNull(shadowOf(app).getNextStartedService());

        installPlayServices();
        // Every network is marked disconnected, so this run fails on connectivity even with Play
        // services present.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        AldaTiaGCMRegister.register(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(displayReceiverRegistered());
    }

    @Test
    public void unregisterDeletesTheTokenAndTellsTheServer() throws Exception {
        // The token comes from InstanceID with the same sender id and scope;
        // ServerUtilities.register adds it so that unregister has something to remove.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM");
        Saveaccountandpassword.saveRegIDAndAppVersion(token, app);
        ServerUtilities.register(app, token);

        AldaTiaGCMRegister.unregister(app);
        assertEquals(Set.of(), server.ids());
        assertEquals("", Saveaccountandpassword.GetRegIDString(app));
        // Once the token is deleted, getToken finds no stored value and makes a new random one.
        assertNotEquals(token, InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM"));
    }

    @Test
    public void storedIdIsForgottenAfterAnAppUpdate() {
        Saveaccountandpassword.saveRegIDAndAppVersion("id", app);
        // Raising versionCode makes the saved appVersion differ, so GetRegIDString returns "".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        assertEquals("", Saveaccountandpassword.GetRegIDString(app));
    }
}
