package com.brarenor.pos.szzt;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.POSConfig;
import com.szzt.sdk.device.pinpad.PinPad;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;

/**
 * 测试里扮演支付主机下发密钥，算法与主机相同（SecurityUtil）
 */
public final class KS8223TestKeys {
    static final byte[] TMK = HexCodec.hexDecode("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] PIK = HexCodec.hexDecode("1C1C1C1C1C1C1C1C2A2A2A2A2A2A2A2A");
    static final byte[] MAK = HexCodec.hexDecode("3B3B3B3B3B3B3B3B");
    static final byte[] TDK = HexCodec.hexDecode("4D4D4D4D4D4D4D4D5E5E5E5E5E5E5E5E");
    // 银联 AID 参数（TLV），IC/非接卡选应用时要用
    static final String AID_PARAM = "9F0608A000000333010101DF0101009F08020020";

    private static KeyPair rsa;

    private KS8223TestKeys() {
    }

    // 按 ManageApi 的顺序下发：RSA 公钥、随机密钥（主机用私钥解出）、主密钥、工作密钥
    static void load(IPosKeysLoader<SecretKey> loader) throws Exception {
        if (rsa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        }
        loader.storeRSA(rsa.getPublic());
        CILRandomKey randomKey = loader.getRandomKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] random = cipher.doFinal(randomKey.getKeyValue());
        assertArrayEquals(SecurityUtil.calcChecksum(random), randomKey.getCheckValue());

        loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX,
                SecurityUtil.encryptWithDESKey(random, TMK), SecurityUtil.calcChecksum(TMK)));
        loader.storeWorkKey(workKey(0, POSConfig.PIN_KEY_INDEX, PIK, SecurityUtil.calcChecksum(PIK)),
                workKey(1, POSConfig.MAC_KEY_INDEX, MAK, SecurityUtil.calcChecksum(MAK)),
                workKey(2, POSConfig.MES_KEY_INDEX, TDK, SecurityUtil.calcChecksum(TDK)));
    }

    static SecretKey workKey(int type, int index, byte[] clearKey, byte[] checkValue) throws Exception {
        return new SecretKey(type, index, SecurityUtil.encryptWithDESKey(TMK, clearKey), checkValue);
    }

    // 像 SZZTPinInput 那样让密码键盘算 PIN 块
    public static byte[] pinBlockFromPinPad(String pin, String pan) {
        PinPad.setTypedPin(pin);
        final AtomicReference<byte[]> block = new AtomicReference<byte[]>();
        KS8223KeysLoader.mPinpad.calculatePinBlock(POSConfig.PIN_KEY_INDEX, pan.getBytes(), 30000, 0,
                new PinPad.OnInputResultListener() {
                    @Override
                    public void onInputResult(int result, byte[] data) {
                        block.set(result > 0 ? data : null);
                    }
                });
        return block.get();
    }

    // ANSI X9.8 格式 0：PIN 域异或卡号域（去校验位右取 12 位），再用明文 PIK 加密
    public static byte[] expectedPinBlock(byte[] pik, String pin, String pan) throws Exception {
        String pinField = "0" + Integer.toHexString(pin.length()).toUpperCase() + pin + "FFFFFFFFFFFFFF";
        byte[] block = HexCodec.hexDecode(pinField.substring(0, 16));
        byte[] panField = HexCodec.hexDecode("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return SecurityUtil.encryptWithDESKey(pik, block);
    }
}
