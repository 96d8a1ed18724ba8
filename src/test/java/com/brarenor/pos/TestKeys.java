/*
 * Acts as the payment host during key download in tests. It holds fixed clear TMK, PIK, MAK and
 * TDK values and one RSA key pair made on first use and kept for later calls. Its helpers give
 * keys encrypted as the host sends them, plus expected PIN blocks for comparison.
 */
package com.brarenor.pos;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.POSConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;

/**
 * 测试里扮演支付主机下发密钥，算法与主机相同（SecurityUtil）；MAK 按主机下发的单倍长
 */
public final class TestKeys {
    public static final byte[] TMK = HexCodec.hexDecode("0123456789ABCDEFFEDCBA9876543210");
    public static final byte[] PIK = HexCodec.hexDecode("1C1C1C1C1C1C1C1C2A2A2A2A2A2A2A2A");
    public static final byte[] MAK = HexCodec.hexDecode("3B3B3B3B3B3B3B3B");
    public static final byte[] TDK = HexCodec.hexDecode("4D4D4D4D4D4D4D4D5E5E5E5E5E5E5E5E");

    private static KeyPair rsa;

    private TestKeys() {
    }

    // 按 ManageApi 的顺序下发：RSA 公钥、随机密钥（主机用私钥解出并核对校验值）、主密钥、工作密钥
    public static void load(IPosKeysLoader<SecretKey> loader) throws Exception {
        // The key pair is generated only on the first call, and later calls reuse the same pair.
        if (rsa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        }
        loader.storeRSA(rsa.getPublic());
        CILRandomKey randomKey = loader.getRandomKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        // The loader must return a random key encrypted under the public key it was just given.
        // Decrypting it with the private key and comparing check values proves that it did.
        byte[] random = cipher.doFinal(randomKey.getKeyValue());
        assertArrayEquals(SecurityUtil.calcChecksum(random), randomKey.getCheckValue());

        // The TMK travels encrypted under that random key, while its check value is computed on
        // the clear TMK.
        loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX,
                SecurityUtil.encryptWithDESKey(random, TMK), SecurityUtil.calcChecksum(TMK)));
        // Types 0, 1 and 2 go with the PIN, MAC and data key indexes, each encrypted under the
        // clear TMK.
        loader.storeWorkKey(workKey(0, POSConfig.PIN_KEY_INDEX, PIK), workKey(1, POSConfig.MAC_KEY_INDEX, MAK),
                workKey(2, POSConfig.MES_KEY_INDEX, TDK));
    }

    // 主密钥加密的工作密钥，带它的校验值
    public static SecretKey workKey(int type, int index, byte[] clearKey) throws Exception {
        return workKey(type, index, clearKey, SecurityUtil.calcChecksum(clearKey));
    }

    /**
     * Takes any check value, including one that does not match the key.
     */
    public static SecretKey workKey(int type, int index, byte[] clearKey, byte[] checkValue) throws Exception {
        return new SecretKey(type, index, SecurityUtil.encryptWithDESKey(TMK, clearKey), checkValue);
    }

    // ANSI X9.8 格式 0 明文块（十六进制）：PIN 域异或卡号域（去校验位右取 12 位）
    public static String expectedPinBlock(String pin, String pan) {
        // For PIN 123456, "06123456" plus F padding is cut to 16 hex characters, giving
        // 06123456FFFFFFFF.
        byte[] block = HexCodec.hexDecode(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        // For PAN 6222021234567890, the 12 digits before the last one are 202123456789, giving
        // 0000202123456789. The PAN needs at least 13 digits.
        byte[] panField = HexCodec.hexDecode("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return HexCodec.hexEncode(block, 0, 8);
    }

    // 同上，再用明文 pik 加密
    public static byte[] expectedPinBlock(byte[] pik, String pin, String pan) throws Exception {
        return SecurityUtil.encryptWithDESKey(pik, HexCodec.hexDecode(expectedPinBlock(pin, pan)));
    }

    // 用明文 PIK 解开 PIN 块，得明文块（十六进制）
    public static String clearPinBlock(byte[] encrypted) throws Exception {
        // Decrypts with the fixed clear PIK, so it only fits blocks made under TestKeys.PIK.
        return HexCodec.hexEncode(SecurityUtil.decryptWithDESKey(PIK, encrypted), 0, 8);
    }
}
