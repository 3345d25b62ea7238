// Stand-in for ksoap2's HttpResponseException: the SOAP server answered with an HTTP error status.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    public final int statusCode;

    public HttpResponseException(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
        this.statusCode = statusCode;
    }
}
