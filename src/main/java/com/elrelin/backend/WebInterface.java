/*
 * Sends HTTP requests to the app's backend with OkHttp and hands each outcome to a
 * DataResponseListener. Each of the four public methods builds a Request, stores the client,
 * request and call in shared static fields, and enqueues the call, so the method returns before
 * any reply arrives. The four requests are a plain GET, a bearer-authorized POST of a caller-built
 * body to a path plus id, a bearer-authorized JSON POST, and a bearer-authorized multipart image
 * upload. The callbacks later report either the body text through onResponse or a short tag plus
 * exception through onFailure. Errors thrown while the request is being built are reported at once
 * through the same listener with the tag "EXCEPTION".
 */
package com.elrelin.backend;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.elrelin.listener.DataResponseListener;
import com.elrelin.utils.Const;
import com.elrelin.utils.Pref;
import com.elrelin.utils.Utils;

import java.io.File;
import java.io.IOException;

public class WebInterface {

    /**
     * Holds the simple class name, "WebInterface".
     */
    public static String TAG = WebInterface.class.getSimpleName();
    /**
     * Content type for doPostRequest's string body; its charset parameter makes RequestBody.create
     * encode the string as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * These three fields are shared by every method and every calling thread, and each request
     * overwrites them; the finally blocks clear only the client and request, so the last call
     * object stays referenced.
     */
    static OkHttpClient httpClient = null;
    static com.squareup.okhttp.Request request = null;
    static com.squareup.okhttp.Call call = null;
    /**
     * Header name that carries the bearer token in the three POST methods; doGetRequest adds no
     * such header.
     */
    public static String auth = "Authorization";

    /*
         CALL THE WEB SERVICES....
     */
    public static void doGetRequest(String url, final Context context, final DataResponseListener responseListener) {
        try {
            // The URL is API_HOST with url appended and no separator added, so url must supply any
            // slash or query string itself.
            Utils.print(" Url  ::::::: ", Const.API_HOST + url);
            httpClient = new OkHttpClient();
            request = new com.squareup.okhttp.Request.Builder()
                    .url(Const.API_HOST + url)
                    .build();
            call = httpClient.newCall(request);
            // enqueue returns at once, and onFailure or onResponse runs later on an OkHttp worker
            // thread, so listener code that touches views has to switch to the main thread itself.
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request requestFail, IOException e) {
                    Utils.print(getClass() + " :: Exception :: ", e);
                    // e.toString() starts with the exception's class name, so a
                    // java.net.SocketTimeoutException yields the tag "SocketTimeoutException"; any
                    // other error, such as an unknown host, yields the failed request's toString
                    // as the tag.
                    if (e.toString().contains("SocketTimeoutException")) {
                        responseListener.onFailure("SocketTimeoutException", e);
                    } else {
                        responseListener.onFailure(requestFail.toString(), e);
                    }

                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    Utils.print(" Code :::::::::::::::::::: " + response.code() + ":::::::::::::::::::::");
                    try {
                        // Only status codes 200 to 299 count as success. Any other status closes
                        // the body unread and reports the fixed tag "API ISSUE " (trailing space
                        // included) through the one-argument onFailure.
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory and closes it, and it can
                            // throw while the body streams; the catches below turn such errors
                            // into failure tags.
                            final String message = response.body().string();
                            Utils.print(" _____***_____ API Response :::::: " + message);
                            responseListener.onResponse(message);
                        } else {
                            // Closing the unread body lets OkHttp release the connection; the
                            // listener gets no body text for non-2xx replies.
                            response.body().close();
                            responseListener.onFailure("API ISSUE ");
                        }
                    } catch (java.net.SocketTimeoutException time_out) {
                        Utils.print(":::::::::::::::::::::doGetRequest:::::::::SocketTimeoutException::::::::::::::::::::::::::::::");
                        time_out.printStackTrace();
                        responseListener.onFailure("SocketTimeoutException", time_out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure("IOEXCEPTION", e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            responseListener.onFailure("EXCEPTION", e);
        } finally {
            // This runs right after enqueue returns and long before the reply, and the callbacks
            // use only their own parameters, so clearing these fields does not disturb the call in
            // flight.
            httpClient = null;
            request = null;
        }
    }



    public static void doPostFormRequest(String path, String scoreId, RequestBody requestBody, final Context context, final DataResponseListener responseListener) {
        try {
            // For example, path "score/update" and scoreId "7" give API_HOST + "score/update/7".
            // The caller's body is posted unchanged, so its content type depends on how the caller
            // built it. The Authorization value is "bearer " plus the token stored under
            // PREF_USER_TOKEN_SECURITY.
            request = new com.squareup.okhttp.Request.Builder()
                    .url(Const.API_HOST+path+"/"+scoreId)
                    .post(requestBody)
                    .header(auth, "bearer " + Pref.getStringValue(context, Const.PREF_USER_TOKEN_SECURITY, ""))
                    .build();
            Utils.print(" Url  ::: "+Const.API_HOST+path+"/"+scoreId);
            httpClient = new OkHttpClient();
            call = httpClient.newCall(request);
            // Same asynchronous flow as doGetRequest; the listener is called from a worker thread.
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request requestFail, IOException e) {
                    e.printStackTrace();
                    Utils.print("::::::::::::::::::::doPostRequest::::::::::onFailure::::::::::::::::::::::::::::::"+e);
                    Utils.print(getClass() + " :: Exception :: ", e);
                    // Uses the same tag rule as doGetRequest: a timeout gives
                    // "SocketTimeoutException", and any other failure gives the request's
                    // toString.
                    if (e.toString().contains("SocketTimeoutException")) {
                        responseListener.onFailure("SocketTimeoutException", e);
                    } else {
                        responseListener.onFailure(requestFail.toString(), e);
                    }

                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    Utils.print(" Code :::::::::::::::::::: " + response.code() + ":::::::::::::::::::::");
                    try {
                        Utils.print("  Response response.isSuccessful(): ", "" + response.isSuccessful());
                        // A 2xx status passes the full body text on; any other status closes the
                        // body and reports "API ISSUE ".
                        if (response.isSuccessful()) {
                            final String message = response.body().string();
                            Utils.print(" _____***_____ API Response :::::: " + message);
                            responseListener.onResponse(message);
                        } else {
                            response.body().close();
                            responseListener.onFailure("API ISSUE ");
                        }
                    } catch (java.net.SocketTimeoutException time_out) {
                        Utils.print(":::::::::::::::::::::doPostRequest:::::::::SocketTimeoutException::::::::::::::::::::::::::::::");
                        time_out.printStackTrace();
                        responseListener.onFailure("SocketTimeoutException", time_out);
                    } catch (IOException e) {
                        Utils.print("::::::::::::::::::::doPostRequest::::::::::IOEXCEPTION::::::::::::::::::::::::::::::");
                        e.printStackTrace();
                        responseListener.onFailure("IOEXCEPTION", e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.print("::::::::::::::::::::doPostRequest::::::::::Exception::::::::::::::::::::::::::::::");
            e.printStackTrace();
            responseListener.onFailure("EXCEPTION", e);
        } finally {
            httpClient = null;
            request = null;
        }
    }

    public static void doPostRequest(String path, String requestBody, final Context context, final DataResponseListener responseListener) {
        try {
            // The string is sent as given and is not checked as JSON; RequestBody.create encodes
            // it with the UTF-8 charset from JSON.
            request = new com.squareup.okhttp.Request.Builder()
                    .url(Const.API_HOST+path)
                    .post(RequestBody.create(JSON, requestBody))
                    .header(auth, "bearer " + Pref.getStringValue(context, Const.PREF_USER_TOKEN_SECURITY, ""))
                    .build();
            Utils.print(" Url  ::: "+Const.API_HOST+path);
            // Logs the full request text, including anything the caller put in it.
            Utils.print(" Request  ::: "+requestBody);


            httpClient = new OkHttpClient();
            call = httpClient.newCall(request);
            // Replies arrive asynchronously, as in the other methods.
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request requestFail, IOException e) {
                    e.printStackTrace();
                    Utils.print("::::::::::::::::::::doPostRequest::::::::::onFailure::::::::::::::::::::::::::::::"+e);
                    Utils.print(getClass() + " :: Exception :: ", e);
                    // Timeouts are told apart from other failures by matching the exception text,
                    // as in doGetRequest.
                    if (e.toString().contains("SocketTimeoutException")) {
                        responseListener.onFailure("SocketTimeoutException", e);
                    } else {
                        responseListener.onFailure(requestFail.toString(), e);
                    }

                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    Utils.print(" Code :::::::::::::::::::: " + response.code() + ":::::::::::::::::::::");
                    try {
                        Utils.print("  Response response.isSuccessful(): ", "" + response.isSuccessful());
                        // Only 2xx replies reach onResponse; other statuses become "API ISSUE "
                        // with no body.
                        if (response.isSuccessful()) {
                            final String message = response.body().string();
                            Utils.print(" _____***_____ API Response :::::: " + message);
                            responseListener.onResponse(message);
                        } else {
                            response.body().close();
                            responseListener.onFailure("API ISSUE ");
                        }
                    } catch (java.net.SocketTimeoutException time_out) {
                        Utils.print(":::::::::::::::::::::doPostRequest:::::::::SocketTimeoutException::::::::::::::::::::::::::::::");
                        time_out.printStackTrace();
                        responseListener.onFailure("SocketTimeoutException", time_out);
                    } catch (IOException e) {
                        Utils.print("::::::::::::::::::::doPostRequest::::::::::IOEXCEPTION::::::::::::::::::::::::::::::");
                        e.printStackTrace();
                        responseListener.onFailure("IOEXCEPTION", e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.print("::::::::::::::::::::doPostRequest::::::::::Exception::::::::::::::::::::::::::::::");
            e.printStackTrace();
            responseListener.onFailure("EXCEPTION", e);
        } finally {
            httpClient = null;
            request = null;
        }
    }


    public static void doUploadfileRequest(String path, String imgKey, String profilePath, String fileName, final Context context, final DataResponseListener responseListener) {
        try {

            RequestBody body;

            // MultipartBuilder defaults to multipart/mixed, so the FORM type set next is what
            // makes the body multipart/form-data.
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MultipartBuilder.FORM);
            // The body has a single part: imgKey is the field name, fileName is the filename the
            // server receives, and the bytes come from profilePath. The part is always labeled
            // image/jpeg. OkHttp reads the file only when it writes the body, so a missing file
            // shows up as an IOException in onFailure, not in the catch below.
            body = builder.addFormDataPart(imgKey, fileName, RequestBody.create(MediaType.parse("image/jpeg"), new File(profilePath)))
                    .build();

            // The upload goes to API_HOST_IMAGE_UPLOAD with path appended directly, a different
            // base from the other three methods.
            request = new com.squareup.okhttp.Request.Builder()
                    .url(Const.API_HOST_IMAGE_UPLOAD + path)
                    .post(body)
                    .header(auth, "bearer " + Pref.getStringValue(context, Const.PREF_USER_TOKEN_SECURITY, ""))
                    .build();

            Utils.print(" Url  ::: "+Const.API_HOST);
            httpClient = new OkHttpClient();
            call = httpClient.newCall(request);
            // As in the other methods, the outcome reaches the listener later, from a worker
            // thread.
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request requestFail, IOException e) {
                    e.printStackTrace();
                    Utils.print("::::::::::::::::::::doPostRequest::::::::::onFailure::::::::::::::::::::::::::::::"+e);
                    Utils.print(getClass() + " :: Exception :: ", e);
                    // A timeout while sending the file also matches here and reports
                    // "SocketTimeoutException".
                    if (e.toString().contains("SocketTimeoutException")) {
                        responseListener.onFailure("SocketTimeoutException", e);
                    } else {
                        responseListener.onFailure(requestFail.toString(), e);
                    }

                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    Utils.print(" Code :::::::::::::::::::: " + response.code() + ":::::::::::::::::::::");
                    try {
                        Utils.print("  Response response.isSuccessful(): ", "" + response.isSuccessful());
                        // A 2xx status hands the server's reply text to onResponse; other statuses
                        // report "API ISSUE ".
                        if (response.isSuccessful()) {
                            final String message = response.body().string();
                            Utils.print(" _____***_____ API Response :::::: " + message);
                            responseListener.onResponse(message);
                        } else {
                            response.body().close();
                            responseListener.onFailure("API ISSUE ");
                        }
                    } catch (java.net.SocketTimeoutException time_out) {
                        Utils.print(":::::::::::::::::::::doPostRequest:::::::::SocketTimeoutException::::::::::::::::::::::::::::::");
                        time_out.printStackTrace();
                        responseListener.onFailure("SocketTimeoutException", time_out);
                    } catch (IOException e) {
                        Utils.print("::::::::::::::::::::doPostRequest::::::::::IOEXCEPTION::::::::::::::::::::::::::::::");
                        e.printStackTrace();
                        responseListener.onFailure("IOEXCEPTION", e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.print("::::::::::::::::::::doPostRequest::::::::::Exception::::::::::::::::::::::::::::::");
            e.printStackTrace();
            responseListener.onFailure("EXCEPTION", e);
        } finally {
            // Clearing these after enqueue leaves the upload in flight running.
            httpClient = null;
            request = null;
        }
    }
}
