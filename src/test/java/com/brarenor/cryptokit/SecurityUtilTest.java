/*
 * Checks SecurityUtil against fixed values and against results built here with the standard JCE
 * ciphers. It covers single and triple DES in both directions, the four-byte key check values, and
 * building an RSA public key from hex and from encoded bytes. It also covers RSA encryption of a
 * generated transport key and the MAC. It runs under Robolectric and converts through HexCodec.
 */
package com.brarenor.cryptokit;

import com.brarenor.j8583.util.HexCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    private static byte[] bytes(String hex) {
        return HexCodec.hexDecode(hex);
    }

    private static String hex(byte[] b) {
        return HexCodec.hexEncode(b, 0, b.length);
    }

    @Test
    public void desAndTripleDesMatchPublishedVectors() throws Exception {
        // FIPS PUB 81 附录B的ECB示例：密钥0123456789ABCDEF，明文"Now is t"
        byte[] desKey = bytes("0123456789ABCDEF");
        assertEquals("3FC49CC5DDA49F11", hex(SecurityUtil.encryptWithDESKey(desKey, bytes("4EF5002BC94295D4"))));
        assertEquals("4EF5002BC94295D4", hex(SecurityUtil.decryptWithDESKey(desKey, bytes("3FC49CC5DDA49F11"))));

        // NIST SP 800-67 的TDEA示例(三个密钥)：明文"The qufc"
        byte[] tdesKey = bytes("0123456789ABCDEF" + "23456789ABCDEF01" + "456789ABCDEF0123");
        // The same method that did single DES above takes this 24-byte key, so both key lengths go
        // through encryptWithDESKey.
        assertEquals("A826FD8CE53B855F", hex(SecurityUtil.encryptWithDESKey(tdesKey, bytes("5468652071756663"))));
        assertEquals("5468652071756663", hex(SecurityUtil.decryptWithDESKey(tdesKey, bytes("A826FD8CE53B855F"))));
    }

    @Test
    public void checkValueIsFirstFourBytesOfEncryptedZeros() throws Exception {
        // 常用测试密钥的校验值：单倍长D5D44F…，双倍长(按K1K2K1)08D7B4…
        assertEquals("D5D44FF7", hex(SecurityUtil.calcChecksum(bytes("0123456789ABCDEF"))));
        // A 16-byte key also gives a four-byte value, shown here as 8 hex characters.
        assertEquals("08D7B4FB", hex(SecurityUtil.calcChecksum(bytes("0123456789ABCDEFFEDCBA9876543210"))));
    }

    @Test
    public void rsaPublicKeyRoundTrip() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey rsa = (RSAPublicKey) pair.getPublic();

        // 主机下发的DF04(指数)、DF02(模)
        PublicKey fromHex = SecurityUtil.buildPublicKey(rsa.getPublicExponent().toString(16), rsa.getModulus().toString(16));
        PublicKey fromX509 = SecurityUtil.buildPublicKey(SecurityUtil.convertPublicKey2Bytes(fromHex));
        // Going through convertPublicKey2Bytes and back must give a key equal to the generated
        // one.
        assertEquals(rsa, fromX509);

        byte[] transportKey = SecurityUtil.generate128bitDESKey();
        byte[] encrypted = SecurityUtil.encryptWithPublicKey(fromX509, transportKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // A 2048-bit modulus gives 256 bytes of RSA output. The private key with PKCS#1 padding
        // recovers the exact transport key.
        assertEquals(256, encrypted.length);
        assertArrayEquals(transportKey, cipher.doFinal(encrypted));
    }

    @Test
    public void macIsCupEcbMac() throws Exception {
        byte[] mak = bytes("1122334455667788");
        // MAB 12字节，补0后两块异或：0102030405060708 ^ 1122334400000000 = 1020304005060708
        byte[] mab = bytes("0102030405060708" + "11223344");
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mak, "DES"));
        // The expected MAC works on the ASCII hex text of the XOR result 1020304005060708. First,
        // "10203040" is encrypted. That result is XORed with "05060708" and encrypted again. The
        // first 8 hex characters of the result are the MAC.
        byte[] e1 = des.doFinal("10203040".getBytes("US-ASCII"));
        byte[] right = "05060708".getBytes("US-ASCII");
        for (int i = 0; i < 8; i++) {
            e1[i] ^= right[i];
        }
        String expected = hex(des.doFinal(e1)).substring(0, 8);
        // getMAC returns the MAC as ASCII characters, so it is decoded with US-ASCII before
        // comparing.
        assertEquals(expected, new String(SecurityUtil.getMAC(mak, mab), "US-ASCII"));
    }
}
