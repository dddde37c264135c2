/*
 * Exercises WebInterface's static request methods against a local MockWebServer. Every call
 * reports to one shared DataResponseListener that turns each callback into a line in a blocking
 * queue; the test reads that line, then inspects the request the server recorded. It covers a GET
 * without a token, an error status, an unreachable host, and JSON, form and multipart posts that
 * carry the stored token as a bearer header. setUp must run before each test because
 * Const.API_HOST and the stored token are static or persisted state that WebInterface reads.
 */
package com.elrelin.backend;

import com.elrelin.listener.DataResponseListener;
import com.elrelin.utils.Const;
import com.elrelin.utils.Pref;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebInterfaceTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server, and tearDown shutting
     * it down cannot affect the next one.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Unbounded, so callbacks from any thread add without blocking while result() waits on the
     * test thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final DataResponseListener listener = new DataResponseListener() {
        @Override
        public void onResponse(String data) {
            results.add("body " + data);
        }

        @Override
        public void onFailure(String errorMsg) {
            results.add("failure " + errorMsg);
        }

        @Override
        public void onFailure(String errorMsg, Exception e) {
            // Only the exception's class name is recorded, so tests assert on the kind of failure
            // rather than its text.
            results.add("error " + e.getClass().getSimpleName());
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Paths are appended to this base exactly as given, so a path that begins with a slash
        // yields a double slash, as the first test expects.
        Const.API_HOST = server.url("/api/").toString();
        // Stored before every test so the post and upload methods find a token to send.
        Pref.setStringValue(RuntimeEnvironment.getApplication(), Const.PREF_USER_TOKEN_SECURITY, "token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String result() throws InterruptedException {
        // Waits up to ten seconds; null means no callback arrived in time, which then fails the
        // following assertEquals.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getHandsOnTheBodyAndReportsOtherCodes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        WebInterface.doGetRequest("/list?offset=0", null, listener);
        assertEquals("body {\"status\":\"success\"}", result());
        RecordedRequest request = server.takeRequest();
        // With base /api/ and path /list?offset=0 the server sees /api//list?offset=0, and with
        // null as the second argument no Authorization header is sent.
        assertEquals("/api//list?offset=0", request.getPath());
        assertNull(request.getHeader("Authorization"));

        server.enqueue(new MockResponse().setResponseCode(500));
        WebInterface.doGetRequest("/list", null, listener);
        // A 500 reaches the one-argument onFailure with "API ISSUE " and its trailing space, not
        // the exception variant.
        assertEquals("failure API ISSUE ", result());
    }

    @Test
    public void unreachableHostReportsTheException() throws Exception {
        // Shutting the server first makes the connection fail, which must arrive through the
        // two-argument onFailure as a ConnectException.
        server.shutdown();
        WebInterface.doGetRequest("/list", null, listener);
        assertEquals("error ConnectException", result());
    }

    @Test
    public void postsCarryTheBearerToken() throws Exception {
        server.enqueue(new MockResponse().setBody("saved"));
        WebInterface.doPostRequest("save", "{\"a\":1}", RuntimeEnvironment.getApplication(), listener);
        assertEquals("body saved", result());
        RecordedRequest json = server.takeRequest();
        assertEquals("/api/save", json.getPath());
        // The stored token goes out as lowercase "bearer", a space, then the token.
        assertEquals("bearer token-1", json.getHeader("Authorization"));
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", json.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("rated"));
        WebInterface.doPostFormRequest("rate", "7", new FormEncodingBuilder().add("score", "5").build(), RuntimeEnvironment.getApplication(), listener);
        assertEquals("body rated", result());
        RecordedRequest form = server.takeRequest();
        // The second argument becomes a path segment after the first: "rate" and "7" give
        // /api/rate/7.
        assertEquals("/api/rate/7", form.getPath());
        assertEquals("bearer token-1", form.getHeader("Authorization"));
        assertEquals("score=5", form.getBody().readUtf8());

        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("JPEG-BYTES".getBytes("UTF-8"));
        }
        // Uploads use Const.API_HOST_IMAGE_UPLOAD rather than API_HOST, with the upload type
        // appended right after the equals sign: "profile" gives UploadType=profile.
        Const.API_HOST_IMAGE_UPLOAD = Const.API_HOST + "Service/UploadImage?UploadType=";
        server.enqueue(new MockResponse().setBody("uploaded"));
        WebInterface.doUploadfileRequest("profile", "image", photo.getPath(), "me.jpg", RuntimeEnvironment.getApplication(), listener);
        assertEquals("body uploaded", result());
        RecordedRequest upload = server.takeRequest();
        assertEquals("/api/Service/UploadImage?UploadType=profile", upload.getPath());
        assertEquals("bearer token-1", upload.getHeader("Authorization"));
        String body = upload.getBody().readUtf8();
        // The multipart part carries the given field and file names, not the temp file's own name,
        // and the file's bytes unchanged.
        assertTrue(body.contains("name=\"image\"; filename=\"me.jpg\""));
        assertTrue(body.contains("JPEG-BYTES"));
    }
}
