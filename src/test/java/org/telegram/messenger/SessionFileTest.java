/*
 * Tests sealing and opening a session file through OpengramReloadCrypto: one user's data center,
 * session key, id and serialized profile are sealed with a passphrase. The test expects a
 * passphrase-derived key to make sealing slow, so the sealed bytes are built once and shared; a
 * correct open returns every field, and a wrong passphrase or one changed bit gives null.
 */
package org.telegram.messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

import java.security.SecureRandom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SessionFileTest {

    static final String PASSPHRASE = "example passphrase";
    /**
     * Holds the one sealed copy; it is filled lazily by sealed().
     */
    private static byte[] sealed;

    /** User 1001's session of the example world, sealed once per run (PBKDF2 is slow). */
    static synchronized byte[] sealed() throws Exception {
        if (sealed == null) {
            TLRPC.User user = new TLRPC.User();
            user.id = 1001;
            user.first_name = "Ada";
            user.last_name = "Lovelace";
            sealed = OpengramReloadCrypto.seal(2, TestAccounts.sessionKey(1001), 1001,
                    OpengramReloadCrypto.serializeUser(user), PASSPHRASE.toCharArray(), new SecureRandom());
        }
        // Each caller gets a clone, so a test that flips bytes cannot corrupt the shared copy.
        return sealed.clone();
    }

    @Test
    public void aSealedSessionOpensWithItsPassphrase() throws Exception {
        byte[] file = sealed();
        // The sealed file has a fixed size, checked byte for byte.
        assertEquals(262198, file.length);
        OpengramReloadCrypto.Opened opened = OpengramReloadCrypto.open(file, PASSPHRASE.toCharArray());
        assertEquals(2, opened.dcId);
        assertArrayEquals(TestAccounts.sessionKey(1001), opened.authKey);
        // The key id stored in the file must equal the id recomputed from the opened key.
        assertEquals(OpengramReloadCrypto.authKeyId(opened.authKey), opened.authKeyId);
        assertEquals(1001, opened.userId);
        assertEquals("Lovelace", opened.user.last_name);
    }

    @Test
    public void aWrongPassphraseOrAChangedByteOpensNothing() throws Exception {
        assertNull(OpengramReloadCrypto.open(sealed(), "wrong passphrase".toCharArray()));
        byte[] changed = sealed();
        // Flipping one bit at offset 1000 must make open return null, just as a wrong passphrase
        // does.
        changed[1000] ^= 1;
        assertNull(OpengramReloadCrypto.open(changed, PASSPHRASE.toCharArray()));
    }
}
