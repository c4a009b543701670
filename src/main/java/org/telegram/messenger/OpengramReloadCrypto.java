/*
 * Turns an auth key, data-center id, user id and serialized user into a fixed-size
 * passphrase-encrypted file, and back again. seal checks its inputs, builds the padded plaintext
 * block with buildPlaintext, then sealPlaintext derives an AES key from the passphrase with
 * passphraseBytes and pbkdf2 and writes the header, which doubles as GCM AAD, followed by
 * ciphertext and tag. open checks the header fields against the constants, re-derives the key from
 * the stored salt and iteration count, decrypts, and hands the block to parsePlaintext, which
 * validates the layout and rebuilds the user. No state is shared between calls, and temporary
 * buffers are zeroed in finally blocks.
 */
package org.telegram.messenger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

/**
 * Opengram Reload — .ogreload session file crypto (v1). Pure and stateless.
 *
 * File layout (ALL multi-byte integers big-endian):
 *   0..37    header = AAD (38 B): magic "OGR1",
 *            version u8, kdf_id u8, kdf_param u32, salt[16], nonce[12]
 *   38..     ciphertext ‖ tag (AES-256-GCM; tag = last 16 B of the slot)
 *   total 262198 B — constant, no length field.
 *
 * Plaintext (fixed 262144 B): "OGRL" ‖ version u8 ‖ dc_id u8 ‖ auth_key[256]
 *   ‖ auth_key_id u64 ‖ user_id u64 ‖ ulen u32 ‖ user_blob[ulen] ‖ random fill.
 *
 * Key: PBKDF2-HMAC-SHA512 over the passphrase bytes (see passphraseBytes for
 * the input rule), 100000 iterations, salt[16] → key[32]; the header bytes
 * are GCM AAD.
 *
 * The auth key handed out in Opened is a byte[] the caller must wipe() when
 * done; no particular wipe hygiene is guaranteed inside called crypto
 * routines we don't control.
 */
public final class OpengramReloadCrypto {

    /**
     * Equals HEADER_LENGTH + PLAINTEXT_LENGTH + TAG_LENGTH: 38 + 262144 + 16 = 262198.
     */
    public static final int FILE_LENGTH = 262198;
    /**
     * 4 magic bytes + version + kdf id + 4-byte iteration count + 16-byte salt + 12-byte nonce =
     * 38.
     */
    public static final int HEADER_LENGTH = 38;
    public static final int SALT_LENGTH = 16;
    public static final int NONCE_LENGTH = 12;
    public static final int PLAINTEXT_LENGTH = 262144;
    public static final int AUTH_KEY_LENGTH = 256;
    public static final int TAG_LENGTH = 16;
    static final byte VERSION = 0x01;
    /**
     * The blob starts at plaintext offset 282, so even a blob of this maximum size ends at 8474,
     * far inside the block.
     */
    public static final int MAX_USER_BLOB = 8192;
    public static final int PBKDF2_ITERATIONS = 100000;

    private static final byte KDF_PBKDF2_SHA512 = 0x01;
    private static final int GCM_TAG_BITS = 128;

    private OpengramReloadCrypto() {}

    /** Decrypted session contents; wipe after use. */
    public static final class Opened {
        /**
         * Both seal and parsePlaintext keep this within 1..5.
         */
        public final int dcId;
        /**
         * This array belongs to this object: wipe zeroes it in place, so every holder of the same
         * reference then sees zeros.
         */
        public final byte[] authKey;
        public final long authKeyId;
        public final long userId;
        public final TLRPC.User user;

        public Opened(int dcId, byte[] authKey, long authKeyId, long userId, TLRPC.User user) {
            this.dcId = dcId;
            this.authKey = authKey;
            this.authKeyId = authKeyId;
            this.userId = userId;
            this.user = user;
        }

        public void wipe() {
            if (authKey != null) {
                Arrays.fill(authKey, (byte) 0);
            }
        }
    }

    // -------------------- pure helpers --------------------

    /** SHA-1(auth_key) low 64 bits, little-endian. */
    public static long authKeyId(byte[] authKey) {
        // Zero acts as the failure value; parsePlaintext compares the stored id against this
        // result.
        if (authKey == null || authKey.length != AUTH_KEY_LENGTH) {
            return 0;
        }
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(authKey);
            long fp = 0;
            // SHA-1 gives 20 bytes, so indices 12..19 are the last 8, and sha[12] becomes the
            // least significant byte; for example, sha[12]=0x01 with the rest zero gives fp=1.
            for (int i = 0; i < 8; i++) {
                fp |= (sha[12 + i] & 0xFFL) << (8 * i);
            }
            Arrays.fill(sha, (byte) 0);
            return fp;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Passphrase → bytes. Pure ASCII input is used as is; anything else is
     * NFKD-normalized first, then UTF-8.
     */
    private static byte[] passphraseBytes(char[] p) {
        // For ASCII, casting each char equals its UTF-8 byte, so normalization can be skipped.
        // Otherwise NFKD makes composed and decomposed input match: U+00E9 becomes 'e' plus
        // U+0301, encoded as 0x65 0xCC 0x81.
        boolean ascii = true;
        for (char c : p) {
            if (c > 0x7F) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            byte[] b = new byte[p.length];
            for (int i = 0; i < p.length; i++) {
                b[i] = (byte) p[i];
            }
            return b;
        }
        String nfkd = Normalizer.normalize(new String(p), Normalizer.Form.NFKD);
        return nfkd.getBytes(StandardCharsets.UTF_8);
    }

    /** PBKDF2-HMAC-SHA512 (RFC 8018), returns keyLen bytes. */
    public static byte[] pbkdf2(byte[] pass, byte[] salt, int iterations, int keyLen)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The password is the HMAC key; for SHA-512 hLen is 64, so keyLen 32 gives blocks = (32 +
        // 63) / 64 = 1.
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(pass, "HmacSHA512"));
        int hLen = mac.getMacLength();
        int blocks = (keyLen + hLen - 1) / hLen;
        byte[] out = new byte[blocks * hLen];
        byte[] saltBlock = new byte[salt.length + 4];
        System.arraycopy(salt, 0, saltBlock, 0, salt.length);
        // Each block appends its 1-based index to the salt as a big-endian 4-byte integer; block 1
        // ends in 00 00 00 01.
        for (int i = 1; i <= blocks; i++) {
            saltBlock[salt.length] = (byte) (i >>> 24);
            saltBlock[salt.length + 1] = (byte) (i >>> 16);
            saltBlock[salt.length + 2] = (byte) (i >>> 8);
            saltBlock[salt.length + 3] = (byte) i;
            byte[] u = mac.doFinal(saltBlock);
            byte[] acc = Arrays.copyOf(u, u.length);
            byte[] prev = u;
            // Each round feeds the previous HMAC output back in and XORs it into acc; the old
            // output is zeroed once replaced. With iterations = 1 the loop is skipped and acc is
            // just the first output.
            for (int c = 1; c < iterations; c++) {
                byte[] next = mac.doFinal(prev);
                Arrays.fill(prev, (byte) 0);
                prev = next;
                for (int k = 0; k < acc.length; k++) {
                    acc[k] ^= prev[k];
                }
            }
            System.arraycopy(acc, 0, out, (i - 1) * hLen, hLen);
            Arrays.fill(prev, (byte) 0);
            Arrays.fill(acc, (byte) 0);
        }
        // Only the first keyLen bytes of the last block are kept.
        byte[] key = Arrays.copyOf(out, keyLen);
        Arrays.fill(out, (byte) 0);
        Arrays.fill(saltBlock, (byte) 0);
        return key;
    }

    /**
     * Assembles the 262144-byte plaintext block: "OGRL", version, dc,
     * auth_key, key-id, user-id, ulen, blob, random padding. Pure given
     * the RNG (padding only); null on malformed input.
     */
    public static byte[] buildPlaintext(int dcId, byte[] authKey, long authKeyId, long userId,
                                        byte[] userBlob, SecureRandom rng) {
        if (authKey == null || authKey.length != AUTH_KEY_LENGTH || userBlob == null
                || userBlob.length == 0 || userBlob.length > MAX_USER_BLOB || rng == null) {
            return null;
        }
        // The whole block is filled with random bytes first; the fields below overwrite the front,
        // so everything after the blob remains random padding.
        byte[] plain = new byte[PLAINTEXT_LENGTH];
        rng.nextBytes(plain);
        int off = 0;
        plain[off++] = 'O';
        plain[off++] = 'G';
        plain[off++] = 'R';
        plain[off++] = 'L';
        plain[off++] = VERSION;
        // Only the low 8 bits are stored; this method does not range-check dcId itself.
        plain[off++] = (byte) dcId;
        System.arraycopy(authKey, 0, plain, off, AUTH_KEY_LENGTH);
        off += AUTH_KEY_LENGTH;
        // The id is written as given, not recomputed; parsePlaintext rejects a block where it does
        // not match the key.
        off = writeLong(plain, off, authKeyId);
        off = writeLong(plain, off, userId);
        // Offsets: key id at 262, user id at 270, length at 278, blob from 282.
        off = writeInt(plain, off, userBlob.length);
        System.arraycopy(userBlob, 0, plain, off, userBlob.length);
        return plain;
    }

    // -------------------- encrypt / decrypt --------------------

    public static byte[] seal(int dcId, byte[] authKey, long userId, byte[] userBlob,
                              char[] passphrase, SecureRandom rng) {
        // These are the same conditions parsePlaintext enforces (dc range, positive user id,
        // non-zero key), so nothing sealed here fails those checks later.
        if (dcId < 1 || dcId > 5 || userId <= 0 || passphrase == null || passphrase.length == 0
                || rng == null || authKey == null || authKey.length != AUTH_KEY_LENGTH
                || allZero(authKey)) {
            return null;
        }
        TLRPC.User user = deserializeUser(userBlob);
        // Reject a blob that open() would refuse later.
        if (user == null || user.id != userId) {
            return null;
        }
        // The id is computed from the key here, so it always agrees with the check in
        // parsePlaintext.
        byte[] plain = buildPlaintext(dcId, authKey, authKeyId(authKey), userId, userBlob, rng);
        if (plain == null) {
            return null;
        }
        // The plaintext is zeroed whether sealing succeeds or fails; the returned file holds only
        // ciphertext.
        try {
            return sealPlaintext(plain, passphrase, PBKDF2_ITERATIONS, rng);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * Encrypt a caller-built plaintext block at a caller-chosen iteration
     * count. The fresh salt/nonce and derived key are wiped; byte arrays
     * the JDK creates internally can't be tracked from here.
     */
    public static byte[] sealPlaintext(byte[] plain, char[] passphrase, int iterations, SecureRandom rng) {
        if (plain == null || plain.length != PLAINTEXT_LENGTH || passphrase == null
                || passphrase.length == 0 || iterations <= 0 || rng == null) {
            return null;
        }
        // A new salt and nonce are drawn on each call, and both are stored in the header.
        byte[] salt = new byte[SALT_LENGTH];
        byte[] nonce = new byte[NONCE_LENGTH];
        rng.nextBytes(salt);
        rng.nextBytes(nonce);
        // The header is built before encryption because it is the AAD: changing any header byte
        // makes the tag check in open fail.
        byte[] aad = header(iterations, salt, nonce);
        // Null here means passphrase encoding or PBKDF2 threw.
        byte[] key = deriveKey(passphrase, salt, iterations);
        if (key == null) {
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(nonce, (byte) 0);
            Arrays.fill(aad, (byte) 0);
            return null;
        }
        byte[] ct = null;
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, nonce));
            c.updateAAD(aad);
            ct = c.doFinal(plain);
            // GCM output is the plaintext plus a 16-byte tag, 262160 bytes, so out comes to 38 +
            // 262160 = FILE_LENGTH.
            if (ct.length != PLAINTEXT_LENGTH + TAG_LENGTH) {
                return null;
            }
            byte[] out = new byte[HEADER_LENGTH + ct.length];
            System.arraycopy(aad, 0, out, 0, HEADER_LENGTH);
            System.arraycopy(ct, 0, out, HEADER_LENGTH, ct.length);
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            // These buffers have already been copied into out, so zeroing them does not affect the
            // returned file.
            Arrays.fill(key, (byte) 0);
            if (ct != null) {
                Arrays.fill(ct, (byte) 0);
            }
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(nonce, (byte) 0);
            Arrays.fill(aad, (byte) 0);
        }
    }

    /** Decrypt + validate a .ogreload. Null on ANY failure (no oracle detail). */
    public static Opened open(byte[] file, char[] passphrase) {
        // Length and magic are checked before any key-derivation work.
        if (file == null || file.length != FILE_LENGTH || passphrase == null || passphrase.length == 0
                || file[0] != 'O' || file[1] != 'G' || file[2] != 'R' || file[3] != '1') {
            return null;
        }
        int version = file[4] & 0xFF;
        int kdf = file[5] & 0xFF;
        int iters = readInt(file, 6);
        // The iteration count must equal the constant exactly, so a file sealed through
        // sealPlaintext with another count is refused here.
        if (version != VERSION || kdf != KDF_PBKDF2_SHA512 || iters != PBKDF2_ITERATIONS) {
            return null;
        }
        // Salt occupies bytes 10..25 and the nonce bytes 26..37, matching header().
        byte[] salt = Arrays.copyOfRange(file, 10, 10 + SALT_LENGTH);
        byte[] nonce = Arrays.copyOfRange(file, 26, 26 + NONCE_LENGTH);
        byte[] aad = Arrays.copyOf(file, HEADER_LENGTH);
        // These 262160 bytes are the ciphertext followed by the 16-byte tag.
        byte[] sealed = Arrays.copyOfRange(file, HEADER_LENGTH, file.length);

        byte[] key = null;
        byte[] plain = null;
        try {
            key = deriveKey(passphrase, salt, iters);
            if (key == null) {
                return null;
            }
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, nonce));
            c.updateAAD(aad);
            plain = c.doFinal(sealed);  // throws AEADBadTagException on ANY tamper / wrong passphrase
            // parsePlaintext copies the auth key out, so zeroing plain in the finally block leaves
            // the returned Opened intact.
            return parsePlaintext(plain);
        } catch (Exception e) {
            return null;
        } finally {
            if (key != null) {
                Arrays.fill(key, (byte) 0);
            }
            if (plain != null) {
                Arrays.fill(plain, (byte) 0);
            }
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(nonce, (byte) 0);
            Arrays.fill(aad, (byte) 0);
            Arrays.fill(sealed, (byte) 0);
        }
    }

    /** Plaintext-block structure checks (layout / bounds / zero id / blob parse). */
    public static Opened parsePlaintext(byte[] plain) {
        if (plain == null || plain.length != PLAINTEXT_LENGTH
                || plain[0] != 'O' || plain[1] != 'G' || plain[2] != 'R' || plain[3] != 'L') {
            return null;
        }
        // Bytes 4 and 5 are read unsigned, so a stored 0xFF reads as 255 and fails the range
        // check.
        int payVersion = plain[4] & 0xFF;
        int dcId = plain[5] & 0xFF;
        if (payVersion != VERSION || dcId < 1 || dcId > 5) {
            return null;
        }
        int off = 6;
        byte[] authKey = Arrays.copyOfRange(plain, off, off + AUTH_KEY_LENGTH);
        off += AUTH_KEY_LENGTH;
        long keyId = readLong(plain, off);
        off += 8;
        long userId = readLong(plain, off);
        off += 8;
        // The length is read as a signed int; a negative value fails ulen > 0. Because ulen is
        // capped at 8192, blobEnd cannot overflow: at most 282 + 8192 = 8474.
        int ulen = readInt(plain, off);
        off += 4;
        int blobEnd = off + ulen;
        // The checks run together so that a single path wipes the freshly copied key on any
        // failure.
        boolean ok = !allZero(authKey) && keyId == authKeyId(authKey) && userId > 0
                && ulen > 0 && ulen <= MAX_USER_BLOB && blobEnd <= plain.length;
        if (!ok) {
            Arrays.fill(authKey, (byte) 0);
            return null;
        }
        byte[] blob = Arrays.copyOfRange(plain, off, blobEnd);
        TLRPC.User user = deserializeUser(blob);
        // The serialized copy is zeroed once parsed; only the TLRPC object remains.
        Arrays.fill(blob, (byte) 0);
        if (user == null || user.id != userId) {
            // The blob must yield the user it is stored for.
            Arrays.fill(authKey, (byte) 0);
            return null;
        }
        // From here the Opened owns authKey, and its wipe() is what clears it.
        return new Opened(dcId, authKey, keyId, userId, user);
    }

    /** Copies a 256-byte key and wipes the input; null if the length is wrong. */
    public static byte[] takeDeliveredKey(byte[] authKey) {
        if (authKey == null) {
            return null;
        }
        // The input is zeroed even when its length is wrong and null is returned.
        byte[] copy = authKey.length == AUTH_KEY_LENGTH ? Arrays.copyOf(authKey, authKey.length) : null;
        Arrays.fill(authKey, (byte) 0);
        return copy;
    }

    // -------------------- TLRPC serialization --------------------

    public static byte[] serializeUser(TLRPC.User user) {
        // A zero id is rejected, the same rule deserializeUser applies, so a blob it refuses here
        // would not pass seal anyway.
        if (user == null || user.id == 0) {
            return null;
        }
        SerializedData data = new SerializedData();
        try {
            user.serializeToStream(data);
            byte[] blob = data.toByteArray();
            // Oversized or empty output is zeroed and refused, so any blob returned here passes
            // buildPlaintext's size check.
            if (blob == null || blob.length == 0 || blob.length > MAX_USER_BLOB) {
                if (blob != null) {
                    Arrays.fill(blob, (byte) 0);
                }
                return null;
            }
            return blob;
        } catch (Exception e) {
            return null;
        } finally {
            data.cleanup();
        }
    }

    /** Null on unknown constructor / parse error / zero id. */
    private static TLRPC.User deserializeUser(byte[] blob) {
        // At least 4 bytes are needed for the constructor word.
        if (blob == null || blob.length < 4) {
            return null;
        }
        SerializedData data = new SerializedData(blob);
        try {
            int constructor = data.readInt32(false);
            if (constructor == 0) {
                return null;
            }
            // A null result covers a constructor the deserializer does not recognize.
            TLRPC.User user = TLRPC.User.TLdeserialize(data, constructor, false);
            if (user == null || user.id == 0) {
                return null;
            }
            return user;
        } catch (Exception e) {
            return null;
        } finally {
            data.cleanup();
        }
    }

    // -------------------- internals --------------------

    private static byte[] header(int iterations, byte[] salt, byte[] nonce) {
        // Byte offsets here must match the ones open reads: iteration count at 6, salt at 10,
        // nonce at 26.
        byte[] h = new byte[HEADER_LENGTH];
        h[0] = 'O';
        h[1] = 'G';
        h[2] = 'R';
        h[3] = '1';
        h[4] = VERSION;
        h[5] = KDF_PBKDF2_SHA512;
        writeInt(h, 6, iterations);
        System.arraycopy(salt, 0, h, 10, SALT_LENGTH);
        System.arraycopy(nonce, 0, h, 26, NONCE_LENGTH);
        return h;
    }

    private static byte[] deriveKey(char[] passphrase, byte[] salt, int iterations) {
        byte[] pass = null;
        try {
            pass = passphraseBytes(passphrase);
            if (pass == null) {
                return null;
            }
            // 32 bytes gives an AES-256 key.
            return pbkdf2(pass, salt, iterations, 32);
        } catch (Exception e) {
            return null;
        } finally {
            if (pass != null) {
                Arrays.fill(pass, (byte) 0);
            }
        }
    }

    /**
     * ORs every byte without stopping early; the result is zero only if all bytes are zero, and an
     * empty array counts as all zero.
     */
    private static boolean allZero(byte[] a) {
        int acc = 0;
        for (byte b : a) {
            acc |= b;
        }
        return acc == 0;
    }

    /**
     * Big-endian: bytes 00 01 86 A0 read as 100000.
     */
    private static int readInt(byte[] buf, int off) {
        return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16)
                | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
    }

    /**
     * Returns the offset just past the written value, so callers can chain writes.
     */
    private static int writeInt(byte[] buf, int off, int v) {
        buf[off] = (byte) (v >>> 24);
        buf[off + 1] = (byte) (v >>> 16);
        buf[off + 2] = (byte) (v >>> 8);
        buf[off + 3] = (byte) v;
        return off + 4;
    }

    /**
     * Big-endian, unlike the little-endian fold in authKeyId; bytes 00..00 01 read as 1.
     */
    private static long readLong(byte[] buf, int off) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (buf[off + i] & 0xFFL);
        }
        return v;
    }

    /**
     * Writes the most significant byte first and returns the offset just past the value.
     */
    private static int writeLong(byte[] buf, int off, long v) {
        for (int i = 7; i >= 0; i--) {
            buf[off++] = (byte) (v >>> (8 * i));
        }
        return off;
    }
}
