/*
 * Checks CryptoUtil's uid-password round trip, its 16-character key padding and its fixed-key
 * round trip.
 */
package com.app.dragondrum.shareapp.public_fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Saved bank info is encrypted with the user's uid as password; the account password with the fixed key. */
public class CryptoUtilTest {

    @Test
    public void bankInfoRoundTripsOnlyWithTheSameUid() {
        String bank = "{\"bank_code\":\"812\",\"account\":\"0123456789012\",\"name\":\"王小明\"}";
        String sealed = CryptoUtil.encryptWithPassword(bank, "1024");

        assertNotEquals(bank, sealed);
        assertEquals(bank, CryptoUtil.decryptWithPassword(sealed, "1024"));
        // A uid one digit off must not give back the plaintext.
        assertNotEquals(bank, CryptoUtil.decryptWithPassword(sealed, "1025"));
    }

    @Test
    public void padKeyFillsToSixteenOnTheSideGivenByTheLastDigit() {
        // "123" ends in 3 and is padded with zeros on the right, "124" ends in 4 and is padded on
        // the left, and a 17-character key is cut to its first 16 characters.
        assertEquals("1230000000000000", new String(CryptoUtil.padKey("123")));
        assertEquals("0000000000000124", new String(CryptoUtil.padKey("124")));
        assertEquals("abcdefghijklmnop", new String(CryptoUtil.padKey("abcdefghijklmnopq")));
    }

    @Test
    public void fixedKeyRoundTrip() throws Exception {
        assertEquals("n3wPassw0rd", CryptoUtil.decrypt(CryptoUtil.encrypt("n3wPassw0rd")));
    }
}
