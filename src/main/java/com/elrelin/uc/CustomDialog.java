/*
 * Untitled dialog whose only content is a ProgressBar built from the context alone, so it shows as
 * a spinner.
 */
package com.elrelin.uc;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a request runs; Utils opens and closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // Not cancelable, so back presses cannot close it; it stays up until code dismisses it.
        setCancelable(false);
    }
}
