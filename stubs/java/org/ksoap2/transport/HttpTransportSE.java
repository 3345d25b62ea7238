// Stand-in for ksoap2's HttpTransportSE: POSTs a SOAP 1.1 envelope over HTTP and reads the reply
// into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private static final int TIMEOUT = 20000;
    private final String url;
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends the envelope's request with the given SOAPAction and sets its bodyIn from the reply;
     * throws the reply's SoapFault, or HttpResponseException for any other HTTP error status.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.writeRequest().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            status = connection.getResponseCode();
            // A SOAP 1.1 server sends a Fault with status 500.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream()
                    : status == HttpURLConnection.HTTP_INTERNAL_ERROR ? connection.getErrorStream() : null;
            if (in == null) {
                throw new HttpResponseException(status);
            }
            try {
                envelope.readResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new HttpResponseException(status);
        }
    }
}
