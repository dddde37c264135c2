/*
 * Drives DashboardActivity under Robolectric against the SellerApiStub that Harness starts:
 * first-page rows and thumbnails, paging on scroll, search, refresh, offline retry, an unreachable
 * server, the seller-info menu, the exit dialog, and the analytics and push hooks. setUp points
 * the app at the server before each test; tests that need the request log call Harness.setUp
 * again, which reuses the same server. Replies arrive off the main thread, so checks go through
 * Harness.waitFor, which runs the paused main looper until a condition holds, instead of asserting
 * right after an action.
 */
package com.elrelin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrelin.R;
import com.elrelin.modal.ProductList;
import com.elrelin.stub.SellerApiStub;
import com.elrelin.utils.Const;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    /** Thumbnails a bound row shows: those whose card and image row are visible. */
    private static int thumbnails(View row) {
        int shown = 0;
        for (int id : new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4}) {
            boolean visible = true;
            // Walks from each image up to the row, so an image counts only when it and every
            // ancestor below the row are VISIBLE; a hidden card hides its image even if the image
            // itself is VISIBLE. The row's own visibility is not checked.
            for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
                visible &= v.getVisibility() == View.VISIBLE;
            }
            shown += visible ? 1 : 0;
        }
        return shown;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstLoadShowsSellerNameAndFirstPageRows() throws Exception {
        DashboardActivity dashboard = Harness.openDashboard();
        assertEquals("Shree Textiles", dashboard.title.getText().toString());
        assertEquals(5, dashboard.productListAdapter.getItemCount());
        // Expected first page: five products whose rows show 4, 2, 4, 3 and 1 thumbnails.
        String[] codes = {"#101", "#102", "#103", "#104", "#105"};
        int[] shown = {4, 2, 4, 3, 1};
        for (int i = 0; i < codes.length; i++) {
            View row = Harness.row(dashboard, i);
            assertEquals(codes[i], text(row, R.id.tv_productcode));
            assertEquals(shown[i], thumbnails(row));
            // Only the third row shows the extra-image label, and it must read " + 2".
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_moreimage).getVisibility());
        }
        // Line breaks and tabs in the description must reach the TextView unchanged.
        assertEquals("Banarasi silk saree\nZari border\tRed", text(Harness.row(dashboard, 0), R.id.tv_description));
        assertEquals(" + 2", text(Harness.row(dashboard, 2), R.id.tv_moreimage));

        // A held row rebound to another product shows only that product's images, at their sizes.
        List<ProductList> products = new ArrayList<>(dashboard.productList);
        // The adapter keeps the list passed here, so replacing entries in this copy changes what
        // it binds without touching dashboard.productList.
        dashboard.productListAdapter.SetSearchData(products);
        RecyclerView.Adapter adapter = dashboard.productListAdapter;
        // One holder is bound first to the third product, then to the fifth, which has a single
        // image: anything the first bind showed must be hidden again.
        RecyclerView.ViewHolder held = adapter.createViewHolder(dashboard.productlist, 2);
        adapter.bindViewHolder(held, 2);
        products.set(2, dashboard.productList.get(4));
        adapter.bindViewHolder(held, 2);
        assertEquals(1, thumbnails(held.itemView));
        assertEquals(View.GONE, held.itemView.findViewById(R.id.tv_moreimage).getVisibility());
        // Binding back to the third product must give ll_1 the same height as a freshly made row,
        // so the sizes are set on every bind rather than left from the previous one.
        products.set(2, dashboard.productList.get(2));
        adapter.bindViewHolder(held, 2);
        assertEquals(Harness.row(dashboard, 2).findViewById(R.id.ll_1).getLayoutParams().height,
                held.itemView.findViewById(R.id.ll_1).getLayoutParams().height);
    }

    /** Scrolls the list to position and waits for the dashboard to have count products. */
    private static void scrollAndWait(final DashboardActivity dashboard, int position, final int count) throws Exception {
        // This only moves the layout; the paging check and any request run when waitFor turns the
        // main looper.
        dashboard.productlist.scrollToPosition(position);
        Harness.waitFor(() -> dashboard.productListAdapter.getItemCount() == count);
    }

    @Test
    public void scrollingNearTheEndAppendsPagesUntilAnEmptyOne() throws Exception {
        SellerApiStub stub = Harness.setUp();
        final DashboardActivity dashboard = Harness.openDashboard();
        final List<String> inserted = new ArrayList<>();
        dashboard.productListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Reaching row 4 of 5 loads the next page: a "Loading..." toast, a request for page 1 with
        // an empty search, and five more rows, ten in all.
        scrollAndWait(dashboard, 4, 10);
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        // The page number follows productListing directly: after a first page of five rows the
        // next request is for 1, so the parameter counts pages, not rows.
        assertTrue(stub.requests.contains(Const.productListing + "1&search="));
        assertEquals("#106", text(Harness.row(dashboard, 5), R.id.tv_productcode));
        // The second extra page brings only two rows, twelve in all; reaching the last row then
        // ends in the "No more product" toast.
        scrollAndWait(dashboard, 9, 12);
        dashboard.productlist.scrollToPosition(11);
        Harness.waitFor(() -> "No more product".equals(ShadowToast.getTextOfLatestToast()));
        // After the end is reached, scrolling away and back within three seconds of looper time
        // must send no request and add no rows.
        int requests = stub.requests.size();
        dashboard.productlist.scrollToPosition(0);
        dashboard.productlist.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(requests, stub.requests.size());
        assertEquals(12, dashboard.productListAdapter.getItemCount());
        // Exactly two inserts, five rows at index 5 and two at index 10, so each page is added at
        // the old end of the list.
        assertEquals(Arrays.asList("5+5", "10+2"), inserted);
        // Refresh reloads the first page, which pages again.
        dashboard.findViewById(R.id.imgRefresh).performClick();
        // Refresh brings the list back to the first page of five, and paging must work again from
        // there.
        Harness.waitFor(() -> dashboard.productListAdapter.getItemCount() == 5);
        scrollAndWait(dashboard, 4, 10);
    }

    @Test
    public void searchAsksFromPageZeroAndClearingReloads() throws Exception {
        SellerApiStub stub = Harness.setUp();
        final DashboardActivity dashboard = Harness.openDashboard();
        int requests = stub.requests.size();
        // The two-letter query "si" must send no request at all.
        dashboard.searchview.setQuery("si", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, stub.requests.size());

        // "SILK" goes out unchanged with page 0, and three products come back.
        dashboard.searchview.setQuery("SILK", false);
        Harness.waitFor(() -> dashboard.productListAdapter.getItemCount() == 3);
        assertTrue(stub.requests.contains(Const.productListing + "0&search=SILK"));
        assertEquals("#105", text(Harness.row(dashboard, 2), R.id.tv_productcode));
        // Three rows are a whole list: scrolling asks for no page.
        requests = stub.requests.size();
        // With three rows, reaching the end must show the end-of-list toast and send no request.
        dashboard.productlist.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("No more product", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, stub.requests.size());

        // Clearing the query reloads the unfiltered first page of five.
        dashboard.searchview.setQuery("", false);
        Harness.waitFor(() -> dashboard.productListAdapter.getItemCount() == 5);

        // A query with no match hides the list and shows the not-found text in its place.
        dashboard.searchview.setQuery("velvet", false);
        Harness.waitFor(() -> dashboard.tv_datanotfound.getVisibility() == View.VISIBLE);
        assertEquals("Sorry, \n No data found", dashboard.tv_datanotfound.getText().toString());
        assertEquals(View.GONE, dashboard.productlist.getVisibility());
    }

    @Test
    public void refreshGoesBackToTheTopAndReloads() throws Exception {
        SellerApiStub stub = Harness.setUp();
        final DashboardActivity dashboard = Harness.openDashboard();
        dashboard.productlist.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        final int requests = stub.requests.size();
        dashboard.findViewById(R.id.imgRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager layout = (LinearLayoutManager) dashboard.productlist.getLayoutManager();
        // Refresh scrolls back to the top right away, before any reply arrives.
        assertEquals(0, layout.findFirstVisibleItemPosition());
        // Refresh sends two requests, and the progress dialog must be gone once both replies are
        // in.
        Harness.waitFor(() -> stub.requests.size() == requests + 2 && Const.custDailog == null);
        assertEquals(5, dashboard.productListAdapter.getItemCount());
    }

    @Test
    public void offlineShowsNoInternetAndRetryLoadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The saved network info is put back later; with none active the dashboard must show its
        // no-internet layout and snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dashboard.ll_nointenet.getVisibility());
        TextView snackbar = dashboard.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No internet available", snackbar.getText().toString());
        // Refresh before any page has arrived.
        dashboard.findViewById(R.id.imgRefresh).performClick();

        // Restoring the network and tapping tv_click must load the first page; the adapter is
        // still null until a page arrives, which is what waitFor watches.
        shadowOf(cm).setActiveNetworkInfo(network);
        dashboard.tv_click.performClick();
        Harness.waitFor(() -> dashboard.productListAdapter != null);
        assertEquals(5, dashboard.productListAdapter.getItemCount());
    }

    @Test
    public void unreachableServerShowsNoDataFound() throws Exception {
        // An unreachable host must end in the same not-found text that an empty result gives.
        Const.API_HOST = "http://127.0.0.1:1/";
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Harness.waitFor(() -> dashboard.tv_datanotfound.getVisibility() == View.VISIBLE);
        assertEquals("Sorry, \n No data found", dashboard.tv_datanotfound.getText().toString());
    }

    @Test
    public void menuOpensSellerInfoWithTheProfile() throws Exception {
        DashboardActivity dashboard = Harness.openDashboard();
        // The menu choice is simulated by calling the handler directly; the Intent it starts is
        // then used to build SellerInfoActivity, which loads the profile on its own.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.sellerinfo));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        final SellerInfoActivity info = Robolectric.buildActivity(SellerInfoActivity.class, intent).setup().get();
        // The business name is awaited because all fields are filled together from one reply.
        Harness.waitFor(() -> info.tv_business_name.getText().length() > 0);
        assertEquals("Shree Textiles", info.tv_business_name.getText().toString());
        assertEquals("+91 9876543210", info.tv_mobile.getText().toString());
        assertEquals("meera@example.com", info.tv_email.getText().toString());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        DashboardActivity dashboard = Harness.openDashboard();
        // Back opens a confirm dialog instead of finishing: btn_no closes it and keeps the
        // activity, and btn_yes finishes it.
        dashboard.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(dashboard.isFinishing());
    }

    /** Whether a line logged under tag starts with start and holds part. */
    private static boolean logged(String tag, String start, String part) {
        // Scans every line logged under the tag, so a match logged at any point in the test
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start) && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openingSendsTheScreenViewAndObservesPush() throws Exception {
        Harness.openDashboard();
        // Analytics runs as a dry run here: the hit is logged instead of sent.
        Harness.waitFor(() -> logged("GAv4", "Dry run enabled. Would have sent hit", "cd=DashboardActivity, "));
        // The dry run set in Harness.setUp makes GAv4 log each hit instead of sending it; the
        // screen view must carry DashboardActivity as the screen name.
        assertTrue(logged("GAv4", "Dry run enabled. Would have sent hit", "t=screenview"));
        // Turning the subscription off must produce a Debug line from onOSPermissionChanged whose
        // JSON shows userSubscriptionSetting false.
        OneSignal.setSubscription(false);
        Harness.waitFor(() -> logged("Debug", "onOSPermissionChanged: ", "\"userSubscriptionSetting\":false"));
    }
}
