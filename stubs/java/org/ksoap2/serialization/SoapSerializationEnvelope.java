// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request SoapObject as a SOAP 1.1
// envelope and reads a reply into SoapObject/SoapPrimitive values or a SoapFault. Values are
// written without type attributes (implicit types).
package org.ksoap2.serialization;

import android.text.TextUtils;
import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are in the operation's namespace. */
    public boolean dotNet;
    /**
     * Never read: values are always written without type attributes, while ksoap2 adds i:type
     * attributes unless this is true.
     */
    public boolean implicitTypes;
    /**
     * Stored but never read, unlike ksoap2, where it decides whether id and root attributes are
     * written.
     */
    private boolean addAdornments = true;
    /** Set by MarshalBase64.register. */
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first value of the reply's operation element; throws the reply's fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject reply = (SoapObject) bodyIn;
        // Only the first child is returned; ksoap2 returns a Vector of every child when there are
        // more than one.
        return reply == null || reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
    }

    /** The request as XML text (used by HttpTransportSE). */
    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
        xml.append("<v:Body>");
        String element = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(element).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(TextUtils.htmlEncode(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            xml.append('<').append(name).append('>');
            if (value instanceof byte[]) {
                if (!base64) {
                    throw new RuntimeException("Cannot serialize: " + value);
                }
                xml.append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else {
                xml.append(TextUtils.htmlEncode(String.valueOf(value)));
            }
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(element).append('>');
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** Sets bodyIn from a reply's XML (used by HttpTransportSE). */
    public void readResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int event = parser.next();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && ENV.equals(parser.getNamespace()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the reply");
            }
            event = parser.next();
        }
        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        boolean fault = "Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace());
        SoapObject body = (SoapObject) read(parser, true);
        bodyIn = fault ? new SoapFault(String.valueOf(body.getProperty("faultcode")),
                String.valueOf(body.getProperty("faultstring"))) : body;
    }

    /** Reads the element the parser is on: a SoapObject if it has child elements, else a SoapPrimitive. */
    private static Object read(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                object.addProperty(parser.getName(), read(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (asObject || object.getPropertyCount() > 0) {
            return object;
        }
        // An element marked i:nil comes back as an empty SoapPrimitive here, where ksoap2 reads it
        // as null.
        return new SoapPrimitive(object.getNamespace(), object.getName(), text.toString());
    }
}
