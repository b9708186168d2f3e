/*
 * Checks that UserApi's encrypted password and trade authentication info decrypt with the test
 * private keys. It also checks that the info contains the device id and both arguments, and that a
 * null argument gives an empty string instead of ciphertext.
 */
package com.talsaza.femas.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talsaza.femas.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    @Test
    public void encryptsWithEachAssetKeyAndGivesEmptyForNull() throws Exception {
        // Clears the static singleton, so getInstance builds a fresh one with this test's
        // application.
        UserApi.instance = null;
        UserApi api = UserApi.getInstance(RuntimeEnvironment.getApplication());
        // Non-ASCII text must survive the round trip, and decrypt reads the plaintext as UTF-8.
        assertEquals("密码123", TestSupport.decrypt("pub_trade_login", api.encrypt("密码123")));
        String info = TestSupport.decrypt("sdk_pub_trade", api.getTradeAuthenInfo("Femas", "20261216"));
        assertTrue(info.contains(api.getDeviceId()) && info.contains("Femas") && info.contains("20261216"));
        assertEquals("", api.getTradeAuthenInfo(null, "20261216"));
        assertEquals("", api.getMarketAuthenInfo("Femas", null));
    }
}
