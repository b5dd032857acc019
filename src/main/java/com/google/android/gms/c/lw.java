/*
 * Turns request objects into Apache HttpClient requests and executes them through the client given
 * to the constructor. The entry method a(request, map) builds the request in createHttpRequest
 * from the integer method code b() and the URI d(). It then copies headers from the given map and
 * then from the request's a() map, runs the protected hook a(HttpUriRequest), sets timeouts and
 * executes. Subclasses can override the hook to change the request before it is sent.
 */
package com.google.android.gms.c;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class lw implements ly {
    protected final HttpClient a;

    /** Request using the HTTP PATCH method. */
    public static final class HttpPatch extends HttpEntityEnclosingRequestBase {
        public HttpPatch() {
        }

        public HttpPatch(String str) {
            // URI.create throws IllegalArgumentException for a malformed string.
            setURI(URI.create(str));
        }

        /**
         * The base class can carry a body but names no method, so this supplies the method name.
         */
        public String getMethod() {
            return "PATCH";
        }
    }

    public lw(HttpClient httpClient) {
        this.a = httpClient;
    }

    private static void setBodyIfPresent(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase, it_2<?> request) {
        // A null body leaves the request without an entity, while the Content-Type header set by
        // the caller remains.
        byte[] body = request.o();
        if (body != null) {
            httpEntityEnclosingRequestBase.setEntity(new ByteArrayEntity(body));
        }
    }

    private static void addHeaders(HttpUriRequest httpUriRequest, Map<String, String> map) {
        for (String name : map.keySet()) {
            // setHeader replaces any header of the same name, so a later call wins on duplicates.
            httpUriRequest.setHeader(name, map.get(name));
        }
    }

    static HttpUriRequest createHttpRequest(it_2<?> request, Map<String, String> map) {
        // Codes -1 to 7 map to a method, and any other code throws.
        switch (request.b()) {
            // Code -1 picks the method by body: POST with k() as body and j() as content type when
            // k() is non-null, otherwise GET.
            case -1:
                byte[] postBody = request.k();
                if (postBody != null) {
                    HttpPost httpPost = new HttpPost(request.d());
                    httpPost.addHeader("Content-Type", request.j());
                    httpPost.setEntity(new ByteArrayEntity(postBody));
                    return httpPost;
                }
                return new HttpGet(request.d());
            case 0:
                return new HttpGet(request.d());
            case 1:
                HttpPost httpPost2 = new HttpPost(request.d());
                httpPost2.addHeader("Content-Type", request.n());
                setBodyIfPresent(httpPost2, request);
                return httpPost2;
            case 2:
                HttpPut httpPut = new HttpPut(request.d());
                httpPut.addHeader("Content-Type", request.n());
                setBodyIfPresent(httpPut, request);
                return httpPut;
            case 3:
                return new HttpDelete(request.d());
            case 4:
                return new HttpHead(request.d());
            case 5:
                return new HttpOptions(request.d());
            case 6:
                return new HttpTrace(request.d());
            case 7:
                HttpPatch httpPatch = new HttpPatch(request.d());
                httpPatch.addHeader("Content-Type", request.n());
                setBodyIfPresent(httpPatch, request);
                return httpPatch;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    @Override
    public HttpResponse a(it_2<?> request, Map<String, String> map) throws IOException {
        HttpUriRequest httpRequest = createHttpRequest(request, map);
        addHeaders(httpRequest, map);
        // Request headers are added after the map's, so for a shared name the request's value is
        // kept.
        addHeaders(httpRequest, request.a());
        // The hook runs after all headers are set and before the timeouts are applied.
        a(httpRequest);
        HttpParams params = httpRequest.getParams();
        int timeoutMs = request.r();
        // Connecting is capped at a fixed 5000 ms, while the read timeout comes from r().
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);
        return this.a.execute(httpRequest);
    }

    protected void a(HttpUriRequest httpUriRequest) {
    }
}
