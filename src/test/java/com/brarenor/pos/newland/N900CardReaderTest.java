package com.brarenor.pos.newland;

import android.os.Message;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.CardInfo;
import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.cardreader.CommonCardType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.brarenor.pos.newland.N900PosTest.CLEAR_PIN_BLOCK;
import static com.brarenor.pos.newland.N900PosTest.PAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class N900CardReaderTest {

    /**
     * Same PAN and expiry 2512 as CHIP_TRACK2; the digit after the expiry is 1 here and 2 there,
     * and only the track with 2 is refused on a swipe in
     * aSwipedChipCardMustUseTheChipUnlessAllowed.
     */
    private static final String MAG_TRACK2 = PAN + "=25121011234567890";
    private static final String CHIP_TRACK2 = PAN + "=25122011234567890";
    /**
     * The track is 36 characters, an even count, so with '=' replaced by 'D' it can equal the hex
     * encoding of whole bytes that assertCard compares it with.
     */
    private static final String ICC_TRACK2 = PAN + "=2512201123456789";
    // 卡上的 EMV 数据：AID、卡序列号、应用密文等
    private static final String EMV_TAGS = "4F08A000000333010101" + "5F340101" + "9F26081122334455667788"
            + "9F270180" + "9F100807010103A0000001" + "9F36020011" + "82027C00" + "8408A000000333010101";

    private Pos pos;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setModel("N900");
        PosFactory.destroy();
        pos = PosFactory.create(RuntimeEnvironment.getApplication());
        pos.getConnection().connect();
        // Keys, AIDs and CA public keys are in place before any card is presented; loadKeys also
        // initialises ManageApi with this pos.
        N900PosTest.loadKeys(pos);
    }

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void readsAMagneticCardWithThePin() throws Exception {
        Recorder r = read(CommonCardType.MSCARD, MAG_TRACK2, null);
        answerPin(r, "123456");
        assertEquals(Arrays.asList("start", "pin " + PAN, "finished true"), r.events);
        assertCard(r.info, 1, MAG_TRACK2);
        // A swiped card reports no EMV data, so field 55 stays null.
        assertNull(r.info.getField55());
    }

    @Test
    public void readsAnIcCardWithThePin() throws Exception {
        Recorder r = read(CommonCardType.ICCARD, ICC_TRACK2, EMV_TAGS);
        answerPin(r, "123456");
        assertEquals(Arrays.asList("start", "pin " + PAN, "finished true"), r.events);
        assertCard(r.info, 2, ICC_TRACK2);
        assertEmvData(r.info);
    }

    @Test
    public void readsAContactlessCardWithThePin() throws Exception {
        Recorder r = read(CommonCardType.RFCARD, ICC_TRACK2, EMV_TAGS);
        answerPin(r, "123456");
        assertEquals(Arrays.asList("start", "pin " + PAN, "finished true"), r.events);
        assertCard(r.info, 3, ICC_TRACK2);
        assertEmvData(r.info);
    }

    @Test
    public void cancellingAtThePinStepEndsWithAnError() throws Exception {
        Recorder mag = read(CommonCardType.MSCARD, MAG_TRACK2, null);
        answerPin(mag, null);
        // Both card kinds end with the same cancel error right after the PIN request, with no
        // finished callback.
        assertEquals(Arrays.asList("start", "pin " + PAN, "error PIN input is canceled"), mag.events);

        Recorder ic = read(CommonCardType.ICCARD, ICC_TRACK2, EMV_TAGS);
        answerPin(ic, null);
        assertEquals(Arrays.asList("start", "pin " + PAN, "error PIN input is canceled"), ic.events);
    }

    @Test
    public void aCancelledCardReaderReportsNothingAndCanBeOpenedAgain() throws Exception {
        Recorder cancelled = new Recorder();
        pos.openCardReader("12.34", cancelled);
        pos.cancelCardReader();
        // With the reader cancelled, presentCard gives false, so no card reaches the cancelled
        // listener.
        assertFalse(CardReaderImpl.presentCard(CommonCardType.MSCARD, MAG_TRACK2, null));
        // The latch must not open within 300 ms and the event list must stay empty, so not even
        // the start callback came.
        assertFalse(cancelled.done.await(300, TimeUnit.MILLISECONDS));
        assertTrue(cancelled.events.isEmpty());

        Recorder r = read(CommonCardType.MSCARD, MAG_TRACK2, null);
        answerPin(r, "123456");
        // Index 2 comes after start and the PIN request: the same Pos reads normally after the
        // earlier cancel.
        assertEquals("finished true", r.events.get(2));
    }

    @Test
    public void aSwipedChipCardMustUseTheChipUnlessAllowed() throws Exception {
        Recorder refused = read(CommonCardType.MSCARD, CHIP_TRACK2, null);
        assertTrue(refused.done.await(2, TimeUnit.SECONDS));
        // The refusal comes before any PIN request, so answerPin is not used and the test waits on
        // done directly.
        assertEquals(Arrays.asList("start", "error This card is a chip card, please insert or swipe"), refused.events);

        // With the refusal turned off on the handler, the same chip track reads as a swipe and
        // gives card type 1.
        pos.getCardEventHandler().setSwipedMustUpgrade(false);
        Recorder allowed = read(CommonCardType.MSCARD, CHIP_TRACK2, null);
        answerPin(allowed, "123456");
        assertCard(allowed.info, 1, CHIP_TRACK2);
    }

    private Recorder read(CommonCardType kind, String track2, String emvTags) throws Exception {
        Recorder r = new Recorder();
        pos.openCardReader("12.34", r);
        // True here shows that the open reader took the card; after cancelCardReader the same call
        // gives false.
        assertTrue(CardReaderImpl.presentCard(kind, track2, emvTags));
        return r;
    }

    // 扮演应用：收到 PIN 请求后在密码键盘上输入（null 为按取消），再把结果交回卡事件处理
    private void answerPin(Recorder r, String digits) throws Exception {
        assertTrue(r.pinRequested.await(2, TimeUnit.SECONDS));
        byte[] block = N900PosTest.enterPin(pos, r.pan, digits);
        Message msg = Message.obtain();
        // Code 19 hands over an entered PIN block and 21 reports a cancel; the choice follows
        // whether enterPin returned a block.
        msg.what = block == null ? 21 : 19;
        msg.obj = block;
        // unlock lets the card event handler go on, ending with onCardEventFinished or onError,
        // either of which opens done.
        pos.getCardEventHandler().unlock(msg);
        assertTrue(r.done.await(2, TimeUnit.SECONDS));
    }

    private static void assertCard(CardInfo info, int cardType, String track2) throws Exception {
        assertEquals(PAN, info.getCardNumber());
        assertEquals(cardType, info.getCardType());
        assertEquals("2512", info.getCardExpirationDate());
        // A swiped track 2 comes back as ASCII text; chip and contactless tracks come back as
        // packed bytes with D as the separator. For example, 6225881234567890123=2512201123456789
        // is expected as the hex text 6225881234567890123D2512201123456789.
        String expectedTrack2 = cardType == 1 ? track2 : track2.replace('=', 'D');
        String actualTrack2 = cardType == 1 ? new String(info.getTrack2(), "US-ASCII")
                : HexCodec.hexEncode(info.getTrack2(), 0, info.getTrack2().length);
        assertEquals(expectedTrack2, actualTrack2);
        // The PIN block is decrypted with the test keys and must equal the clear block for PIN
        // 123456 and this PAN.
        assertEquals(CLEAR_PIN_BLOCK, TestKeys.clearPinBlock(info.getPinBins()));
    }

    private static void assertEmvData(CardInfo info) {
        // Tag 5F34 with value 01 on the card becomes the sequence number string 01.
        assertEquals("01", info.getSequenceSerialNum());
        String field55 = info.getField55();
        assertTrue(field55, field55.startsWith("9F26081122334455667788" + "9F270180" + "9F100807010103A0000001"));
        // The amount 12.34 given to openCardReader shows up as tag 9F02 with the six bytes
        // 000000001234.
        assertTrue(field55, field55.contains("9F0206000000001234"));
        assertTrue(field55, field55.contains("9C0100"));
        assertTrue(field55, field55.contains("8408A000000333010101"));
    }

    private static class Recorder implements IPosTransferListener {
        /**
         * The list is synchronized, and pan and info are volatile, so values written by callbacks
         * on another thread are seen by the test thread once a latch opens.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch pinRequested = new CountDownLatch(1);
        /**
         * Both onCardEventFinished and onError open this latch, so one wait covers both endings.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String pan;
        volatile CardInfo info;

        @Override
        public void onEventStart() {
            events.add("start");
        }

        @Override
        public void sendPinRequest(String pan) {
            events.add("pin " + pan);
            // Kept for answerPin, which passes this PAN to the pad when the PIN is entered.
            this.pan = pan;
            pinRequested.countDown();
        }

        @Override
        public void onCardEventFinished(boolean ok, CardInfo info) {
            events.add("finished " + ok);
            this.info = info;
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getMessage());
            done.countDown();
        }
    }
}
