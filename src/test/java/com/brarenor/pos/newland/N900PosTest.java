package com.brarenor.pos.newland;

import android.app.Application;
import android.os.Handler;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.PosType;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.manage.N900MacCalculator;
import com.brarenor.pos.sdk.manage.N900MessageCalculator;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininputImpl;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.brarenor.pos.TestKeys.MAK;
import static com.brarenor.pos.TestKeys.PIK;
import static com.brarenor.pos.TestKeys.TDK;
import static com.brarenor.pos.TestKeys.TMK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class N900PosTest {

    /**
     * Shared with N900CardReaderTest; CLEAR_PIN_BLOCK fits only this PAN together with PIN 123456.
     */
    static final String PAN = "6225881234567890123";
    // PIN 123456 与卡号 6225881234567890123 的 ANSI X9.8 格式0明文块
    static final String CLEAR_PIN_BLOCK = "06122662A9876FED";

    private Application app;
    private Pos pos;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The model is set before create, and the factory picks the N900 parts for it.
        ShadowBuild.setModel("N900");
        PosFactory.destroy();
        pos = PosFactory.create(app);
        pos.getConnection().connect();
    }

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void posFactoryGivesTheN900PartsAndTheConnectionReportsItsSn() throws Exception {
        assertEquals(PosType.N900, pos.getType());
        // A second create gives back the very same Pos until destroy is called.
        assertSame(pos, PosFactory.create(app));
        IPosConnection connection = pos.getConnection();
        assertTrue(connection instanceof N900Connection);
        assertFalse(connection.isBusy());
        assertEquals("N900000000000001", connection.getSN());
        // After connect, the serial is also found in shared preferences under REAL_SN.
        assertEquals("N900000000000001", SharedPrefsUtil.get(app, "REAL_SN", ""));
        assertNotNull(pos.getN900Device());
        assertTrue(pos.getKeysLoader() instanceof N900KeysLoader);
        assertTrue(pos.getCardReader() instanceof N900CardReader);
        assertTrue(pos.getCardEventHandler() instanceof N900CardEventHandler);
        assertTrue(pos.getPrinter() instanceof N900Printer);
        assertTrue(pos.getPrintCommand() instanceof N900PrintCommand);
        assertTrue(pos.getPrintStyleHelper() instanceof N900PrintStyleHelper);
        connection.disconnect();
    }

    @Test
    public void keysLoaderStoresTheKeysUnderTheirProtectingKeysAndThePinPadUsesThem() throws Exception {
        loadKeys(pos);
        IPosKeysLoader<SecretKey> loader = pos.getKeysLoader();

        // 解不出校验值的主密钥、工作密钥被拒绝，原来的密钥不受影响
        try {
            // The key bytes are PIK but the check value is computed from TMK, so the check fails
            // and the fixed message below is thrown.
            loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX, PIK, SecurityUtil.calcChecksum(TMK)));
            fail("main key with a wrong check value was stored");
        } catch (RuntimeException expected) {
            // Only RuntimeException is caught, so a checked exception from storeMainKey would fail
            // the test.
            assertEquals("Master key failed to load", expected.getMessage());
        }
        try {
            // The PIN key is valid; only the MAC key, given the number 1, carries the false check
            // value 00000001, and the message names that 1.
            loader.storeWorkKey(TestKeys.workKey(0, POSConfig.PIN_KEY_INDEX, PIK),
                    TestKeys.workKey(1, POSConfig.MAC_KEY_INDEX, MAK, new byte[]{0, 0, 0, 1}));
            fail("work key with a wrong check value was stored");
        } catch (Exception expected) {
            assertEquals("Key 1 verification failed", expected.getMessage());
        }

        // MAC、报文加密和PIN块都用装进去的密钥，与主机用明文密钥算的一致
        N900Connection connection = (N900Connection) pos.getConnection();
        // The MAB text is arbitrary; the message below is 48 hex digits, which is 24 bytes or
        // three 8-byte DES blocks.
        byte[] mab = "0200 3020048020C09A11 000000001234 000123".getBytes("US-ASCII");
        // connection.pinInput is the pad module the calculators use, and the expected values come
        // from the clear MAK and TDK.
        assertArrayEquals(SecurityUtil.getMAC(MAK, mab), new N900MacCalculator(connection.pinInput).calcMac(mab));
        byte[] message = HexCodec.hexDecode("0123456789ABCDEF00112233445566778899AABBCCDDEEFF");
        assertArrayEquals(SecurityUtil.encryptWithDESKey(TDK, message),
                new N900MessageCalculator(connection.pinInput).calcMessage(message));
        byte[] pinBlock = enterPin(pos, PAN, "123456");
        // clearPinBlock undoes the encryption with the test PIN key, so the pad must have used the
        // PIK that was loaded above.
        assertEquals(CLEAR_PIN_BLOCK, TestKeys.clearPinBlock(pinBlock));
    }

    /**
     * 按主机的做法装载 RSA 公钥、主密钥、工作密钥和随包的 AID、CA 公钥
     */
    static void loadKeys(Pos pos) throws Exception {
        IPosKeysLoader<SecretKey> loader = pos.getKeysLoader();
        TestKeys.load(loader);
        // ManageApi is initialised with this pos before its AID and CA public key lists are read
        // and handed to the loader.
        ManageApi.getManageApi().init(pos, RuntimeEnvironment.getApplication());
        loader.addAID(ManageApi.getManageApi().getAIDList());
        loader.addCAPublicKey(ManageApi.getManageApi().getICPublicKeyList());
    }

    /**
     * 像 PIN 界面那样在密码键盘上输入：digits 为 null 时按取消，返回加密的 PIN 块（取消时为 null）
     */
    public static byte[] enterPin(Pos pos, String pan, String digits) throws Exception {
        // The one-element array and the latch let the anonymous listener hand the block back to
        // this method.
        final byte[][] block = new byte[1][];
        final CountDownLatch ended = new CountDownLatch(1);
        K21Pininput pinInput = (K21Pininput) pos.getN900Device().getStandardModule(ModuleType.COMMON_PININPUT);
        // The entry uses the working key at PIN_KEY_INDEX in MKSK mode with the account pan. Its
        // 30-second timeout is longer than the 2-second wait below, so a stalled entry fails on
        // the latch first.
        pinInput.startStandardPinInput(null, new WorkingKey(POSConfig.PIN_KEY_INDEX), KeyManageType.MKSK,
                AccountInputType.USE_ACCOUNT, pan, 6, null, "FFFFFFFFFF".getBytes("US-ASCII"),
                PinConfirmType.ENABLE_ENTER_COMMANG, 30L, TimeUnit.SECONDS, null, null,
                new DeviceEventListener<K21PininutEvent>() {
                    @Override
                    public void onEvent(K21PininutEvent event, Handler handler) {
                        // Events that are still processing are skipped; only the final event sets
                        // the block, which is null when entry did not succeed, as on cancel.
                        if (!event.isProcessing()) {
                            block[0] = event.isSuccess() ? event.getEncrypPin() : null;
                            ended.countDown();
                        }
                    }

                    @Override
                    public Handler getUIHandler() {
                        return null;
                    }
                });
        // Typing comes after the entry has started, so there is an entry to take the digits, or
        // the cancel key when digits is null.
        assertTrue(K21PininputImpl.typePin(digits));
        assertTrue(ended.await(2, TimeUnit.SECONDS));
        return block[0];
    }
}
