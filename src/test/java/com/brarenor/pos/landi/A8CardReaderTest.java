/*
 * Drives the A8 card reader with cards presented through EMVEngine.presentCard: type 1 with track
 * data only, and types 2 and 3 with track and tag data. Each test opens the reader with an amount,
 * presents a card and waits on the listener's latches for the PIN request. It then unlocks the
 * card event handler with what 19 and a PIN block, or what 21 with no block. Setup and teardown
 * reset the factory and call presentCard with type 0 and no data. Setup loads the AIDs and CA
 * public keys from a bundled asset.
 */
package com.brarenor.pos.landi;

import android.content.Context;
import android.os.Message;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.CardInfo;
import com.landicorp.emvkernel.EMVEngine;
import com.landicorp.emvkernel.util.TLVDataList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 联迪 APOS A8 读卡：A8CardReader → EMV 内核 → A8MagCardReaderWrapper → A8TransListener → A8CardEventHandler，
 * 应用收到 sendPinRequest 后用 unlock(19, PIN块) 回答
 */
@RunWith(RobolectricTestRunner.class)
public class A8CardReaderTest {

    /**
     * The PAN before '=' is IC_PAN, and 3012 follows it.
     */
    private static final String IC_TRACK2 = "6214831234567890123=30122201234567890";
    private static final String IC_PAN = "6214831234567890123";
    // 卡上的数据：应用标识、卡序列号、CA公钥索引、AIP、ATC、应用密文、密文信息数据、发卡行应用数据、失效日期
    private static final String CARD_TAGS = "5F340101" + "8F0180" + "82027C00" + "9F36020012"
            + "9F2608A1B2C3D4E5F60718" + "9F270180" + "9F101307010103A0A800010A01000000000011223344" + "5F2403301231";

    private final Context context = RuntimeEnvironment.getApplication();
    private Pos pos;
    private Listener listener;

    @Before
    public void setUp() throws Exception {
        // The model is set before the factory is reset and create is called.
        ShadowBuild.setModel("APOS A8");
        PosFactory.destroy();
        EMVEngine.presentCard(0, null, null);
        pos = PosFactory.create(context);
        // The connection is opened before the AIDs and CA keys are added.
        pos.getConnection().connect();
        // 密钥下载时从随包的参数文件加入 AID 与 CA 公钥
        JSONObject shipped = new JSONObject(readAsset("aids_icpks.json"));
        pos.getKeysLoader().addAID(list(shipped.getJSONArray("aids")));
        pos.getKeysLoader().addCAPublicKey(list(shipped.getJSONArray("icpks")));
        listener = new Listener();
    }

    @After
    public void tearDown() throws Exception {
        pos.cancelCardReader();
        EMVEngine.presentCard(0, null, null);
        PosFactory.destroy();
    }

    @Test
    public void swipedCardWithPin() throws Exception {
        String track2 = "6222021234567890=25121010000000000";
        pos.openCardReader("12.00", listener);
        // Type 1 with a track and no tags, and the read card reports type 1.
        EMVEngine.presentCard(1, track2, null);

        byte[] pinBlock = enterPin("6222021234567890");
        CardInfo card = listener.finished();
        assertEquals(1, card.getCardType());
        assertEquals("6222021234567890", card.getCardNumber());
        assertEquals("2512", card.getCardExpirationDate());
        assertEquals(track2, new String(card.getTrack2()));
        assertArrayEquals(pinBlock, card.getPinBins());
        // The swiped card carries no field 55.
        assertNull(card.getField55());
    }

    @Test
    public void chipCardWithPinGivesField55() throws Exception {
        // Type 2 and type 3 differ only in the AID's last byte and the expected card type.
        assertChipCardRead(2, "4F08A000000333010101");
    }

    @Test
    public void contactlessCardWithPinGivesField55() throws Exception {
        assertChipCardRead(3, "4F08A000000333010102");
    }

    @Test
    public void cancelAtThePinStepEndsWithAnError() throws Exception {
        pos.openCardReader("12.00", listener);
        EMVEngine.presentCard(2, IC_TRACK2, "4F08A000000333010101" + CARD_TAGS);

        assertEquals(IC_PAN, listener.pinRequested());
        // Answering the PIN request with what 21 and no block ends in onError. The finished latch
        // stays at 1, so onCardEventFinished is never called.
        pos.getCardEventHandler().unlock(message(21, null));
        assertTrue(listener.error.await(2, TimeUnit.SECONDS));
        assertEquals(1, listener.finished.getCount());
    }

    @Test
    public void cancelledCardReaderReadsNothingUntilOpenedAgain() throws Exception {
        pos.openCardReader("12.00", listener);
        pos.cancelCardReader();
        EMVEngine.presentCard(1, "6222021234567890=25121010000000000", null);
        // After cancelling, a presented card must not start an event within 300 ms.
        assertFalse(listener.started.await(300, TimeUnit.MILLISECONDS));

        // Reopening reads the card still presented above, and the PIN request arrives without
        // presenting it again.
        pos.openCardReader("12.00", listener);
        assertEquals("6222021234567890", listener.pinRequested());
        pos.getCardEventHandler().unlock(message(21, null));
        assertTrue(listener.error.await(2, TimeUnit.SECONDS));
    }

    // 出示芯片卡（aid 为卡上的应用标识）、输 PIN，核对读出的卡信息与 55 域
    private void assertChipCardRead(int cardType, String aid) throws Exception {
        pos.openCardReader("12.00", listener);
        EMVEngine.presentCard(cardType, IC_TRACK2, aid + CARD_TAGS);

        byte[] pinBlock = enterPin(IC_PAN);
        CardInfo card = listener.finished();
        assertEquals(cardType, card.getCardType());
        assertEquals(IC_PAN, card.getCardNumber());
        assertEquals("301231", card.getCardExpirationDate());
        assertEquals("01", card.getSequenceSerialNum());
        // The chip track is packed as hex with '=' as D, so it starts with the PAN, D and 3012220.
        assertTrue(HexCodec.hexEncode(card.getTrack2(), 0, card.getTrack2().length).startsWith("6214831234567890123D3012220"));
        assertArrayEquals(pinBlock, card.getPinBins());
        TLVDataList field55 = TLVDataList.fromBinary(card.getField55());
        assertEquals("A1B2C3D4E5F60718", field55.getTLV("9F26").getValue());
        assertEquals("0012", field55.getTLV("9F36").getValue());
        // 9F37 is not among CARD_TAGS, so it is added on the reader side rather than read from the
        // card.
        assertTrue(field55.contains("9F37"));
        // 随包参数里有该卡的 CA 公钥，脱机数据认证已做
        assertEquals("0000000000", field55.getTLV("95").getValue());
    }

    // 扮演应用：收到 PIN 请求后输入 PIN，用 PIN 密钥按 ANSI X9.8 做 PIN 块
    private byte[] enterPin(String pan) throws Exception {
        assertEquals(pan, listener.pinRequested());
        // The handler must pass the block through unchanged, because CardInfo.getPinBins is
        // compared with it byte for byte.
        byte[] pinBlock = TestKeys.expectedPinBlock(TestKeys.PIK, "123456", pan);
        pos.getCardEventHandler().unlock(message(19, pinBlock));
        return pinBlock;
    }

    private static Message message(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    private String readAsset(String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        try {
            // The \A delimiter makes next() return the whole stream as one token. An empty asset
            // throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    private static List<String> list(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static class Listener implements IPosTransferListener {
        /**
         * Each latch starts at 1 and fires once. A fresh Listener is made in setUp for every test.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch pin = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final CountDownLatch error = new CountDownLatch(1);
        volatile String pan;
        volatile CardInfo cardInfo;

        @Override
        public void onEventStart() {
            started.countDown();
        }

        @Override
        public void sendPinRequest(String pan) {
            this.pan = pan;
            pin.countDown();
        }

        @Override
        public void onCardEventFinished(boolean isSuccess, CardInfo cardInfo) {
            // On failure the stored card is cleared, so finished() returns null instead of a
            // partial card.
            this.cardInfo = isSuccess ? cardInfo : null;
            finished.countDown();
        }

        @Override
        public void onError(Exception e) {
            error.countDown();
        }

        String pinRequested() throws InterruptedException {
            assertTrue("card read and PIN requested", pin.await(3, TimeUnit.SECONDS));
            // The PIN request must come after onEventStart.
            assertEquals(0, started.getCount());
            return pan;
        }

        CardInfo finished() throws InterruptedException {
            assertTrue("card event finished", finished.await(3, TimeUnit.SECONDS));
            // A finished event must not have been preceded by onError.
            assertEquals(1, error.getCount());
            return cardInfo;
        }
    }
}
