/*
 * Checks what PosFactory builds for the KS8223 model and that its stored keys give the results a
 * host expects. setUp creates and connects the Pos and idles the main looper. The tests compare
 * the MAC, data encryption and PIN blocks made on the device against SecurityUtil and TestKeys
 * results from the clear keys. pinBlockFromPinPad is shared with KS8223CardReadTest, which uses it
 * to answer PIN requests.
 */
package com.brarenor.pos.szzt;

import android.content.Context;
import android.os.Looper;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.PosType;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.sdk.manage.KS8223MacCalculator;
import com.brarenor.pos.sdk.manage.KS8223MessageCalculator;
import com.brarenor.pos.util.POSConfig;
import com.szzt.sdk.device.pinpad.PinPad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KS8223PosTest {
    private static final String PAN = "6225880123456786";

    private Context context;
    private Pos pos;

    @Before
    public void setUp() throws Exception {
        PosFactory.destroy();
        ShadowBuild.setModel("KS8223");
        context = RuntimeEnvironment.getApplication();
        pos = PosFactory.create(context);
        pos.getConnection().connect();
        // Runs anything connect posted to the main looper before the tests use the Pos.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void posFactoryGivesKs8223PartsAndConnectionReportsSn() throws Exception {
        assertEquals(PosType.KS8223, pos.getType());
        // A second create with the same context returns the same Pos, which is why setUp and
        // tearDown destroy it.
        assertSame(pos, PosFactory.create(context));

        IPosConnection connection = pos.getConnection();
        assertTrue(connection instanceof KS8223Connection);
        assertFalse(connection.isBusy());
        assertEquals("KS8223000000001", connection.getSN());

        assertTrue(pos.getKeysLoader() instanceof KS8223KeysLoader);
        assertTrue(pos.getCardReader() instanceof KS8223CardReader);
        assertTrue(pos.getCardEventHandler() instanceof KS8223CardEventHandler);
        assertTrue(pos.getPrinter() instanceof KS8223Printer);
        assertTrue(pos.getPrintStyleHelper() instanceof KS8223PrintStyleHelper);
        assertTrue(pos.getPrintCommand() instanceof KS8223PrintCommand);
    }

    @Test
    public void storedKeysMacEncryptAndMakePinBlocksLikeTheHost() throws Exception {
        KS8223KeysLoader loader = (KS8223KeysLoader) pos.getKeysLoader();
        TestKeys.load(loader);

        // The MAC calculator built on the loader's mVirtualKeysLoader must match
        // SecurityUtil.getMAC over the same bytes with the clear MAK. The message calculator must
        // match DES encryption with the clear TDK.
        byte[] mab = "0200 6225880123456786 000000001234 000001".getBytes();
        assertArrayEquals(SecurityUtil.getMAC(TestKeys.MAK, mab),
                new KS8223MacCalculator(loader.mVirtualKeysLoader).calcMac(mab));
        byte[] data = HexCodec.hexDecode("00112233445566778899AABBCCDDEEFF");
        assertArrayEquals(SecurityUtil.encryptWithDESKey(TestKeys.TDK, data),
                new KS8223MessageCalculator(loader.mVirtualKeysLoader).calcMessage(data));

        assertArrayEquals(TestKeys.expectedPinBlock(TestKeys.PIK, "123456", PAN),
                pinBlockFromPinPad("123456", PAN));
    }

    @Test
    public void keysWithWrongCheckValueAreRefused() throws Exception {
        IPosKeysLoader<SecretKey> loader = pos.getKeysLoader();
        TestKeys.load(loader);

        // This check value is taken from MAK and does not match TMK, so the main key must be
        // refused with IllegalArgumentException.
        byte[] wrong = SecurityUtil.calcChecksum(TestKeys.MAK);
        try {
            loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX, TestKeys.TMK, wrong));
            fail("main key with a wrong check value was stored");
        } catch (IllegalArgumentException expected) {
        }

        // 新 PIK 校验值不符：拒收，密码键盘仍用原来的 PIK
        byte[] newPik = HexCodec.hexDecode("6F6F6F6F6F6F6F6F7A7A7A7A7A7A7A7A");
        try {
            // The first key in the batch carries the bad check value. The error message names it
            // by the number 0 given to workKey.
            loader.storeWorkKey(TestKeys.workKey(0, POSConfig.PIN_KEY_INDEX, newPik, wrong),
                    TestKeys.workKey(1, POSConfig.MAC_KEY_INDEX, TestKeys.MAK));
            fail("work key with a wrong check value was stored");
        } catch (Exception expected) {
            assertEquals("Key No.0 Error:Work Key Loading Failed", expected.getMessage());
        }
        // The PIN block still matches the old PIK and not the new one, so the refused batch left
        // the pad's PIN key unchanged.
        byte[] block = pinBlockFromPinPad("1234", PAN);
        assertArrayEquals(TestKeys.expectedPinBlock(TestKeys.PIK, "1234", PAN), block);
        assertFalse(Arrays.equals(TestKeys.expectedPinBlock(newPik, "1234", PAN), block));
    }

    // 像 SZZTPinInput 那样让密码键盘算 PIN 块
    public static byte[] pinBlockFromPinPad(String pin, String pan) {
        // setTypedPin sets the digits the stubbed pad reports as typed. calculatePinBlock uses the
        // key at PIN_KEY_INDEX and the PAN as ASCII bytes.
        PinPad.setTypedPin(pin);
        final AtomicReference<byte[]> block = new AtomicReference<byte[]>();
        KS8223KeysLoader.mPinpad.calculatePinBlock(POSConfig.PIN_KEY_INDEX, pan.getBytes(), 30000, 0,
                new PinPad.OnInputResultListener() {
                    @Override
                    public void onInputResult(int result, byte[] data) {
                        block.set(result > 0 ? data : null);
                    }
                });
        // The block is read as soon as calculatePinBlock returns, so a value comes back only if
        // the listener has run by then. A result of zero or less gives null.
        return block.get();
    }
}
