/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and writes the result as uppercase hex,
 * and decrypts that hex back to text. Both directions derive the key from the seed's bytes and use
 * the same fixed eight-byte IV, so a round trip needs the same seed on both sides. toHex and
 * fromHex convert between raw bytes and that hex form.
 */
package cn.com.teldadex.app.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher {

    public static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private static String toHex(byte[] raw) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; raw != null && i < raw.length; i++) {
            // Masking with 0xff maps a negative byte into 0–255, so -1 prints as "ff", and a
            // one-digit result such as "a" is padded to "0a".
            String hex = Integer.toHexString(raw[i] & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString().toUpperCase();
    }

    public static String decrypt(String seed, String data) {
        if (data == null) {
            return null;
        }
        try {
            // DESKeySpec takes the first 8 bytes of the seed and throws if there are fewer, which
            // lands in the catch below.
            DESKeySpec desKeySpec = new DESKeySpec(seed.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            return new String(cipher.doFinal(fromHex(data.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including malformed hex, the input comes back unchanged, whereas
            // encrypt returns null.
            return data;
        }
    }

    public static String encrypt(String seed, String data) {
        if (data == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(seed.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            return toHex(cipher.doFinal(data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] fromHex(byte[] data) {
        // Each output byte needs two hex characters, so an odd length is rejected; "0AFF" gives
        // {10, -1}, because 255 cast to byte is -1.
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[data.length / 2];
        for (int i = 0; i < data.length; i += 2) {
            final String str = new String(data, i, 2);
            result[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return result;
    }
}
