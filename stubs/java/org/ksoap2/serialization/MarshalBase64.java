// Stand-in for ksoap2's MarshalBase64: lets an envelope write byte[] values as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
