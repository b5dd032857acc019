package com.google.android.gms.c;

import java.util.Map;

/**
 * Stand-in for the request type of the library that lw belongs to: the caller hands one in, and
 * lw reads these members of it. T is the type of the parsed response, which lw never reads.
 */
public abstract class it_2<T> {
    /** Extra headers of this request. */
    public abstract Map<String, String> a();

    /** Method code: -1 GET or POST by body, 0..7 GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH. */
    public abstract int b();

    /** The URL. */
    public abstract String d();

    /** Content type of the body of a method -1 request. */
    public abstract String j();

    /** Body of a method -1 request; null makes it a GET. */
    public abstract byte[] k();

    /** Content type of the body. */
    public abstract String n();

    /** Body of a POST, PUT or PATCH; null sends none. */
    public abstract byte[] o();

    /** Socket timeout in milliseconds. */
    public abstract int r();
}
