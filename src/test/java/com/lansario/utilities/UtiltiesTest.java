/*
 * Robolectric tests for the Utilties singleton, which is built from an Activity and covers three
 * behaviours: opening a store link, reporting connectivity and showing toasts. setUp clears the
 * static instance and activity before building a new Activity, so each test's getInstance binds to
 * that test's activity. Connectivity tests drive the shadow ConnectivityManager, and toast tests
 * count what ShadowToast recorded.
 */
package com.lansario.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtiltiesTest {
    private static final String URL = "market://details?id=com.example";
    private Activity activity;
    private Utilties utilties;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        // Both statics must be cleared before getInstance below; otherwise a singleton left by an
        // earlier test would keep that test's activity.
        ReflectionHelpers.setStaticField(Utilties.class, "instance", null);
        ReflectionHelpers.setStaticField(Utilties.class, "activity", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        utilties = Utilties.getInstance(activity);
        cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void opensLinkInPlayStore() {
        // The first attempt is expected to target the Play Store package directly, which the
        // checks on the started intent confirm.
        utilties.OpenLinkInPlayStore(URL);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URL), started.getData());
        assertEquals("com.android.vending", started.getPackage());
        // Calling getInstance with a second activity must make the singleton launch through it, so
        // the link lands in recreated.started rather than in the first activity.
        RecreatedActivity recreated = Robolectric.buildActivity(RecreatedActivity.class).setup().get();
        Utilties.getInstance(recreated).OpenLinkInPlayStore(URL);
        assertNotNull(recreated.started);
    }

    /**
     * Records the intent instead of launching anything, so the test can see which activity the
     * singleton used.
     */
    public static class RecreatedActivity extends Activity {
        Intent started;

        @Override
        public void startActivity(Intent intent) {
            started = intent;
        }
    }

    @Test
    public void opensAnyViewerWithoutPlayStore() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        // Only a package-less view intent is resolvable here, and checkActivities(true) makes
        // starting an unresolvable intent fail. The store-targeted intent therefore cannot start,
        // and the expected fallback is a plain view intent with no package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        utilties.OpenLinkInPlayStore(URL);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(URL), started.getData());
        assertNull(started.getPackage());
    }

    /**
     * Gives the active network capabilities with exactly one transport and returns what
     * IsConnected reports for it.
     */
    private boolean connectedOver(int transport) {
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        return utilties.IsConnected();
    }

    @Test
    public void connectedOverWifi() {
        assertTrue(connectedOver(NetworkCapabilities.TRANSPORT_WIFI));
    }

    @Test
    public void offlineOverOtherTransportOrNoNetwork() {
        // Bluetooth alone counts as offline, and so does having no active network info at all.
        assertFalse(connectedOver(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(utilties.IsConnected());
    }

    @Test
    public void checksNetworkInfoBeforeApi23() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 22 sends IsConnected down its pre-23 NetworkInfo path. There, mobile
        // reads as connected and ethernet does not. The finally block restores the real value so
        // later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
            assertTrue(utilties.IsConnected());
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));
            assertFalse(utilties.IsConnected());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void showsToast() {
        utilties.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dropsEmptyAndRepeatedToasts() {
        // Trace: the empty text is dropped, the first "Saved" shows, and the identical repeat is
        // dropped, giving 1. The different text "Failed" then raises the count to 2.
        utilties.ShowToast("");
        utilties.ShowToast("Saved");
        utilties.ShowToast("Saved");
        assertEquals(1, ShadowToast.shownToastCount());
        utilties.ShowToast("Failed");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void dropsRepeatFromAnotherThread() throws InterruptedException {
        Thread caller = new Thread(() -> {
            utilties.ShowToast("Try again");
            utilties.ShowToast("Try again");
        });
        caller.start();
        caller.join();
        // Toasts requested off the main thread run only once the main looper idles. The repeat is
        // still suppressed, so the count stays at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
