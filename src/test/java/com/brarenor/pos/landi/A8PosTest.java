package com.brarenor.pos.landi;

import android.content.Context;
import android.os.Build;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.PosType;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.sdk.manage.A8MacCalculator;
import com.brarenor.pos.sdk.manage.A8MessageCalculator;
import com.brarenor.pos.util.POSConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 联迪 APOS A8：PosFactory 给出 A8 的各部件，连接并报告序列号；密钥加载器在密码键盘替身上保存主机的密钥
 */
@RunWith(RobolectricTestRunner.class)
public class A8PosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowBuild.setModel("APOS A8");
        PosFactory.destroy();
    }

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void factoryGivesTheA8PartsAndTheConnectionReportsTheSerial() throws Exception {
        // A8Connection 读 Build.SERIAL 字段；ShadowBuild.setSerial 只改 Build.getSerial()
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A8SN20240001");
        Pos pos = PosFactory.create(context);
        assertEquals(PosType.LIANDI, pos.getType());

        pos.getConnection().connect();
        assertTrue(pos.getConnection() instanceof A8Connection);
        assertEquals("A8SN20240001", pos.getConnection().getSN());
        assertFalse(pos.getConnection().isBusy());
        assertTrue(pos.getKeysLoader() instanceof A8KeysLoader);
        assertTrue(pos.getCardReader() instanceof A8CardReader);
        assertTrue(pos.getCardEventHandler() instanceof A8CardEventHandler);
        assertTrue(pos.getPrinter() instanceof A8Printer);
        assertTrue(pos.getPrintCommand() instanceof A8PrintCommand);
        assertTrue(pos.getPrintStyleHelper() instanceof A8PrintStyleHelper);
        pos.getConnection().disconnect();
    }

    @Test
    public void keysLoaderLoadsTheHostKeysIntoThePinPadAndRefusesAWrongCheckValue() throws Exception {
        A8KeysLoader loader = (A8KeysLoader) PosFactory.create(context).getKeysLoader();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair host = generator.generateKeyPair();
        loader.storeRSA(host.getPublic());

        // 主机用私钥解出传输密钥，核对校验值
        CILRandomKey randomKey = loader.getRandomKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, host.getPrivate());
        byte[] transportKey = rsa.doFinal(randomKey.getKeyValue());
        assertArrayEquals(SecurityUtil.calcChecksum(transportKey), randomKey.getCheckValue());

        byte[] tmk = SecurityUtil.generate128bitDESKey();
        loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX,
                SecurityUtil.encryptWithDESKey(transportKey, tmk), SecurityUtil.calcChecksum(tmk)));

        // 工作密钥的校验值由密码键盘算出后与主机的比对
        byte[] pik = SecurityUtil.generate128bitDESKey();
        byte[] mak = new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
        byte[] tdk = SecurityUtil.generate128bitDESKey();
        loader.storeWorkKey(workKey(0, POSConfig.PIN_KEY_INDEX, tmk, pik, SecurityUtil.calcChecksum(pik)),
                workKey(1, POSConfig.MAC_KEY_INDEX, tmk, mak, SecurityUtil.calcChecksum(mak)),
                workKey(2, POSConfig.MES_KEY_INDEX, tmk, tdk, SecurityUtil.calcChecksum(tdk)));

        // 交易层的 A8 MAC 与报文加密用保存的密钥
        byte[] mab = "0200 mab of a sale request".getBytes();
        assertArrayEquals(SecurityUtil.getMAC(mak, mab), new A8MacCalculator(loader.virtualKeysLoader).calcMac(mab));
        byte[] message = "sixteen byte msg".getBytes();
        assertArrayEquals(SecurityUtil.encryptWithDESKey(tdk, message),
                new A8MessageCalculator(loader.virtualKeysLoader).calcMessage(message));

        byte[] wrong = SecurityUtil.calcChecksum(pik);
        wrong[3] ^= 1;
        try {
            loader.storeWorkKey(workKey(0, POSConfig.PIN_KEY_INDEX, tmk, pik, wrong));
            fail("a wrong check value must be refused");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains(String.valueOf(POSConfig.PIN_KEY_INDEX)));
        }
    }

    private static SecretKey workKey(int type, int index, byte[] tmk, byte[] key, byte[] checkValue) throws Exception {
        return new SecretKey(type, index, SecurityUtil.encryptWithDESKey(tmk, key), checkValue);
    }
}
