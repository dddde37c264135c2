/*
 * Application subclass that starts OneSignal once per process and lazily builds a single Google
 * Analytics tracker for Const.GA_TRACKING_ID. Every caller of getDefaultTracker then shares that
 * one instance.
 */
package com.elrelin;

import android.app.Application;

import com.elrelin.utils.Const;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

/**
 * The application: starts OneSignal (app id from the manifest's onesignal_app_id) and holds the
 * Google Analytics tracker.
 */
public class MyClass extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).init();
    }

    /**
     * synchronized so that two threads making the first call cannot each build a tracker; every
     * later call returns the same object.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(Const.GA_TRACKING_ID);
        }
        return mTracker;
    }
}
