/*
 * Checks where SplashActivity goes after its wait, by building it and advancing the main looper's
 * clock: with network and a stored token it opens the dashboard and finishes, without the token it
 * only finishes, and offline it shows a snackbar, stays open and tries again.
 */
package com.elrelin.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.elrelin.utils.Const;
import com.elrelin.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    /**
     * Advancing three seconds runs every main-thread task posted with a delay up to that long, so
     * the splash's decision has been made before the caller asserts.
     */
    private SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void onlineAndSetUpOpensDashboardThenCloses() {
        SplashActivity splash = runSplash();
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineWithoutTokenOnlyCloses() {
        // Only the token is removed; the rest of the state from Harness.setUp stays.
        Pref.removeValue(RuntimeEnvironment.getApplication(), Const.PREF_USER_TOKEN_SECURITY);
        SplashActivity splash = runSplash();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsSnackbarAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can go back online after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = runSplash();
        // The snackbar's text view has the design library's id, not one of the app's.
        TextView snackbar = splash.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No internet available", snackbar.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // The check runs again, so the splash moves on once the device is online.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Another three seconds runs the repeated check, now with a network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
