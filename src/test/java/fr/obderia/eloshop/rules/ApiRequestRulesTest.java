/*
 * Runs APIRequest against a JDK HttpServer bound to loopback on a free port. Tests register a body
 * per path in mBodies, and the handler logs each hit's path and key header in mReceived, so
 * network calls can be counted. The Request subclass points at that server with an absolute URL
 * and a chosen freshness, letting the tests observe how answers are parsed into a Result and when
 * the cache is used instead of the network.
 */
package fr.obderia.eloshop.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;

/**
 * APIRequest against a small local server whose answer for each path is set by the test.
 */
public class ApiRequestRulesTest extends AppTestCase {

    private HttpServer mHttp;
    private final Map<String, String> mBodies = new HashMap<>();
    /**
     * Entries are "path header", appended from the server's thread.
     */
    private final List<String> mReceived = new ArrayList<>();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which getURL reads back.
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", exchange -> {
            // The handler runs on the server's thread while tests read the list, so both sides
            // lock it.
            synchronized (mReceived) {
                mReceived.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Api-Key"));
            }
            byte[] body = mBodies.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The body length is given up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mHttp.start();
    }

    @After
    public void stopLocalServer() {
        mHttp.stop(0);
    }

    private class Request extends APIRequest<String> {
        private final String mPath;
        private final long mFresh;

        Request(String path, long fresh, APIRequestListener<String> listener) {
            super(RuntimeEnvironment.getApplication(), String.class, listener);
            mPath = path;
            mFresh = fresh;
        }

        @Override
        protected boolean isRelativeURL() {
            // The URL is already absolute and must not be joined to a base.
            return false;
        }

        @Override
        public int getMethod() {
            return 0;
        }

        @Override
        public String getURL() {
            return "http://127.0.0.1:" + mHttp.getAddress().getPort() + mPath;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // The key header is added on top of whatever the base request sends.
            HashMap<String, String> headers = super.getHeaders();
            headers.put("X-Api-Key", "secret");
            return headers;
        }

        @Override
        protected long getFreshCache() {
            // The tests treat this as milliseconds: 60000 stays fresh, while 200 goes stale after
            // a 300 ms sleep.
            return mFresh;
        }
    }

    private APIRequest.Result<String> answer(String body) {
        // The map size gives each call its own path, /answer0 then /answer1, so earlier cached
        // answers can't interfere.
        String path = "/answer" + mBodies.size();
        mBodies.put(path, body);
        List<APIRequest.Result<String>> results = new ArrayList<>();
        // execute(true) forces the network; the listener hands the Result to the list that is
        // polled below.
        new Request(path, 0, results::add).execute(true);
        waitFor("answer to " + body, () -> !results.isEmpty());
        return results.get(0);
    }

    private int requests(String path) {
        synchronized (mReceived) {
            // The trailing space keeps a path from matching a longer one that starts with it.
            return (int) mReceived.stream().filter(r -> r.startsWith(path + " ")).count();
        }
    }

    @Test
    public void successAsTrueOrOneWithData() {
        APIRequest.Result<String> result = answer("{\"success\":true,\"data\":\"ok\"}");
        assertTrue(result.success);
        assertEquals("ok", result.data);
        // A numeric 1 counts as success just as true does.
        assertTrue(answer("{\"success\":1}").success);
        // The first request reached the server carrying the key header set by Request.
        assertTrue(mReceived.get(0).endsWith(" secret"));
    }

    @Test
    public void errorsWithAndWithoutTheirText() {
        APIRequest.Result<String> known = answer("{\"success\":false,\"error\":\"client 7\",\"code\":1}");
        // Error code 1 maps to a local string instead of the server's text.
        assertEquals(mContext.getString(R.string.api_error_1), known.getError(mContext));
        APIRequest.Result<String> unknown = answer("{\"success\":0,\"error\":\"Boom\",\"code\":99}");
        assertTrue(!unknown.success);
        // For a code with no local string, the server's own error text is used.
        assertEquals("Boom", unknown.getError(mContext));
        // No error at all, or a body that isn't JSON, falls back to api_error_0.
        assertEquals(mContext.getString(R.string.api_error_0), answer("{\"success\":false}").getError(mContext));
        APIRequest.Result<String> broken = answer("<html>502</html>");
        assertTrue(!broken.success);
        assertEquals(mContext.getString(R.string.api_error_0), broken.getError(mContext));
    }

    @Test
    public void freshAnswerComesFromTheCacheAndForcedAsksAgain() throws Exception {
        mBodies.put("/cached", "{\"success\":true,\"data\":\"v1\"}");
        List<APIRequest.Result<String>> results = new ArrayList<>();
        new Request("/cached", 60000, results::add).execute();
        // The first run goes to the network; the second, within the 60000 window, is answered from
        // the cache, so the server counts one hit.
        waitFor("first", () -> results.size() == 1);
        new Request("/cached", 60000, results::add).execute();
        waitFor("second", () -> results.size() == 2);
        assertEquals(1, requests("/cached"));
        new Request("/cached", 60000, results::add).execute(true);
        waitFor("forced", () -> results.size() == 3);
        // A forced run bypasses a fresh cache.
        assertEquals(2, requests("/cached"));
        Thread.sleep(300);
        new Request("/cached", 200, results::add).execute();
        waitFor("stale", () -> results.size() == 4);
        // After the sleep, a 200 freshness treats the cached copy as stale and asks the server
        // again.
        assertEquals(3, requests("/cached"));
    }
}
