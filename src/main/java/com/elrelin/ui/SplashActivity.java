package com.elrelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elrelin.R;
import com.elrelin.utils.Const;
import com.elrelin.utils.Pref;
import com.elrelin.utils.Utils;

public class SplashActivity extends Activity {
    Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        splashHandler = new Handler();
        // Runs after 3000 ms. When offline, a snackbar is shown and the check runs again after
        // another 3000 ms, so the splash stays open until the device is online.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isOnline(SplashActivity.this)) {
                    // Dashboard opens only when the first-time flag reads exactly "Completed" and
                    // a non-empty token is stored.
                    if (Pref.getStringValue(SplashActivity.this, Const.PREF_USER_FIRSTTIME, "").equals("Completed")) {
                        if (!Pref.getStringValue(getApplicationContext(), Const.PREF_USER_TOKEN_SECURITY, "").isEmpty()) {
                            startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                        }
                    }
                    // Runs whenever the device is online, whether or not Dashboard was started.
                    finish();
                } else {
                    Utils.snackBar(findViewById(android.R.id.content), getResources().getString(R.string.No_internet_available), false);
                    splashHandler.postDelayed(this, 3000);
                }
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A closed splash checks no more and starts no screen.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
