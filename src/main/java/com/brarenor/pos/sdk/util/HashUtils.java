/*
 * Hashes strings with SHA-256 over their UTF-8 bytes and renders the digest as 64 lowercase hex
 * characters.
 */
package com.brarenor.pos.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * SHA-256摘要，小写十六进制
     */
    public static String sha256(String str) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte yields exactly two digits: byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 激活码不明文上送
     */
    public static String encryptActiveCode(String activeCode) {
        try {
            return sha256(activeCode);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
