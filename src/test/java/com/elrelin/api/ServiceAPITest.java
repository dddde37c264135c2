/*
 * Checks how ServiceAPI turns raw HTTP replies into ResponseListener calls: a local MockWebServer
 * answers seven requests in turn, and each callback is recorded as path, result and message. Each
 * reply is enqueued and its callback awaited before the next request, so replies and results stay
 * paired by index.
 */
package com.elrelin.api;

import android.app.Activity;

import com.elrelin.listener.ResponseListener;
import com.elrelin.ui.Harness;
import com.elrelin.utils.Const;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServiceAPITest {

    @Test
    public void repliesMapToResults() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port; Const.API_HOST then sends every request to this
        // server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Const.API_HOST = server.url("/").toString();
        // A copy-on-write list because the callback may add entries from another thread while the
        // test thread reads.
        final List<String> results = new CopyOnWriteArrayList<>();
        ServiceAPI api = new ServiceAPI(Robolectric.buildActivity(Activity.class).setup().get(), new ResponseListener() {
            @Override
            public void onResponse(JSONObject response, String apiName, Const.API_RESULT status, String errorMessage) {
                results.add(apiName + " " + status + " " + errorMessage);
            }
        });
        // Each pair is a reply body and the expected result and message; null stands for an HTTP
        // 500 with no body. Only a reply holding both status and msg gives SUCCESS, and the
        // message is then the status text when it is success, otherwise null: the first case must
        // record "p0 SUCCESS success".
        String[][] cases = {
                {"{\"status\":\"success\",\"msg\":\"ok\"}", "SUCCESS success"},
                {"{\"status\":\"failed\",\"msg\":\"no\"}", "SUCCESS null"},
                {"{\"msg\":\"Sign in again\"}", "FAIL null"},
                {"not json", "FAIL null"},
                {"{\"status\":\"success\"}", "FAIL null"},
                {"", "FAIL null"},
                {null, "FAIL null"},
        };
        for (int i = 0; i < cases.length; i++) {
            server.enqueue(cases[i][0] == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(cases[i][0]));
            api.getDATA("p" + i);
            final int count = i + 1;
            Harness.waitFor(() -> results.size() == count);
            assertEquals("p" + i + " " + cases[i][1], results.get(i));
            // The third reply, a msg with no status, must also show that msg as a toast.
            if (i == 2) {
                assertEquals("Sign in again", ShadowToast.getTextOfLatestToast());
            }
        }
        server.shutdown();
    }
}
