/*
 * Parses stubs/seller.json once in the constructor and starts a MockWebServer on a free port that
 * hands every request to dispatch. dispatch routes by path to the profile reply, to page(), which
 * takes the matching products whose index divided by PAGE_SIZE equals offset and rewrites copies
 * of their image paths to this server, or to files under stubs/img, giving 404 otherwise. reply
 * and json build every JSON answer.
 */
package com.elrelin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/**
 * Stand-in for the seller's web API (Const.API_HOST), a server that can't be reached from here.
 * On 127.0.0.1 only, it answers the paths of Const (with the double slash they produce): the
 * seller profile, and the product listing paged by "offset" and filtered by "search" (in the
 * description, ignoring case), from stubs/seller.json; it also serves the images in stubs/img,
 * naming them by its own address. The app is pointed at it through Const.API_HOST.
 */
public class SellerApiStub extends Dispatcher {
    /** Products a page: few, so that paging shows. */
    public static final int PAGE_SIZE = 5;

    public final MockWebServer server = new MockWebServer();
    /** The API requests answered so far, each as its path after "/seller/collection/". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final JsonObject data;

    private SellerApiStub() throws IOException {
        data = new JsonParser().parse(new FileReader("stubs/seller.json")).getAsJsonObject();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public static SellerApiStub start() throws IOException {
        return new SellerApiStub();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        HttpUrl url = HttpUrl.parse(url() + request.getPath());
        String path = url.encodedPath();
        if (path.startsWith("/seller/collection/")) {
            requests.add(request.getPath().substring("/seller/collection/".length()));
        }
        if (path.equals("/seller/collection//getseller_profile/dta")) {
            JsonObject reply = reply("Seller profile");
            reply.add("userdata", data.get("userdata"));
            return json(reply);
        }
        if (path.equals("/seller/collection//getdata_json/dta")) {
            return json(page(Integer.parseInt(url.queryParameter("offset")), url.queryParameter("search")));
        }
        File image = new File("stubs", path);
        if (path.startsWith("/img/") && image.isFile()) {
            try {
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Files.readAllBytes(image.toPath())));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private JsonObject page(int offset, String search) {
        String query = search == null ? "" : search.toLowerCase();
        JsonArray products = new JsonArray();
        int matched = 0;
        for (JsonElement element : data.getAsJsonArray("product")) {
            JsonObject product = element.getAsJsonObject();
            if (!product.get("desc").getAsString().toLowerCase().contains(query)) {
                continue;
            }
            if (matched++ / PAGE_SIZE != offset) {
                continue;
            }
            product = product.deepCopy();
            for (JsonElement image : product.getAsJsonArray("product_image")) {
                JsonObject entry = image.getAsJsonObject();
                entry.addProperty("imagepath", url() + "/" + entry.get("imagepath").getAsString());
            }
            products.add(product);
        }
        if (products.size() == 0) {
            return reply("No more product");
        }
        JsonObject reply = reply("Product list");
        reply.add("product", products);
        return reply;
    }

    private static JsonObject reply(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("msg", msg);
        return reply;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
