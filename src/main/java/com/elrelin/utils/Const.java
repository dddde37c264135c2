/*
 * Holds app-wide constants and shared static state: server addresses, response keys, preference
 * keys and API paths, plus a shared dialog slot and a screen map. SplashActivity and Pref read the
 * preference keys and the file name from here.
 */
package com.elrelin.utils;

import android.app.Activity;

import com.elrelin.uc.CustomDialog;

import java.util.HashMap;

public class Const {
    public static String APP_NAME = "Vyavsayik";

    public static final String PREF_FILE = APP_NAME + "_PREF";
    public static String HOST_IP = "https://web.seller.example";
    /**
     * Built once at class load from HOST_IP, so changing HOST_IP at run time leaves API_HOST and
     * API_HOST_IMAGE_UPLOAD as they were.
     */
    public static String API_HOST = HOST_IP + "/seller/collection/";
    public static String API_HOST_IMAGE_UPLOAD = API_HOST + "Service/UploadImage?UploadType=";
    public static String STATUS = "status";
    public static String MESSAGE = "msg";

    /**
     * Setting: the Google Analytics tracking id of the app's property.
     */
    public static String GA_TRACKING_ID = "UA-YOUR_TRACKING_ID";

    public static CustomDialog custDailog = null;
    public static HashMap<String, Activity> screen_al;

    public static String PREF_USER_TOKEN_SECURITY = "PREF_USER_TOKEN_SECURITY";
    public static String PREF_USER_FIRSTTIME = "PREF_USER_FIRSTTIME";

    // API

    public static String getSellerInfo = "/getseller_profile/dta?tid=YOUR_TENANT_ID";
    /**
     * Ends with offset=, so a caller appends the page offset.
     */
    public static String productListing = "/getdata_json/dta?tid=YOUR_TENANT_ID&offset=";

    public enum API_RESULT {
        SUCCESS, FAIL
    }

    public static final String SERVER_NOT_RESPONDING = "Your Internet is Very Slow.";

}
