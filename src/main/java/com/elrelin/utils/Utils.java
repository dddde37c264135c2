/*
 * Static helpers shared by the screens: logging under Const.APP_NAME, toasts and snackbars, a
 * connectivity check, and a single progress dialog held in the static Const.custDailog so that any
 * screen can close it. The progress calls touch a Dialog and so belong on the main thread.
 */
package com.elrelin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elrelin.uc.CustomDialog;

import java.util.HashMap;

public class Utils {

    public static void print(String msg) {
        Log.d(Const.APP_NAME, msg);
    }

    public static void print(String title, String msg) {
        // title and msg are joined with no separator, so callers supply any spacing.
        Log.d(Const.APP_NAME, title + msg);
    }

    public static void print(String msg, Exception e) {
        Log.e(Const.APP_NAME, msg, e);
    }

    /**
     * isShort picks Toast.LENGTH_SHORT; false, as the error messages pass, shows it long.
     */
    public static void tostMessage(Context context, String msg, boolean isShort) {
        Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not yet connected.
        return info != null && info.isConnected();
    }

    public static void snackBar(View view, String msg, boolean isShort) {
        Snackbar.make(view, msg, isShort ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG).show();
    }

    /**
     * Opens the progress dialog, kept in Const.custDailog so that dismissProgress can close it.
     */
    public static void showProgress(Activity activity) {
        // Closing any open dialog first keeps two spinners from stacking, which would leave one
        // that nothing references and so nothing can dismiss.
        dismissProgress();
        Const.custDailog = new CustomDialog(activity);
        Const.custDailog.show();
    }

    public static void dismissProgress() {
        if (Const.custDailog != null && Const.custDailog.isShowing()) {
            Const.custDailog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss never acts on a stale
        // dialog.
        Const.custDailog = null;
    }

    public static void addActivities(String name, Activity activity) {
        // The map is made on first use; adding a name already present replaces the earlier
        // activity.
        if (Const.screen_al == null) {
            Const.screen_al = new HashMap<>();
        }
        Const.screen_al.put(name, activity);
    }
}
