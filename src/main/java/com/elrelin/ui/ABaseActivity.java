/*
 * Shared toolbar setup for subclasses: the built-in action-bar title is hidden and the caller's
 * TextView shows the text instead. Pressing up finishes the activity rather than navigating to a
 * parent screen.
 */
package com.elrelin.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * Base of the screens with a toolbar: the title goes into the toolbar's own TextView.
 */
public class ABaseActivity extends AppCompatActivity {

    /**
     * backArrow shows the up arrow, which closes the screen. The toolbar must already be the
     * support action bar.
     */
    public void setupToolBar(Toolbar toolbar, boolean backArrow, String titleText, TextView title) {
        // Without this the default title would be drawn beside the custom TextView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(backArrow);
        title.setText(titleText);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
