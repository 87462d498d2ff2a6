/*
 * Encrypts strings with DES under a fixed class-level key and encodes the ciphertext as uppercase
 * hexadecimal, and it reverses the process. encrypt turns the text into bytes, encryptBytes runs
 * the cipher and toHexUpper encodes the result. decrypt parses the hex with hexToBytes, runs
 * decryptBytes and rebuilds the string. Both public methods return null on any failure instead of
 * throwing.
 */
package cn.com.teldadex.app.utils;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesUtils {
    /**
     * Both directions build the DESKeySpec from these bytes, so text from encrypt can only be read
     * back while this value is unchanged.
     */
    private static final String KEY = "TdxDzKey";
    private static final String ALGORITHM = "DES";

    /**
     * Bytes转HexString
     *
     * @param buf 需要转换的字节数组
     * @return HexString
     */
    @SuppressLint("DefaultLocale")
    private static String toHexUpper(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF keeps negative bytes positive: byte -1 becomes 255, "ff". A single
            // digit such as "a" for 10 is padded to "0a", so every byte yields exactly two
            // characters.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                result += "0" + hex;
            } else {
                result += hex;
            }
        }
        return result.toUpperCase();
    }


    /**
     * 解密十六进制字符串
     */
    public static String decrypt(String data) {
        try {
            // Bytes and strings convert with the platform default charset in both directions.
            // Odd-length input, non-hex input, null, or ciphertext that fails to decrypt all end
            // in the catch and return null.
            return new String(decryptBytes(hexToBytes(data.getBytes()), KEY.getBytes()));
        } catch (Exception _ignored) {
            return null;
        }
    }

    /**
     * @param data 需要解密的字节数组
     * @param key  密钥
     * @return 解密后的字节数组
     * @throws Exception
     */
    private static byte[] decryptBytes(byte[] data, byte[] key)
            throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom secureRandom = new SecureRandom();

        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(key);

        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);

        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM);

        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, secureRandom);

        // 真正开始解密操作
        return cipher.doFinal(data);
    }

    /**
     * 加密字符串并转为十六进制字符串
     */
    public static String encrypt(String data) {
        try {
            // A null input or a cipher failure is caught, so the caller gets null instead of an
            // exception.
            return toHexUpper(encryptBytes(data.getBytes(), KEY.getBytes()));
        } catch (Exception _ignored) {
            return null;
        }
    }

    /**
     * @param data 需要加密的原始数据
     * @param key  密钥
     * @return 加密后的的字节数组
     * @throws Exception
     */
    @SuppressLint("TrulyRandom")
    private static byte[] encryptBytes(byte[] data, byte[] key)
            throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);

        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM);

        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        // 正式执行加密操作
        return cipher.doFinal(data);
    }

    private static byte[] hexToBytes(byte[] src) {

        //hex字符串长度必须为偶数
        if ((src.length % 2) != 0) {
            throw new IllegalArgumentException(KEY);
        }

        // Each pair of characters becomes one byte, so "3F41" gives 63 and 65. A non-hex pair
        // makes parseInt throw NumberFormatException.
        byte[] result = new byte[src.length / 2];
        byte[] sub;

        for (int i = 0; i < src.length; i += 2) {
            sub = new byte[]{src[i], src[i + 1]};
            String str = new String(sub);
            int val = Integer.parseInt(str, 16);
            result[i / 2] = (byte) val;
        }
        return result;
    }
}
