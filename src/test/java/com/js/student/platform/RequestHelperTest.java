/*
 * Tests RequestHelper against a local HTTP server that echoes back the request's body parameter,
 * optionally with a serverStatus header or a 404 code. get() builds a LoginActivity, issues a
 * request of type 1, polls until the HTTP client has no running calls, and then idles the main
 * looper so that the listener callbacks run, recording which one fired in outcome.
 * parserLoginBranch calls ResponseParser directly on JSON text for the success, refusal, bare-code
 * and non-JSON cases.
 */
package com.js.student.platform;

import android.app.Activity;
import android.os.Looper;

import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.http.ResponseParser;
import com.js.student.platform.api.response.LoginResponse;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.http.HttpManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How RequestHelper routes each kind of answer, and the parser's login branch. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    private static HttpServer server;

    /** /status/S answers with the header serverStatus S, /body answers without it; both carry ?body. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which get() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/status/")) {
                // substring(8) removes "/status/", so "/status/500" sends the header value "500".
                exchange.getResponseHeaders().add("serverStatus", path.substring(8));
            }
            // substring(5) removes "body=", so body must be the only query parameter; getQuery has
            // already decoded the URL encoding that get() applied.
            byte[] body = exchange.getRequestURI().getQuery().substring(5).getBytes(StandardCharsets.UTF_8);
            // Only "/missing" answers 404, and the declared length equals the body that follows.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * JUnit makes a new test instance for each method, so every test starts with an empty outcome.
     */
    private final StringBuilder outcome = new StringBuilder();

    private void get(String path, String body) throws Exception {
        // A started LoginActivity is the context for any toast or dialog that the request raises.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path + "?body=" + java.net.URLEncoder.encode(body, "UTF-8");
        RequestHelper.getRequest(url, 1, activity, new RequestHelper.ResponseListener() {
            @Override
            public void onSuccess(Object obj, HeadersResponse headers) {
                outcome.append("success:").append(obj == null ? "null" : obj.getClass().getSimpleName());
            }

            @Override
            public void onFailure() {
                outcome.append("failure");
            }
        });
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the client's running calls to drain; the listener itself is
        // not called from here.
        while (HttpManager.getInstance().getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        // Running the main looper's pending tasks lets the response reach the listener before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerWithoutServerStatusIsParsed() throws Exception {
        get("/body", "{\"msgcode\":\"1002\"}");
        // Without the header the body is parsed as a login answer of type 1 and handed to
        // onSuccess, even though its code is a refusal.
        assertEquals("success:LoginResponse", outcome.toString());
    }

    @Test
    public void serverStatusOtherThan200FailsWithTheCommonError() throws Exception {
        get("/status/500", "{\"msgcode\":\"1001\"}");
        assertEquals("failure", outcome.toString());
        // Any serverStatus other than 200 goes to onFailure and also shows the common network
        // error toast.
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorFails() throws Exception {
        get("/missing", "x");
        assertEquals("failure", outcome.toString());
    }

    @Test
    public void reloginCodeShowsTheDialogInsteadOfTheListener() throws Exception {
        get("/status/200", "{\"msgcode\":\"1010\"}");
        // For this code neither callback runs; a dialog is shown instead.
        assertEquals("", outcome.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void parserLoginBranch() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A numeric msgcode 1001 with result data fills a LoginResponse, grade included.
        LoginResponse ok = (LoginResponse) ResponseParser.parseResponse("{\"msgcode\":1001,\"result_data\":{\"uuid\":\"u\","
                + "\"server_token\":\"t\",\"server_key\":\"k\",\"server_url\":\"http://s\",\"grade\":3}}", 1, context);
        assertEquals("u", ok.getUuid());
        assertEquals("http://s", ok.getServerUrl());
        assertEquals(3, ok.getGrade());

        LoginResponse refused = (LoginResponse) ResponseParser.parseResponse("{\"msgcode\":\"1002\"}", 1, context);
        // A refused login still yields a LoginResponse, with the refusal message and no uuid.
        assertEquals("用户名或密码错误", refused.getMessage());
        assertNull(refused.getUuid());

        // For this code the parser returns the code itself as a number rather than a response
        // object.
        assertEquals(1006, ResponseParser.parseResponse("{\"msgcode\":\"1006\"}", 1, context));
        // Text that is not JSON yields null.
        assertNull(ResponseParser.parseResponse("not json", 1, context));
    }
}
