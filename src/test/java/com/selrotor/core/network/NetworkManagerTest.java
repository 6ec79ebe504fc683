/*
 * Robolectric tests that drive NetworkManager against a real local HTTP server. Each test creates
 * requests, sends them, and pumps the main looper until a result or an error reaches a recording
 * callback. They cover header-then-result ordering, byte and JSON bodies, skipParse, parse and
 * server errors, handle settings, cancellation, and URL checks.
 */
package com.selrotor.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.selrotor.core.util.ByteArrayWrapper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private HttpServer server;
    private String base;
    private NetworkManager manager;

    /** Records what a request hands back: "headers", then the result, or the error. */
    private static final class Recorder<T> implements NetworkCallback<T> {
        final java.util.List<Object> events = new CopyOnWriteArrayList<>();
        Map<String, String> headers;

        @Override
        public void onFinished(T result) {
            // Null results are stored as the string "null" because isAnswered calls equals on the
            // last event, which a null element would break.
            events.add(result == null ? "null" : result);
        }

        @Override
        public void onHeaders(Map<String, String> headers) {
            this.headers = headers;
            events.add("headers");
        }

        void onError(VolleyError error) {
            events.add(error);
        }

        /**
         * Assumes at least one event exists; callers check isEmpty first.
         */
        Object last() {
            return events.get(events.size() - 1);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the actual port is read back after start to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers each known path with its own body, and any other path with the request body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            int status = 200;
            if (path.equals("/bytes")) {
                body = new byte[] {0, 1, 2, (byte) 255};
            } else if (path.equals("/json")) {
                body = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/text")) {
                body = "not json".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/fail")) {
                body = "fail".getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
            // Every response carries X-Test, including the one for /fail, so onHeaders has a known
            // header to check.
            exchange.getResponseHeaders().add("X-Test", "yes");
            // A length of -1 tells HttpServer that there is no body, which is what an empty echo,
            // such as a POST without a body, produces.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The manager is rebuilt for each test, so each test gets a fresh queue.
        manager = new NetworkManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees the port.
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the request and runs the main looper, where Volley delivers, until it answers. */
    private <T> Recorder<T> send(IRequest<Request<?>, VolleyError> request, Recorder<T> recorder)
            throws InterruptedException {
        // The handle passes each VolleyError to the recorder, so errors land in the same event
        // list as results.
        request.setErrorCallback(recorder::onError);
        manager.send(request);
        // A ten-second bound makes a request that never answers fail the assert below instead of
        // hanging the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!isAnswered(recorder) && System.currentTimeMillis() < deadline) {
            // Idling runs the deliveries posted to the main looper, and the sleep gives the
            // network thread time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", isAnswered(recorder));
        return recorder;
    }

    private static boolean isAnswered(Recorder<?> recorder) {
        // A lone "headers" event is not yet an answer: a result or an error must follow it.
        return !recorder.events.isEmpty() && !recorder.last().equals("headers");
    }

    private Recorder<ByteArrayWrapper> fetchBytes(String path, boolean skipParse) throws Exception {
        Recorder<ByteArrayWrapper> recorder = new Recorder<>();
        return send(manager.createByteArrayRequest(base + path, skipParse, recorder), recorder);
    }

    private Recorder<JSONObject> fetchJson(int method, String path, byte[] body, boolean skipParse)
            throws Exception {
        Recorder<JSONObject> recorder = new Recorder<>();
        return send(manager.createJsonRequest(method, base + path, body, skipParse, false, recorder), recorder);
    }

    @Test
    public void fetchesBytes() throws Exception {
        Recorder<ByteArrayWrapper> bytes = fetchBytes("/bytes", false);
        assertEquals(2, bytes.events.size());
        assertEquals("headers", bytes.events.get(0));
        assertEquals("yes", bytes.headers.get("X-Test"));
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, ((ByteArrayWrapper) bytes.last()).getBytes());

        // With skipParse true, the same response is delivered as a null result.
        assertEquals("null", fetchBytes("/bytes", true).last());
    }

    @Test
    public void sendsJsonRequests() throws Exception {
        Recorder<JSONObject> get = fetchJson(Request.Method.GET, "/json", null, false);
        assertEquals("headers", get.events.get(0));
        // The GET to /json parses {"a":1}, so key a reads back as 1.
        assertEquals(1, ((JSONObject) get.last()).getInt("a"));

        byte[] posted = "{\"b\":[1,2]}".getBytes(StandardCharsets.UTF_8);
        // /echo returns the posted body, so the parsed object holds the same [1,2] array that was
        // sent.
        Recorder<JSONObject> post = fetchJson(Request.Method.POST, "/echo", posted, false);
        assertEquals("[1,2]", ((JSONObject) post.last()).getJSONArray("b").toString());

        // A POST with no body gets an empty echo and therefore a null result.
        assertEquals("null", fetchJson(Request.Method.POST, "/echo", null, false).last());
        // Text that is not JSON fails parsing and reaches the error callback as a ParseError.
        assertTrue(fetchJson(Request.Method.GET, "/text", null, false).last() instanceof ParseError);
        // skipParse gives a null result even when the JSON is valid.
        assertEquals("null", fetchJson(Request.Method.GET, "/json", null, true).last());
    }

    @Test
    public void requestHandleKeepsItsSettings() throws Exception {
        byte[] body = {1, 2};
        IRequest<Request<?>, VolleyError> request =
                manager.createJsonRequest(Request.Method.POST, base + "/json", body, false, false, new Recorder<>());
        // The policy sets an initial timeout of 1234 ms, no retries and a backoff of 1;
        // getTimeoutMs must return the 1234.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(1234, 0, 1f);
        request.setRequestTag("tag").setRequestRetryPolicy(new RetryPolicyWrapper<>(policy)).setRequestShouldCache(false);
        assertEquals("tag", request.getRequestTag());
        assertSame(policy, request.getRetryPolicy().getPolicy());
        assertEquals(1234, request.getTimeoutMs());
        assertFalse(request.shouldCache());
        // No headers were added, so the map is empty, and the body is the same bytes passed in.
        assertTrue(request.getRequestHeaders().isEmpty());
        assertArrayEquals(body, request.getRequestBody());
        // The expected value is Volley's default request body content type.
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.getRequestBodyContentType());

        Recorder<ByteArrayWrapper> canceled = new Recorder<>();
        IRequest<Request<?>, VolleyError> cancel = manager.createByteArrayRequest(base + "/bytes", false, canceled);
        // The request is canceled before send, so its recorder must stay empty.
        cancel.cancelRequest();
        assertTrue(cancel.isRequestCanceled());
        manager.send(cancel);
        // Waiting for the /fail answer gives the canceled request time to have been delivered, had
        // it not been dropped.
        VolleyError error = (VolleyError) fetchBytes("/fail", false).last();
        // A 500 status surfaces as a ServerError that carries the response and its status code.
        assertTrue(error instanceof ServerError);
        assertEquals(500, error.networkResponse.statusCode);
        assertTrue(canceled.events.isEmpty());

        NullPointerException noUrl = assertThrows(NullPointerException.class,
                () -> manager.createByteArrayRequest(null, false, null));
        // The top stack frame shows that the URL check throws inside RequestWrapper itself.
        assertEquals(RequestWrapper.class.getName(), noUrl.getStackTrace()[0].getClassName());
        IllegalArgumentException emptyUrl = assertThrows(IllegalArgumentException.class,
                () -> manager.createJsonRequest(Request.Method.GET, "", null, false, false, null));
        assertEquals(RequestWrapper.class.getName(), emptyUrl.getStackTrace()[0].getClassName());
    }
}
