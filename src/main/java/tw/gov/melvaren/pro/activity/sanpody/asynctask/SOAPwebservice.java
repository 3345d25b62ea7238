package tw.gov.melvaren.pro.activity.sanpody.asynctask;

import android.util.Base64;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Calls one SOAP 1.1 operation and returns the first child of the response body, or null when the
 * response cannot be read as a SoapObject fault-free.
 */
public class SOAPwebservice {

    /**
     * Account, Password, UnitNumber and framework are accepted but never sent; only MANAGER_ID,
     * GpxFile and SMISRemark go into the request.
     */
    public SoapObject SOAPwebservice(String Account, String Password, String UnitNumber,
                                     byte[] fileBytes, String MANAGER_ID, String SMISRemark, String SOAP_ACTION,
                                     String METHOD_NAME, String NAMESPACE, String URL, String framework){
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope  envelope=null;
        SoapObject  response=null;
        SoapObject  result=null;
        // 轉成不換行的 base64
        byte[] bytes = Base64.encode(fileBytes,Base64.NO_WRAP);
        request.addProperty("MANAGER_ID",String.valueOf(MANAGER_ID));
        // The file goes in as the base64 text, not the raw bytes, so the server receives an
        // already encoded payload.
        request.addProperty("GpxFile",new String(bytes));
        request.addProperty("SMISRemark",String.valueOf(SMISRemark));

        // 建立 SOAP Envelope
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        // dotNet makes ksoap2 write parameters in the operation namespace, as .NET services
        // expect.
        envelope.dotNet=true;  //使用 .Net 寫的 webservice
        envelope.encodingStyle = "UTF-8";          // 編碼方式
        envelope.setOutputSoapObject(request);

        // 建立 Transport
        HttpTransportSE transport = new HttpTransportSE(URL);
        transport.debug = true;

        // call webservice
        try {
            // Transport errors are printed and the method returns null.
            transport.call(SOAP_ACTION, envelope);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // A reply without a SoapObject body makes the cast or getProperty(0) throw an unchecked
            // exception that the SoapFault catch does not stop.
            response = (SoapObject) envelope.getResponse();
            result = (SoapObject) response.getProperty(0);
            return result;

        }catch (SoapFault e){
            e.printStackTrace();
        }

        // Reached only when the server returned a SOAP fault.
        return null;
    }
}
