// Stand-in for ksoap2's SoapEnvelope: the SOAP version and the outgoing and incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The request body, a SoapObject. */
    public Object bodyOut;
    /** The first element of the reply's Body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
