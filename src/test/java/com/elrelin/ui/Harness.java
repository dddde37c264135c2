/*
 * Tests call setUp first, which points Const.API_HOST and the stored preferences at one shared
 * SellerApiStub and keeps analytics hits local. Then they open the dashboard and poll with
 * waitFor: replies come back on other threads and reach the UI only when the paused main looper
 * runs. row builds and binds list rows through the adapter without needing the RecyclerView to lay
 * them out.
 */
package com.elrelin.ui;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrelin.stub.SellerApiStub;
import com.elrelin.utils.Const;
import com.elrelin.utils.Pref;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the start and the tests: the seller API's stand-in, a device that finished first-time
 * setup, and waiting for replies that arrive on other threads.
 */
public class Harness {
    /**
     * Static, so one server serves every test in the run; later setUp calls reuse it.
     */
    static SellerApiStub stub;

    /**
     * Starts the stand-in once, points Const.API_HOST at it, stores the first-time flag and a
     * token, and keeps analytics hits on the machine.
     */
    static SellerApiStub setUp() throws Exception {
        if (stub == null) {
            stub = SellerApiStub.start();
        }
        // Set again on every call because some tests overwrite Const.API_HOST.
        Const.API_HOST = stub.url() + "/seller/collection/";
        Application app = RuntimeEnvironment.getApplication();
        Pref.setStringValue(app, Const.PREF_USER_FIRSTTIME, "Completed");
        Pref.setStringValue(app, Const.PREF_USER_TOKEN_SECURITY, "token-1");
        GoogleAnalytics.getInstance(app).setDryRun(true);
        return stub;
    }

    /**
     * Runs the main looper, its clock going on with real time, until done holds; fails after ten
     * seconds.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // An initial idle runs anything already posted, so a condition that already holds returns
        // at once.
        main.idle();
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // poll waits up to 100 ms for messages posted from other threads, then idleFor moves
            // the looper clock 100 ms so that delayed messages fall due too.
            main.poll(100);
            main.idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the dashboard and waits for its first product page. */
    static DashboardActivity openDashboard() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The adapter appears only once the first page has arrived, so its presence marks the end
        // of the load.
        waitFor(() -> dashboard.productListAdapter != null);
        return dashboard;
    }

    /** A row of the dashboard's list, made and bound by its adapter as the list does. */
    @SuppressWarnings("unchecked")
    static View row(DashboardActivity dashboard, int position) {
        RecyclerView.Adapter adapter = dashboard.productListAdapter;
        // Uses the adapter's own view type and bind, so the row matches what the list would show
        // at that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(dashboard.productlist, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
