// Stand-in for com.magook.apputils.resHash.hashjni, a native (JNI) file-name hash in the original:
// a deterministic hash of its inputs, in plain Java. filehash returns the 32-digit lowercase hex
// MD5 of the UTF-8 bytes of issueId + "|" + resourceId + "|" + id (decimal) + "|" + challenge,
// a null string entering as "null". The stand-in server computes the same to find a page or EPUB.
package com.magook.apputils.resHash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class hashjni {

    public String filehash(String issueId, String resourceId, int id, String challenge) {
        String input = issueId + "|" + resourceId + "|" + id + "|" + challenge;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
