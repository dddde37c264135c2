/*
 * Sends GET and POST requests through WebInterface and turns each reply into a call on one
 * ResponseListener. A non-empty body is parsed as JSON by parselist, while empty bodies and
 * network failures skip parsing. Both paths end in doCallBack, which maps a status string to
 * SUCCESS or FAIL on the UI thread. The caller Context must be an Activity, since doCallBack casts
 * it to reach runOnUiThread.
 */
package com.elrelin.api;

import android.app.Activity;
import android.content.Context;

import com.elrelin.backend.WebInterface;
import com.elrelin.listener.DataResponseListener;
import com.elrelin.listener.ResponseListener;
import com.elrelin.utils.Const;
import com.elrelin.utils.Utils;

import org.json.JSONObject;

public class ServiceAPI {
    private Context caller;
    private ResponseListener responseListener;

    public ServiceAPI(Context caller, ResponseListener responseListener) {
        this.caller = caller;
        this.responseListener = responseListener;
    }

    // Maps the response status to a listener result on the UI thread; unknown statuses are ignored.
    private void doCallBack(final String url, final String status, final String msg, final JSONObject jsonObject) {
        ((Activity) caller).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // "success" passes the status through, while "failed" still reports SUCCESS
                    // but with a null status, so listeners must check the last argument to tell
                    // the two apart.
                    if (status.equals("success")) {
                        responseListener.onResponse(jsonObject, url, Const.API_RESULT.SUCCESS, status);
                    } else if (status.equals("failed")) {
                        responseListener.onResponse(jsonObject, url, Const.API_RESULT.SUCCESS, null);
                    } else if (status.isEmpty()) {
                        Utils.tostMessage(caller, msg, false);
                        responseListener.onResponse(jsonObject, url, Const.API_RESULT.FAIL, null);
                    } else if (status.equals("faile")) {
                        Utils.tostMessage(caller, msg, false);
                        responseListener.onResponse(jsonObject, url, Const.API_RESULT.FAIL, null);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the listener itself are caught here and only printed.
                    Utils.print(getClass() + " ::doCallBack:: Exception :: " , e);
                }
            }
        });
    }

    private void parselist(String str, String url) {
        JSONObject jsonObject = null;
        String status;
        String msg;
        try {
            jsonObject = new JSONObject(str);
            // optString yields an empty string when status is absent, which routes to the
            // empty-status branch. getString throws on a missing message, sending an already
            // parsed reply to "faile" with the exception text as msg and jsonObject still set.
            status = jsonObject.optString(Const.STATUS);
            msg = jsonObject.getString(Const.MESSAGE);
        } catch (Exception e) {
            status = "faile";
            msg = "Exception :: " + getClass() + " :: parse() :: " + e.getLocalizedMessage();
            Utils.print(getClass() + " ::parse:: Exception :: " , e);
        }
        doCallBack(url, status, msg, jsonObject);
    }

    /**
     * Returns null at once; the outcome reaches the caller only through responseListener.
     */
    public Void getDATA(final String url) {
        WebInterface.doGetRequest(url, caller, new DataResponseListener() {
            @Override
            public void onResponse(String data) {
                // A null or empty body is treated as a failure with an empty message, so the toast
                // shows no text.
                if (data!=null && !data.equals("")) {
                    parselist(data, url);
                } else {
                    doCallBack(url, "faile", "", null);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                doCallBack(url, "faile", "", null);
            }

            @Override
            public void onFailure(String errorMsg, Exception e) {
                // The exception variant reports Const.SERVER_NOT_RESPONDING as the message instead
                // of an empty one.
                doCallBack(url, "faile", Const.SERVER_NOT_RESPONDING, null);
            }
        });
        return null;
    }

    public Void postData(final String url, JSONObject params) {
        // params is turned into a string here, so a null params throws before any request is sent.
        WebInterface.doPostRequest(url, params.toString(), this.caller, new DataResponseListener() {
            public void onResponse(String data) {
                if (data!=null && !data.equals("")) {
                    parselist(data, url);
                } else {
                    doCallBack(url, "faile", "", null);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception e) {
                doCallBack(url, "faile", Const.SERVER_NOT_RESPONDING, null);
            }

            @Override
            public void onFailure(String errorMsg) {
                doCallBack(url, "faile", "", null);
            }
        });
        return null;
    }
}
