/*
 * Contract for sending a request with extra headers and returning the HTTP response.
 */
package com.google.android.gms.c;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface ly {
    HttpResponse a(it_2<?> request, Map<String, String> map) throws IOException;
}
