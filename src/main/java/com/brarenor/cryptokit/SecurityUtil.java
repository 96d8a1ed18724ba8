/*
 * Static helpers with no shared state. Every DES or 3DES operation goes through the private des
 * method, which picks single DES or 3DES from the key length. calcChecksum and getMAC build on
 * encryptWithDESKey, so all three share its key rules and its need for input in 8-byte multiples.
 * The RSA helpers are separate: a public key is built from hex exponent and modulus or from X.509
 * bytes, then passed to encryptWithPublicKey.
 */
package com.brarenor.cryptokit;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 终端密钥体系用到的算法：DES/3DES(ECB无填充)、校验值、RSA公钥加密、银联ECB MAC
 */
public class SecurityUtil {

    /**
     * PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit (256-byte) key encrypts at most 245 bytes
     * of data per call.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private SecurityUtil() {
    }

    /**
     * 由16进制的指数和模构造RSA公钥
     */
    public static PublicKey buildPublicKey(String exponentHex, String modulusHex) throws GeneralSecurityException {
        // RSAPublicKeySpec takes the modulus first, the reverse of this method's parameter order.
        // Both hex strings are parsed as non-negative, e.g. "010001" gives 65537.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * 由X.509编码构造RSA公钥，与convertPublicKey2Bytes互逆
     */
    public static PublicKey buildPublicKey(byte[] encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] convertPublicKey2Bytes(PublicKey publicKey) {
        return publicKey.getEncoded();
    }

    /**
     * 16字节随机双倍长密钥
     */
    public static byte[] generate128bitDESKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * 校验值：用该密钥加密8字节0，取前4字节
     */
    public static byte[] calcChecksum(byte[] key) throws GeneralSecurityException {
        byte[] check = new byte[4];
        // Eight zero bytes are one block, so NoPadding accepts them. A 16-byte key checks the
        // K1K2K1 3DES result, not single DES.
        System.arraycopy(encryptWithDESKey(key, new byte[8]), 0, check, 0, 4);
        return check;
    }

    public static byte[] encryptWithPublicKey(PublicKey publicKey, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * 8字节密钥为单DES，16/24字节为3DES；数据长度须为8的倍数
     */
    public static byte[] decryptWithDESKey(byte[] key, byte[] data) throws GeneralSecurityException {
        return des(Cipher.DECRYPT_MODE, key, data);
    }

    public static byte[] encryptWithDESKey(byte[] key, byte[] data) throws GeneralSecurityException {
        return des(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * 银联ECB MAC：MAB补0到8的倍数后逐块异或；结果的16位大写16进制(ASCII)前8字节加密，
     * 与后8字节异或后再加密，取结果16进制的前8个字符(ASCII)作为MAC
     */
    public static byte[] getMAC(byte[] mak, byte[] mab) throws GeneralSecurityException {
        byte[] xor = new byte[8];
        // i % 8 folds each 8-byte block of mab into xor. A short last block leaves the missing
        // bytes unchanged, which is the same as padding with zeros; an empty mab gives eight zero
        // bytes.
        for (int i = 0; i < mab.length; i++) {
            xor[i % 8] ^= mab[i];
        }
        // The 8 XOR bytes become 16 ASCII hex characters. The first 8 characters are encrypted,
        // and that result is XORed with the last 8 characters.
        byte[] hex = toHexAscii(xor);
        byte[] block = new byte[8];
        System.arraycopy(hex, 0, block, 0, 8);
        byte[] result = encryptWithDESKey(mak, block);
        for (int i = 0; i < 8; i++) {
            result[i] ^= hex[8 + i];
        }
        result = encryptWithDESKey(mak, result);
        byte[] mac = new byte[8];
        // The final 8 bytes give 16 hex characters and only the first 8 are kept, so the MAC is
        // the ASCII text of the first 4 bytes.
        System.arraycopy(toHexAscii(result), 0, mac, 0, 8);
        return mac;
    }

    private static byte[] toHexAscii(byte[] data) {
        byte[] out = new byte[data.length * 2];
        String digits = "0123456789ABCDEF";
        for (int i = 0; i < data.length; i++) {
            // The & 0x0F removes the sign extension of negative bytes, e.g. (byte) 0xA5 gives 'A'
            // then '5'.
            out[i * 2] = (byte) digits.charAt((data[i] >> 4) & 0x0F);
            out[i * 2 + 1] = (byte) digits.charAt(data[i] & 0x0F);
        }
        return out;
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher;
        // Any length other than 8 takes the 3DES branch. A key shorter than 16 bytes then fails in
        // System.arraycopy.
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
        } else {
            // 双倍长密钥扩展为K1K2K1
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            // A 24-byte key keeps its own third part, so it is used as given. Any other length
            // reuses its first 8 bytes as K3.
            System.arraycopy(key, key.length == 24 ? 16 : 0, key24, 16, 8);
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        }
        // With NoPadding, data whose length is not a multiple of 8 makes doFinal throw
        // IllegalBlockSizeException.
        return cipher.doFinal(data);
    }
}
