/*
 * Round-trips a value through Crypto.encrypt and Crypto.decrypt with the same key and salt.
 * Decrypting under a different key is expected to throw.
 */
package com.zenvovo.Messaging.UI.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoTest {

    @Test
    public void decryptsWhatItEncryptedAndRefusesAnotherKey() throws Exception {
        String secret = Crypto.encrypt("key-one", "salt", "the protected value");
        assertNotEquals("the protected value", secret);
        assertEquals("the protected value", Crypto.decrypt("key-one", "salt", secret));
        try {
            Crypto.decrypt("key-two", "salt", secret);
            fail("a wrong key must not decrypt");
        } catch (Exception expected) {
        }
    }

    @Test
    public void encryptingTwiceGivesDifferentTexts() throws Exception {
        // Encrypting the same input twice under the same key and salt must give different texts,
        // so some part of each output varies per call.
        assertNotEquals(Crypto.encrypt("k", "s", "same"), Crypto.encrypt("k", "s", "same"));
    }
}
