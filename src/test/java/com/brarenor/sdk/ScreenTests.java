package com.brarenor.sdk;

import android.os.Looper;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.POSConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 界面测试共用：像主机那样给密码键盘装密钥，等界面线程上的结果
 */
public final class ScreenTests {
    public static final byte[] TMK = HexCodec.hexDecode("0123456789ABCDEFFEDCBA9876543210");
    public static final byte[] PIK = HexCodec.hexDecode("1C1C1C1C1C1C1C1C2A2A2A2A2A2A2A2A");
    private static final byte[] MAK = HexCodec.hexDecode("3B3B3B3B3B3B3B3B");
    private static final byte[] TDK = HexCodec.hexDecode("4D4D4D4D4D4D4D4D5E5E5E5E5E5E5E5E");

    private ScreenTests() {
    }

    /** 按 ManageApi 的顺序装 RSA 公钥、主密钥（随机密钥加密）和工作密钥（主密钥加密） */
    public static void loadKeys(IPosKeysLoader<SecretKey> loader) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair rsa = generator.generateKeyPair();
        loader.storeRSA(rsa.getPublic());
        CILRandomKey randomKey = loader.getRandomKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] random = cipher.doFinal(randomKey.getKeyValue());
        loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX,
                SecurityUtil.encryptWithDESKey(random, TMK), SecurityUtil.calcChecksum(TMK)));
        loader.storeWorkKey(workKey(0, POSConfig.PIN_KEY_INDEX, PIK), workKey(1, POSConfig.MAC_KEY_INDEX, MAK),
                workKey(2, POSConfig.MES_KEY_INDEX, TDK));
    }

    private static SecretKey workKey(int type, int index, byte[] clear) throws Exception {
        return new SecretKey(type, index, SecurityUtil.encryptWithDESKey(TMK, clear), SecurityUtil.calcChecksum(clear));
    }

    /** 用明文 PIK 解开 PIN 块，得 ANSI X9.8 格式0的明文块 */
    public static String clearPinBlock(byte[] encrypted) throws Exception {
        return HexCodec.hexEncode(SecurityUtil.decryptWithDESKey(PIK, encrypted), 0, 8);
    }

    /** ANSI X9.8 格式0：PIN 域异或卡号域（去校验位右取12位） */
    public static String expectedPinBlock(String pin, String pan) {
        byte[] block = HexCodec.hexDecode(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = HexCodec.hexDecode("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return HexCodec.hexEncode(block, 0, 8);
    }

    /** 一边推进主线程 Looper 一边等条件成立 */
    public static void awaitUi(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }
}
