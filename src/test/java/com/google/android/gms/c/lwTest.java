/*
 * Runs lw against a real HTTP server on a loopback port through a default Apache HttpClient, both
 * made before and closed after each test. Each request is an anonymous it_2 whose methods return a
 * fixed method code, URL, header map, two content types, body and timeout. The server's handler
 * records what arrived in seen, and the tests assert on the latest record.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** lw sends each method code's request, with headers, body and timeout, to a loopback server. */
@RunWith(JUnit4.class)
public class lwTest {
    private HttpServer server;
    private CloseableHttpClient client;
    /**
     * Written by the server's handler thread and read by the test; each request overwrites the
     * earlier entries.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back in request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (seen) {
                seen.put("method", exchange.getRequestMethod());
                seen.put("body", new String(body, StandardCharsets.UTF_8));
                seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
                seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            }
            // Records before sleeping, so a request the client gives up on is still recorded.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        client = HttpClients.createDefault();
    }

    @After
    public void stopServer() throws Exception {
        client.close();
        server.stop(0);
    }

    private it_2<String> request(final int method, final String path, final byte[] body, final int timeout) {
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return new it_2<String>() {
            public Map<String, String> a() { return Collections.singletonMap("X-Token", "request"); }
            public int b() { return method; }
            public String d() { return url; }
            // Two distinct types so the one that arrives shows which method's value was sent: j's
            // for code -1, n's for codes 1, 2 and 7.
            public String j() { return "text/legacy"; }
            public byte[] k() { return body; }
            public String n() { return "text/plain"; }
            public byte[] o() { return body; }
            public int r() { return timeout; }
        };
    }

    private void send(int method, byte[] body) throws Exception {
        HttpResponse response = new lw(client).a(request(method, "/x", body, 2000),
                Collections.singletonMap("X-Token", "map"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        // Reads out any response entity so the pooled connection is released for the next call.
        EntityUtils.consumeQuietly(response.getEntity());
    }

    @Test
    public void eachMethodCodeSendsItsRequest() throws Exception {
        String[] methods = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
        // The code indexes methods: 0 expects GET, 1 POST, through 7 PATCH.
        for (int code = 0; code < methods.length; code++) {
            send(code, body);
            assertEquals(methods[code], seen.get("method"));
            // the request's own headers win over the map's
            assertEquals("request", seen.get("token"));
            // Codes 1, 2 and 7 are POST, PUT and PATCH, the ones whose body and content type are
            // checked.
            if (code == 1 || code == 2 || code == 7) {
                assertEquals("hello", seen.get("body"));
                assertEquals("text/plain", seen.get("type"));
            }
        }
        // Code -1 with a body must arrive as POST with j's type; with no body, as GET.
        send(-1, body);
        assertEquals("POST", seen.get("method"));
        assertEquals("text/legacy", seen.get("type"));
        send(-1, null);
        assertEquals("GET", seen.get("method"));
        // POST with a null body arrives with an empty body.
        send(1, null);
        assertEquals("POST", seen.get("method"));
        assertEquals("", seen.get("body"));
    }

    @Test
    public void unknownCodeThrowsAndSocketTimeoutApplies() throws Exception {
        try {
            // 8 is one past the last method code.
            new lw(client).a(request(8, "/x", null, 2000), new HashMap<String, String>());
            fail("code 8 has no method");
        } catch (IllegalStateException expected) {
        }
        try {
            // The handler sleeps 1500 ms on /slow, so the 300 ms from r must end the read first.
            new lw(client).a(request(0, "/slow", null, 300), new HashMap<String, String>());
            fail("the 300 ms socket timeout should end the wait");
        } catch (SocketTimeoutException expected) {
        }
        // The timed-out GET still reached the handler, which records before it sleeps.
        assertEquals("GET", seen.get("method"));
    }
}
