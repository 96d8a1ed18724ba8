/*
 * Reads magnetic, IC and contactless cards through the KS8223 Pos, with
 * DeviceManager.presentCard() feeding in a card and the test playing the app's PIN step. setUp
 * selects the model, creates and connects the Pos, and loads the test keys and the AID. tearDown
 * cancels the reader and destroys the factory, so each test gets a new Pos. Listener turns each
 * callback into a latch, and the tests await them in order: start, PIN request, then finish or
 * error. unlock() sends a Message whose what of 19 carries a PIN block to continue and 21 cancels
 * at PIN entry.
 */
package com.brarenor.pos.szzt;

import android.os.Message;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.CardType;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.CardInfo;
import com.szzt.sdk.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KS8223CardReadTest {
    private static final String AMOUNT = "12.34";
    private static final String PAN = "6225880123456786";
    private static final String PIN = "123456";
    // 服务代码 101 为纯磁条卡，201 为芯片卡
    private static final String MAG_TRACK2 = PAN + "=25121010000012300000";
    /**
     * Presented as a magnetic card, this track 2 is refused with an insert-card error unless the
     * app allows swiped chip cards.
     */
    private static final String CHIP_TRACK2 = PAN + "=25122010000012300000";
    /**
     * Expected as the 9F26 value at the start of field 55.
     */
    private static final String ARQC = "1122334455667788";
    // 银联 AID 参数（TLV），IC/非接卡选应用时要用
    private static final String AID_PARAM = "9F0608A000000333010101DF0101009F08020020";

    private Pos pos;
    private Listener listener;

    @Before
    public void setUp() throws Exception {
        // Destroying first makes create() build a new Pos for the model set on the next line.
        PosFactory.destroy();
        ShadowBuild.setModel("KS8223");
        pos = PosFactory.create(RuntimeEnvironment.getApplication());
        pos.getConnection().connect();
        TestKeys.load(pos.getKeysLoader());
        pos.getKeysLoader().addAID(Collections.singletonList(AID_PARAM));
        listener = new Listener();
    }

    @After
    public void tearDown() throws Exception {
        pos.cancelCardReader();
        PosFactory.destroy();
    }

    @Test
    public void magneticCardWithPin() throws Exception {
        CardInfo info = readWithPin(CardType.MSC_CARD, MAG_TRACK2, null);

        assertEquals(CardType.MSC_CARD, info.getCardType());
        assertEquals(PAN, info.getCardNumber());
        assertEquals("2512", info.getCardExpirationDate());
        // Magnetic track 2 comes back as ASCII text, and no field 55 is built.
        assertEquals(MAG_TRACK2, new String(info.getTrack2()));
        assertNull(info.getField55());
    }

    @Test
    public void icCardWithPin() throws Exception {
        assertChipCardRead(CardType.IC_CARD);
    }

    @Test
    public void contactlessCardWithPin() throws Exception {
        assertChipCardRead(CardType.NFC_CARD);
    }

    @Test
    public void cancelAtPinStep() throws Exception {
        pos.openCardReader(AMOUNT, listener);
        DeviceManager.presentCard(CardType.MSC_CARD, MAG_TRACK2, null);
        assertTrue(listener.pinRequested.await(5, TimeUnit.SECONDS));

        // 21 cancels at the PIN step, so onError fires and onCardEventFinished never sets info.
        unlock(21, null);
        assertTrue(listener.failed.await(5, TimeUnit.SECONDS));
        assertEquals("User to cancel PIN input", listener.error.getMessage());
        assertNull(listener.info);
    }

    @Test
    public void cancelledCardReaderReadsNothing() throws Exception {
        pos.openCardReader(AMOUNT, listener);
        // Cancelled before any card is presented, so the 300 ms wait must see no onEventStart.
        pos.cancelCardReader();
        DeviceManager.presentCard(CardType.MSC_CARD, MAG_TRACK2, null);
        assertFalse(listener.started.await(300, TimeUnit.MILLISECONDS));

        // 重新打开的读卡器照常读卡
        Listener again = new Listener();
        pos.openCardReader(AMOUNT, again);
        // No card is presented again, because the card presented while the reader was cancelled is
        // read once it reopens.
        assertTrue(again.pinRequested.await(5, TimeUnit.SECONDS));
        assertEquals(PAN, again.pan);
        unlock(21, null);
        assertTrue(again.failed.await(5, TimeUnit.SECONDS));
        // The first listener never got the start event.
        assertEquals(1, listener.started.getCount());
    }

    @Test
    public void chipCardSwipedMustBeInserted() throws Exception {
        pos.openCardReader(AMOUNT, listener);
        DeviceManager.presentCard(CardType.MSC_CARD, CHIP_TRACK2, null);

        assertTrue(listener.failed.await(5, TimeUnit.SECONDS));
        assertEquals("Please insert card to continue", listener.error.getMessage());
        // The swipe is refused before any PIN is requested.
        assertEquals(1, listener.pinRequested.getCount());
    }

    @Test
    public void chipCardSwipedIsTakenWhenTheAppAllowsIt() throws Exception {
        // This lets a chip card's track 2 be read as a magnetic swipe.
        pos.getCardEventHandler().setSwipedMustUpgrade(false);
        CardInfo info = readWithPin(CardType.MSC_CARD, CHIP_TRACK2, null);

        assertEquals(CHIP_TRACK2, new String(info.getTrack2()));
    }

    private void assertChipCardRead(int cardType) throws Exception {
        Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
        tags.put(0x9F26, HexCodec.hexDecode(ARQC));
        tags.put(0x9F27, HexCodec.hexDecode("80"));
        tags.put(0x9F36, HexCodec.hexDecode("0012"));
        tags.put(0x95, HexCodec.hexDecode("0000000000"));
        tags.put(0x82, HexCodec.hexDecode("7C00"));
        tags.put(0x84, HexCodec.hexDecode("A000000333010101"));
        tags.put(0x5F34, HexCodec.hexDecode("01"));

        CardInfo info = readWithPin(cardType, CHIP_TRACK2, tags);

        assertEquals(cardType, info.getCardType());
        assertEquals(PAN, info.getCardNumber());
        assertEquals("2512", info.getCardExpirationDate());
        // The 5F34 tag's 01 comes back as the sequence number.
        assertEquals("01", info.getSequenceSerialNum());
        String track2 = HexCodec.hexEncode(info.getTrack2(), 0, info.getTrack2().length);
        // 16 PAN digits, D and 20 more digits make 37 nibbles. The odd count is padded with F to
        // 19 bytes.
        assertEquals(CHIP_TRACK2.replace('=', 'D') + "F", track2);
        String field55 = info.getField55();
        assertTrue(field55, field55.startsWith("9F2608" + ARQC + "9F270180"));
        assertTrue(field55, field55.contains("9F36020012" + "95050000000000"));
        assertTrue(field55, field55.contains("82027C00"));
        assertTrue(field55, field55.contains("8408A000000333010101"));
        // 9F02 授权金额：交易金额，以分计
        assertTrue(field55, field55.contains("9F0206000000001234"));
    }

    // 像应用那样：出示卡，收到 PIN 请求后从密码键盘取 PIN 块回给 unlock(19)
    private CardInfo readWithPin(int cardType, String track2, Map<Integer, byte[]> tags) throws Exception {
        pos.openCardReader(AMOUNT, listener);
        DeviceManager.presentCard(cardType, track2, tags);
        assertTrue("no PIN request", listener.pinRequested.await(5, TimeUnit.SECONDS));
        // onEventStart must have fired before the PIN request.
        assertTrue(listener.started.getCount() == 0);
        assertEquals(PAN, listener.pan);

        byte[] block = KS8223PosTest.pinBlockFromPinPad(PIN, listener.pan);
        unlock(19, block);
        assertTrue("card event not finished", listener.finished.await(5, TimeUnit.SECONDS));
        // Compared with TestKeys.expectedPinBlock under PIK for the same PIN and PAN.
        assertArrayEquals(TestKeys.expectedPinBlock(TestKeys.PIK, PIN, PAN), listener.info.getPinBins());
        return listener.info;
    }

    private void unlock(int what, byte[] pinBlock) throws Exception {
        Message msg = Message.obtain();
        msg.what = what;
        // The PIN block, or null when cancelling.
        msg.obj = pinBlock;
        pos.getCardEventHandler().unlock(msg);
    }

    /**
     * Each latch starts at 1, so only the first of each callback is counted.
     */
    private static class Listener implements IPosTransferListener {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch pinRequested = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);
        /**
         * Set before the matching countDown() and read after await().
         */
        volatile String pan;
        volatile CardInfo info;
        volatile Exception error;

        @Override
        public void onEventStart() {
            started.countDown();
        }

        @Override
        public void sendPinRequest(String pan) {
            this.pan = pan;
            pinRequested.countDown();
        }

        @Override
        public void onCardEventFinished(boolean success, CardInfo info) {
            // A failed finish leaves info null and does not count down, so waiters on finished
            // time out.
            if (success) {
                this.info = info;
                finished.countDown();
            }
        }

        @Override
        public void onError(Exception e) {
            error = e;
            failed.countDown();
        }
    }
}
