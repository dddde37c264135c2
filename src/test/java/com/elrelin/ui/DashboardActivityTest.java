package com.elrelin.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrelin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
    public void firstLoadShowsSellerNameAndFirstPageRows() throws Exception {
        DashboardActivity dashboard = Harness.openDashboard();
        assertEquals("Shree Textiles", dashboard.title.getText().toString());
        assertEquals(5, dashboard.productListAdapter.getItemCount());
        String[] codes = {"#101", "#102", "#103", "#104", "#105"};
        int[] shown = {4, 2, 4, 3, 1};
        for (int i = 0; i < codes.length; i++) {
            View row = Harness.row(dashboard, i);
            assertEquals(codes[i], text(row, R.id.tv_productcode));
            assertEquals(shown[i], thumbnails(row));
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_moreimage).getVisibility());
        }
        assertEquals("Banarasi silk saree\nZari border\tRed", text(Harness.row(dashboard, 0), R.id.tv_description));
        assertEquals(" + 2", text(Harness.row(dashboard, 2), R.id.tv_moreimage));
    }
}
