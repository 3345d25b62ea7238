package tw.gov.melvaren.pro.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DESTest {

    @Test
    public void encryptsAsDesCbcBase64AndDecryptsBack() {
        // "demo" under DES/CBC/PKCS5 with the login's key and iv, as openssl des-cbc gives it: the text the login URL carries.
        assertEquals("iOlqQRn4Ceo=", DES.encryptDES("demo", "KEY_HERE", "IV__HERE"));
        assertEquals("demo", DES.decryptDES("iOlqQRn4Ceo=", "KEY_HERE", "IV__HERE"));
        assertEquals("臺南 account+1", DES.decryptDES(DES.encryptDES("臺南 account+1", "KEY_HERE", "IV__HERE"), "KEY_HERE", "IV__HERE"));
    }

    @Test
    public void wrongKeyOrBadTextGivesEmptyText() {
        assertEquals("", DES.decryptDES(DES.encryptDES("demo", "KEY_HERE", "IV__HERE"), "OTHERKEY", "IV__HERE"));
        assertEquals("", DES.decryptDES("not base64 cipher", "KEY_HERE", "IV__HERE"));
    }
}
