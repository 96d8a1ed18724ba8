/*
 * Checks under Robolectric that, with the device model set to APOS A8, the factory returns a
 * LIANDI Pos built from the A8 connection, key loader, card reader, card event handler and
 * printing parts. It also checks that keys loaded through the A8 loader are the ones the A8 MAC
 * and message calculators then use. Every test starts and ends with PosFactory.destroy, so each
 * create call builds a fresh Pos for the model just set.
 */
package com.brarenor.pos.landi;

import android.content.Context;
import android.os.Build;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.PosType;
import com.brarenor.pos.TestKeys;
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
        // PosFactory.create returns the same Pos until destroy, as N900PosTest checks, so dropping
        // it here lets the model set above take effect.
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

        // The connection is opened before getSN is asked for the serial written into Build.SERIAL
        // above.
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
        // The cast exposes virtualKeysLoader, which the A8 calculators below take instead of the
        // Pos.
        A8KeysLoader loader = (A8KeysLoader) PosFactory.create(context).getKeysLoader();
        // 主机用私钥解出传输密钥并核对校验值；工作密钥的校验值由密码键盘算出后与主机的比对
        TestKeys.load(loader);

        // 交易层的 A8 MAC 与报文加密用保存的密钥
        byte[] mab = "0200 mab of a sale request".getBytes();
        // The expected MAC is computed by SecurityUtil from the clear MAK, so equality shows that
        // the loader stored exactly that key.
        assertArrayEquals(SecurityUtil.getMAC(TestKeys.MAK, mab), new A8MacCalculator(loader.virtualKeysLoader).calcMac(mab));
        byte[] message = "sixteen byte msg".getBytes();
        assertArrayEquals(SecurityUtil.encryptWithDESKey(TestKeys.TDK, message),
                new A8MessageCalculator(loader.virtualKeysLoader).calcMessage(message));

        // Flipping the lowest bit of byte 3 makes the check value differ in one bit from the one
        // computed from PIK, and that is enough for the store to be refused.
        byte[] wrong = SecurityUtil.calcChecksum(TestKeys.PIK);
        wrong[3] ^= 1;
        try {
            loader.storeWorkKey(TestKeys.workKey(0, POSConfig.PIN_KEY_INDEX, TestKeys.PIK, wrong));
            fail("a wrong check value must be refused");
        } catch (Exception expected) {
            // The refusal message must name PIN_KEY_INDEX, so the failure can be traced to the key
            // that was refused.
            assertTrue(expected.getMessage().contains(String.valueOf(POSConfig.PIN_KEY_INDEX)));
        }
    }
}
