/*
 * Encrypts text with AES in ECB mode with PKCS5 padding and returns Base64, and decrypts such
 * Base64 back to text. The raw bytes of the seed string are used directly as the key, so the seed
 * must encode to 16, 24 or 32 bytes.
 */
package cn.com.teldadex.app.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

    private static final String PKCS5_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String NO_PADDING_TRANSFORMATION = "AES/ECB/NoPadding";

    public static String decrypt(String seed, String text) {
        Key key;
        byte[] rawBytes = null;
        try {
            key = buildKey(seed);
            // Decrypting without padding leaves the PKCS5 pad bytes, each valued 1 to 16, at the
            // end of the plaintext.
            Cipher cipher = Cipher.getInstance(NO_PADDING_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            rawBytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rawBytes = rawBytes == null ? new byte[0] : rawBytes;
        // trim() strips those pad bytes because they sort below the space character, and it strips
        // any real leading or trailing whitespace with them; a failed decrypt yields an empty
        // string.
        return new String(rawBytes).trim();
    }

    public static String encrypt(String seed, String text) {
        Key key;
        byte[] rawBytes = null;
        try {
            key = buildKey(seed);
            Cipher cipher = Cipher.getInstance(PKCS5_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            rawBytes = cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(rawBytes, Base64.DEFAULT);
    }

    private static Key buildKey(String seed) throws Exception {
        try {
                return new SecretKeySpec(seed.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
