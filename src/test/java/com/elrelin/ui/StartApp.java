/*
 * Runs the app's start screens once and records them instead of asserting: the splash on a set-up
 * device, then the dashboard built from the intent the splash started. The test waits until the
 * product list has rows and every visible first thumbnail has an image, prints each row's code,
 * description, visible thumbnail count and more-images text, and saves both screens as PNG files.
 */
package com.elrelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the splash on a set-up device against the seller API's stand-in, then the
 * dashboard it opens. Prints what the dashboard shows and writes target/splash.png and
 * target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Taken before the clock moves, while the splash is still on screen.
        screenshot(splash, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next + ", finished: " + splash.isFinishing());

        // Built from the splash's intent, so the dashboard receives the same extras the splash
        // gave it.
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        final RecyclerView list = dashboard.productlist;
        Harness.waitFor(() -> {
            // The adapter is set only after products arrive, so rows alone are not enough to stop
            // waiting.
            if (dashboard.productListAdapter == null || list.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View iv1 = list.getChildAt(i).findViewById(R.id.iv_1);
                // Hidden thumbnails are skipped; a row without images never gets a drawable and
                // would keep the wait going forever.
                if (iv1.isShown() && ((android.widget.ImageView) iv1).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Title: " + dashboard.title.getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int thumbnails = 0;
            for (int id : new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4}) {
                // isShown counts only thumbnails that are visible along with all their parents, 0
                // to 4 a row.
                thumbnails += row.findViewById(id).isShown() ? 1 : 0;
            }
            TextView more = row.findViewById(R.id.tv_moreimage);
            // Newlines become " / " so each row prints on one line; the more-images text is added
            // only when it is visible.
            System.out.println("Row " + text(row, R.id.tv_productcode) + " | " + text(row, R.id.tv_description).replace("\n", " / ")
                    + " | thumbnails: " + thumbnails + (more.isShown() ? more.getText() : ""));
        }
        screenshot(dashboard, "dashboard");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has its size after setup, so the bitmap matches the 411 by 891 dp screen
        // in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/" + name + ".png");
    }
}
