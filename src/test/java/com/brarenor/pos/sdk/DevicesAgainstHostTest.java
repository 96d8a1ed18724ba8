package com.brarenor.pos.sdk;

import android.os.Build;
import android.os.Message;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.newland.N900PosTest;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.szzt.KS8223PosTest;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.landicorp.emvkernel.EMVEngine;
import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.szzt.sdk.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * N900、A8、KS8223 的替身对着支付主机替身：下载密钥与签到，N900 上的卡交易，各设备读卡后付款
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesAgainstHostTest {

    private static final String N900 = "N900";
    private static final String A8 = "APOS A8";
    private static final String KS8223 = "KS8223";
    /**
     * These codes equal CardInfo.getCardType values and index PANS and the N900 card kinds in
     * present.
     */
    private static final int SWIPE = 1;
    private static final int IC = 2;
    private static final int NFC = 3;
    // 主机认得的卡，按卡类型
    private static final String[] PANS = {"", "6222021234567890123", "6214831234567890", "6259651234567890"};
    // 卡上的 EMV 数据：卡序列号、应用密文、密文信息数据、ATC、AIP、失效日期（YYMMDD）
    private static final String EMV_TAGS = "5F340101" + "9F2608A1B2C3D4E5F60718" + "9F270180" + "9F36020012"
            + "82027C00" + "5F2403301231";

    @After
    public void tearDown() {
        CILSDK.destroy();
    }

    @Test
    public void n900DownloadsTheKeysAndSignsIn() throws Exception {
        downloadKeysAndSignIn(N900);
    }

    @Test
    public void a8DownloadsTheKeysAndSignsIn() throws Exception {
        downloadKeysAndSignIn(A8);
    }

    @Test
    public void ks8223DownloadsTheKeysAndSignsIn() throws Exception {
        downloadKeysAndSignIn(KS8223);
    }

    // MAC 和整个报文的加密由 N900 密码键盘算
    @Test
    public void n900CardJobsForEachCardType() throws Exception {
        connect(N900);
        // Keys must be downloaded with status 0 before any card job runs.
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        for (int cardType : new int[]{SWIPE, IC, NFC}) {
            TransactionsTest.cardJobs(cardType);
        }
    }

    @Test
    public void n900ReadsCardsThatThenPay() throws Exception {
        readThenPay(N900);
    }

    @Test
    public void a8ReadsCardsThatThenPay() throws Exception {
        readThenPay(A8);
    }

    @Test
    public void ks8223ReadsCardsThatThenPay() throws Exception {
        readThenPay(KS8223);
    }

    // 选定型号后 SDK 连上设备并指向主机；A8 的密钥区和序列号由应用设置
    private static void connect(String model) throws Exception {
        ShadowBuild.setModel(model);
        if (A8.equals(model)) {
            // As in A8PosTest, the A8 serial is written into the Build.SERIAL field by reflection,
            // and the A8 key index is set to 2 before the host connection.
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A8SN20240001");
            CILSDK.setTingA8KeyIndex(2);
        }
        HostStandin.connect();
    }

    // 下载后签到换了工作密钥：随后的消费主机核对MAC后批准
    private static void downloadKeysAndSignIn(String model) throws Exception {
        connect(model);
        HostStandin.Result download = new HostStandin.Result();
        CILSDK.downloadParamsWithProgress(download);
        assertNull(download.await().error);
        assertEquals(0, download.response.getStatus());
        // The last progress value reported must be 100.
        assertEquals(Integer.valueOf(100), download.progress.get(download.progress.size() - 1));

        HostStandin.Result signIn = new HostStandin.Result();
        CILSDK.signIn(signIn);
        assertNull(signIn.await().error);
        assertEquals(0, signIn.response.getStatus());
        // A 1.00 swipe sale made after sign-in uses the working keys from the sign-in, and the
        // host checks its MAC before approving.
        TransactionsTest.cardTrans("PER", SWIPE, "1.00");
    }

    // 每种卡：在设备上读卡、输PIN，CardInfo 的数据交给 CILSDK.consume，主机批准并记账
    private static void readThenPay(String model) throws Exception {
        connect(model);
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        for (int cardType : new int[]{SWIPE, IC, NFC}) {
            String pan = PANS[cardType];
            // The amounts 8.01, 8.02 and 8.03 keep each card's sale distinct, so entry finds the
            // one for this card.
            String amount = "8.0" + cardType;
            Reader reader = new Reader();
            CILSDK.pos.openCardReader(amount, reader);
            // The swipe track has 1 after the expiry 3012, so the chip-card refusal seen in
            // N900CardReaderTest does not apply; inserted and tapped cards use the track with 2.
            present(model, cardType, pan + (cardType == SWIPE ? "=30121011234567890" : "=30122011234567890"));
            assertTrue(model + " asks for the PIN, card type " + cardType, reader.pinRequested.await(3, TimeUnit.SECONDS));
            assertEquals(pan, reader.pan);
            Message msg = Message.obtain();
            // Code 19 hands an entered PIN block to the handler, as in N900CardReaderTest.
            msg.what = 19;
            msg.obj = pinBlock(model, pan);
            CILSDK.pos.getCardEventHandler().unlock(msg);
            assertTrue(model + " finishes reading", reader.done.await(3, TimeUnit.SECONDS));
            assertNull(reader.error);
            // 应用离开读卡界面时关闭读卡器，下一张卡再打开
            CILSDK.pos.cancelCardReader();
            CardInfo card = reader.card;
            assertEquals(cardType, card.getCardType());

            CILRequest request = new CILRequest();
            request.setCardNum(card.getCardNumber());
            request.setCardExpirationDate(card.getCardExpirationDate());
            request.setSecondTrack(card.getTrack2());
            request.setPinEmv(card.getPinBins());
            request.setField55(card.getField55());
            request.setCardSequenceNumber(card.getSequenceSerialNum());
            request.setAmount(amount);
            HostStandin.Result result = new HostStandin.Result();
            // The card type from CardInfo tells consume how the card was read.
            CILSDK.consume(request, card.getCardType(), result);
            Trans sale = result.trans();
            // booked checks that the host approved and recorded a PER sale of this amount, and
            // entry then finds that sale's card number.
            TransactionsTest.booked(sale, "PER", amount);
            assertEquals(model, pan, TransactionsTest.entry(sale, amount).get("cardNo"));
        }
    }

    private static void present(String model, int cardType, String track2) {
        // Contactless cards carry an AID ending in 02 and the others one ending in 01; both
        // strings begin with tag 4F and length 08.
        String aid = cardType == NFC ? "4F08A000000333010102" : "4F08A000000333010101";
        if (N900.equals(model)) {
            // Index 0 is null so the array stays aligned with the card type codes.
            CommonCardType[] kinds = {null, CommonCardType.MSCARD, CommonCardType.ICCARD, CommonCardType.RFCARD};
            assertTrue(CardReaderImpl.presentCard(kinds[cardType], track2, cardType == SWIPE ? null : aid + EMV_TAGS));
        } else if (A8.equals(model)) {
            EMVEngine.presentCard(cardType, track2, cardType == SWIPE ? null : aid + EMV_TAGS);
        } else {
            Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
            // substring(4) drops 4F08, so 4F08A000000333010101 gives A000000333010101, which is
            // stored under tag 84.
            tags.put(0x84, HexCodec.hexDecode(aid.substring(4)));
            tags.put(0x5F34, HexCodec.hexDecode("01"));
            tags.put(0x9F26, HexCodec.hexDecode("A1B2C3D4E5F60718"));
            tags.put(0x9F27, HexCodec.hexDecode("80"));
            tags.put(0x9F36, HexCodec.hexDecode("0012"));
            DeviceManager.presentCard(cardType, track2, cardType == SWIPE ? null : tags);
        }
    }

    // 像PIN界面那样：N900、KS8223 由密码键盘算PIN块；A8 由应用用签到得到的PIN密钥算
    private static byte[] pinBlock(String model, String pan) throws Exception {
        if (N900.equals(model)) {
            return N900PosTest.enterPin(CILSDK.pos, pan, "123456");
        } else if (KS8223.equals(model)) {
            return KS8223PosTest.pinBlockFromPinPad("123456", pan);
        }
        // The PIN key is read from shared preferences, where it is kept as hex under NORMAL_KEY_
        // followed by PIN_KEY_INDEX.
        String pik = (String) SharedPrefsUtil.get(RuntimeEnvironment.getApplication(),
                "NORMAL_KEY_" + POSConfig.PIN_KEY_INDEX, "");
        return TestKeys.expectedPinBlock(HexCodec.hexDecode(pik), "123456", pan);
    }

    private static class Reader implements IPosTransferListener {
        final CountDownLatch pinRequested = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile so values set by callbacks are seen by the test thread once a
         * latch opens.
         */
        volatile String pan;
        volatile CardInfo card;
        /**
         * Set by onError, which also opens done, so readThenPay checks that error is null after
         * the wait.
         */
        volatile Exception error;

        @Override
        public void onEventStart() {
        }

        @Override
        public void sendPinRequest(String pan) {
            this.pan = pan;
            pinRequested.countDown();
        }

        @Override
        public void onCardEventFinished(boolean success, CardInfo card) {
            this.card = card;
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done.countDown();
        }
    }
}
