/*
 * Runs each SDK transaction type end to end against the host from HostStandin.connect(), with keys
 * downloaded in setUp and the SDK destroyed in tearDown. Each test builds a CILRequest with card()
 * or qr(), passes it to a CILSDK call with a HostStandin.Result, and then waits in result.trans()
 * for the answered Trans. Voids, refunds, tips and signatures use original() to copy the reference
 * number, auth code, batch, trace, date and amount from the earlier Trans. booked() and entry()
 * check both the returned Trans and its Ledger entry, which is matched by reference number and
 * HostStandin.TERM_CODE. cardJobs, cardTrans, paidQr, booked and entry are not private, so other
 * classes in the package can call them.
 */
package com.brarenor.pos.sdk;

import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.sdk.model.Trans;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import standin.Ledger;
import standin.PaymentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 卡交易、二维码交易、小费、DCC转EDC和电子签名，下载密钥并签到后对着支付主机替身做
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * The card type constants are passed to CILSDK and also used as indexes into CARDS.
     */
    private static final int SWIPE = 1;
    private static final int IC = 2;
    private static final int NFC = 3;
    /**
     * Slot 0 holds an empty string that no card type constant points to, so SWIPE, IC and NFC
     * index their PANs directly.
     */
    private static final String[] CARDS = {"", "6222021234567890123", "6214831234567890", "6259651234567890"};

    /**
     * Counter mixed into scanCode() so that codes made within the same millisecond still differ.
     * It is static, so it keeps counting across tests.
     */
    private static int scanCodes;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Plays the payer through payQr() and reads QR order states through qrState().
     */
    private PaymentHost host;

    @Before
    public void setUp() throws Exception {
        host = HostStandin.connect();
        // Every transaction needs the downloaded keys, so each test stops here unless the download
        // returns status 0.
        assertEquals(0, CILSDK.downloadKeys().getStatus());
    }

    @After
    public void tearDown() {
        // The SDK is released after each test, and setUp downloads keys again for the next one.
        CILSDK.destroy();
    }

    @Test
    public void swipeCardBalanceConsumeVoidAndRefund() throws Exception {
        cardJobs(SWIPE);
    }

    @Test
    public void icCardBalanceConsumeVoidAndRefund() throws Exception {
        cardJobs(IC);
    }

    @Test
    public void nfcCardBalanceConsumeVoidAndRefund() throws Exception {
        cardJobs(NFC);
    }

    // 消费后撤销，再消费后部分退货：余额少了15.00
    public static void cardJobs(int cardType) throws Exception {
        // Taken before any sale so that the net effect can be checked at the end.
        BigDecimal before = balance(cardType);
        Trans sale = cardTrans("PER", cardType, "12.34");
        assertEquals(CARDS[cardType], sale.getCardNo());
        // cardTrans sets the order id to "ORDER-" plus the amount, and it must reach the ledger
        // entry as outOrderNum.
        assertEquals("ORDER-12.34", entry(sale, "12.34").get("outOrderNum"));

        HostStandin.Result result = new HostStandin.Result();
        // The void starts from a fresh card request and takes its references from the sale.
        CILSDK.revokeConsume(original(card(cardType), sale), cardType, result);
        Trans voided = result.trans();
        booked(voided, "PVR", "12.34");
        // The void must carry the same auth code as the sale it cancels.
        assertEquals(sale.getRevAuthCode(), voided.getRevAuthCode());

        sale = cardTrans("PER", cardType, "20.00");
        CILRequest refund = original(card(cardType), sale);
        // This overrides the 20.00 that original() copied, which makes the refund partial.
        refund.setAmount("5.00");
        result = new HostStandin.Result();
        CILSDK.returnConsume(refund, cardType, result);
        booked(result.trans(), "CTH", "5.00");

        // Trace: the 12.34 sale is voided, so it nets 0. The 20.00 sale less its 5.00 refund nets
        // 15.00, so the balance falls by exactly 15.00.
        assertEquals(before.subtract(new BigDecimal("15.00")), balance(cardType));
    }

    // 关了调试（发布版），收发的报文不进系统日志
    @Test
    public void withDebugOffNoMessageIsLogged() throws Exception {
        // Clears earlier logs so that only output from this balance inquiry is checked.
        ShadowLog.clear();
        CILSDK.DEBUG = false;
        try {
            balance(SWIPE);
        } finally {
            // Restored in finally so that a failure here does not leave later tests running with
            // DEBUG off.
            CILSDK.DEBUG = true;
        }
        assertTrue(ShadowLog.getLogsForTag("SocketClient").isEmpty());
    }

    @Test
    public void preAuthItsVoidCompletionAndCompletionVoid() throws Exception {
        Trans auth = cardTrans("PPA", SWIPE, "100.00");
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.revokePreAuth(original(card(SWIPE), auth), SWIPE, result);
        // Voiding the pre-auth is booked as PNP for the full 100.00.
        booked(result.trans(), "PNP", "100.00");

        auth = cardTrans("PPA", SWIPE, "80.00");
        CILRequest complete = original(card(SWIPE), auth);
        // The completion is for 70.00, below the 80.00 authorised.
        complete.setAmount("70.00");
        result = new HostStandin.Result();
        CILSDK.preAuthComplete(complete, SWIPE, result);
        Trans completion = result.trans();
        booked(completion, "ACR", "70.00");
        assertEquals(auth.getRevAuthCode(), completion.getRevAuthCode());

        result = new HostStandin.Result();
        // The completion void references the completion Trans, not the pre-auth.
        CILSDK.revokePreAuthComplete(original(card(SWIPE), completion), SWIPE, result);
        booked(result.trans(), "PCR", "70.00");
    }

    @Test
    public void qrOrderPaidWhilePollingIsFoundAndPartlyRefunded() throws Exception {
        String code = scanCode();
        Trans order = consumeQr(code, "9.99");
        CILRequest query = qr(order);
        // With these period and limit values, queryQr is still polling when the payer pays below.
        query.setPeriod(100);
        query.setLimitTime(30);
        HostStandin.Result polled = new HostStandin.Result();
        // queryQr returns before the order is settled, and its answer arrives on polled later.
        CILSDK.queryQr(query, polled);
        HostStandin.idle(300);
        // After idle(300) no answer has arrived, which shows that the query is still waiting on
        // the unpaid order.
        assertNull("still polling", polled.response);
        // 付款方在钱包上确认支付
        assertTrue(host.payQr(code));

        // 应答的参考号即该订单的
        Trans paid = polled.trans();
        assertEquals("BPI", paid.getTransCode());
        // The query answer is BPI, yet its reference number leads to the order's own BPA ledger
        // entry.
        assertEquals("BPA", entry(paid, "9.99").get("transCode"));
        HostStandin.Result once = new HostStandin.Result();
        // A single query without polling must also see the paid order as approved.
        CILSDK.queryQrJustOnce(qr(order), once);
        assertEquals("00", once.trans().getRespCode());

        CILRequest refund = qr(order);
        // This refunds 3.00 of the 9.99 order.
        refund.setAmount("3.00");
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.returnConsumeQr(refund, result);
        booked(result.trans(), "BTH", "3.00");
    }

    @Test
    public void paidQrOrdersAreRevokedAndVoided() throws Exception {
        String code = scanCode();
        Trans order = consumeQr(code, "15.00");
        assertTrue(host.payQr(code));
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.revokeConsumeQr(qr(order), result);
        booked(result.trans(), "BVD", "15.00");
        // The host's order state must change along with the booked reversal.
        assertEquals("VOIDED", host.qrState(code));

        // A second order is needed because the first is already voided.
        code = scanCode();
        order = consumeQr(code, "16.00");
        assertTrue(host.payQr(code));
        result = new HostStandin.Result();
        // voidQr is the second path to the same VOIDED state, and it is booked as BVE instead of
        // BVD.
        CILSDK.voidQr(qr(order), result);
        booked(result.trans(), "BVE", "16.00");
        assertEquals("VOIDED", host.qrState(code));
    }

    @Test
    public void tipItsVoidAndDccToEdc() throws Exception {
        Trans sale = cardTrans("PER", SWIPE, "50.00");
        CILRequest tip = original(card(SWIPE), sale);
        tip.setAmount("5.00");
        // 原交易日期随请求上送，日期不符的找不到原交易
        String date = sale.getTransDatetime();
        // The first two characters switch between 01 and 02, so the sent date always differs from
        // the sale's.
        tip.setTransDatetime((date.startsWith("01") ? "02" : "01") + date.substring(2));
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.takeTip(tip, result);
        // With the wrong date the host refuses with 25 and no tip is booked.
        assertEquals("25", result.trans().getRespCode());
        // The same request is sent again with the real date and must now succeed.
        tip.setTransDatetime(date);
        result = new HostStandin.Result();
        CILSDK.takeTip(tip, result);
        Trans tipped = result.trans();
        booked(tipped, "TTD", "5.00");

        result = new HostStandin.Result();
        // The tip void references the tip Trans, not the sale.
        CILSDK.revokeTip(original(card(SWIPE), tipped), result);
        booked(result.trans(), "TVD", "5.00");

        CILRequest dcc = original(card(SWIPE), sale);
        dcc.setTransCurr("CNY");
        dcc.setBillingCurr("USD");
        // The origin code tells the host which kind of transaction is being converted.
        dcc.setOriginTransCode("PER");
        result = new HostStandin.Result();
        CILSDK.dccToEdc(dcc, result);
        Map<String, String> entry = entry(result.trans(), "50.00");
        // The returned Trans is coded PER2EDC, while the ledger books it as DTE with PER as the
        // code it becomes.
        assertEquals("PER2EDC", result.trans().getTransCode());
        assertEquals("DTE", entry.get("transCode"));
        assertEquals("PER", entry.get("afterTransCode"));
    }

    @Test
    public void electronicSignatureInOnePartAndInSeveral() throws Exception {
        Trans sale = cardTrans("PER", SWIPE, "8.00");
        // 不超过800字节一包上送，2000字节分三包
        for (int size : new int[]{300, 800, 2000}) {
            byte[] image = new byte[size];
            // Seeding with the size makes each image the same on every run.
            new Random(size).nextBytes(image);
            // The file is created under the TemporaryFolder rule, which removes it after the test.
            File file = folder.newFile();
            Files.write(file.toPath(), image);
            CILRequest sign = original(card(SWIPE), sale);
            sign.setJbgPath(file.getPath());
            // The signature request also carries the sale's additional response data, local date
            // and local time.
            sign.setAdditionalResData(sale.getAdditionalResData());
            sign.setLocalTransDate(sale.getLocalTransDate());
            sign.setLocalTransTime(sale.getLocalTransTime());
            sign.setOriginal("from_consume_activity");
            sign.setTransCurr("156");
            HostStandin.Result result = new HostStandin.Result();
            CILSDK.sendElectrSign(sign, result);
            Trans signed = result.trans();
            assertEquals(size + " bytes", "00", signed.getRespCode());
            // The signature must be attached to the sale's reference number.
            assertEquals(sale.getRefNum(), signed.getRefNum());
        }
        // 签名文件不存在：回调出错，而不是一直等
        CILRequest missing = original(card(SWIPE), sale);
        missing.setJbgPath(new File(folder.getRoot(), "none.jbg").getPath());
        missing.setOriginal("from_consume_activity");
        HostStandin.Result failed = new HostStandin.Result();
        CILSDK.sendElectrSign(missing, failed);
        // await() returns with the error set instead of an answered Trans.
        assertTrue(failed.await().error instanceof FileNotFoundException);
    }

    @Test
    public void voidOfAnUnknownOriginalIsRefused() throws Exception {
        CILRequest request = original(card(SWIPE), cardTrans("PER", SWIPE, "10.00"));
        // No transaction has this reference number, so the void has no original to find.
        request.setReferenceNumber("999999999999");
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.revokeConsume(request, SWIPE, result);
        Trans refused = result.trans();
        assertEquals("25", refused.getRespCode());
        // A refused void also comes back with process flag "3".
        assertEquals("3", refused.getProcessFlag());
    }

    @Test
    public void refundAboveTheOriginalAmountIsRefused() throws Exception {
        CILRequest request = original(card(SWIPE), cardTrans("PER", SWIPE, "10.00"));
        // One cent above the original 10.00, which the host refuses with 64.
        request.setAmount("10.01");
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.returnConsume(request, SWIPE, result);
        assertEquals("64", result.trans().getRespCode());
    }

    @Test
    public void qrOrderStillPendingAfterThePollsIsCancelled() throws Exception {
        String code = scanCode();
        CILRequest query = qr(consumeQr(code, "7.00"));
        query.setPeriod(200);
        query.setLimitTime(3);
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.queryQr(query, result);
        // With period 200 and limit 3 the polls run out while the order is unpaid, so the answer
        // is 09.
        assertEquals("09", result.trans().getRespCode());
        // 轮询完仍待支付，SDK随即作废订单
        for (int i = 0; i < 100 && !"CANCELLED".equals(host.qrState(code)); i++) {
            HostStandin.idle(50);
        }
        assertEquals("CANCELLED", host.qrState(code));
        // A cancelled order can no longer be paid.
        assertFalse(host.payQr(code));
    }

    @Test
    public void refusedCancelOfAPendingQrOrderIsReported() throws Exception {
        String code = scanCode();
        CILRequest query = qr(consumeQr(code, "7.00"));
        // The wrong reference number makes the cancel that follows the polls fail.
        query.setReferenceNumber("999999999999");
        query.setPeriod(200);
        query.setLimitTime(2);
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.queryQr(query, result);
        // 轮询完仍待支付（09）随即作废；参考号不对，主机拒绝：拒绝的应答码随后交给调用方，订单仍待支付
        for (int i = 0; i < 100 && "09".equals(result.trans().getRespCode()); i++) {
            HostStandin.idle(50);
        }
        assertEquals("25", result.trans().getRespCode());
        assertEquals("PENDING", host.qrState(code));
    }

    // ---------------------------------------------------------------- 工具

    private static CILRequest card(int cardType) {
        // Swipe requests carry track 2 as ASCII text with '='. IC and NFC requests carry it
        // hex-decoded with 'D', together with a sequence number and field 55.
        String pan = CARDS[cardType];
        CILRequest request = new CILRequest();
        request.setCardNum(pan);
        request.setCardExpirationDate("3012");
        if (cardType == SWIPE) {
            request.setSecondTrack((pan + "=30121011234567890").getBytes(StandardCharsets.US_ASCII));
        } else {
            request.setCardSequenceNumber("1");
            request.setSecondTrack(HexCodec.hexDecode(pan + "D30122011234567890"));
            request.setField55("9F2608A1B2C3D4E5F607189F2701809F3602001A9F370412345678");
        }
        return request;
    }

    // 引用原交易：参考号、授权码、批次号、流水号、日期和金额
    private static CILRequest original(CILRequest request, Trans trans) {
        // Callers that need a partial amount overwrite it after this call.
        request.setAmount(trans.getTransAmt());
        request.setReferenceNumber(trans.getRefNum());
        request.setRevAuthCode(trans.getRevAuthCode());
        request.setBatchNum(trans.getBatchNum());
        request.setTraceNum(trans.getTraceNum());
        request.setTransDatetime(trans.getTransDatetime());
        return request;
    }

    private static CILRequest qr(Trans order) {
        CILRequest request = original(new CILRequest(), order);
        // The host's Trans does not carry the scan code, so the order must come from consumeQr(),
        // which sets it.
        request.setScanCodeId(order.getScanCodeId());
        return request;
    }

    private static BigDecimal balance(int cardType) throws Exception {
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.checkBalance(card(cardType), cardType, result);
        Trans trans = result.trans();
        assertEquals("00", trans.getRespCode());
        assertEquals("PBI", trans.getTransCode());
        // The balance comes back as the PBI answer's transaction amount.
        return new BigDecimal(trans.getTransAmt());
    }

    // 消费（PER）或预授权（PPA），主机批准
    public static Trans cardTrans(String transCode, int cardType, String amount) throws Exception {
        CILRequest request = card(cardType);
        request.setAmount(amount);
        // For example, an amount of 12.34 gives order id ORDER-12.34.
        request.setOrderId("ORDER-" + amount);
        HostStandin.Result result = new HostStandin.Result();
        // Any code other than PPA is sent as a consume.
        if ("PPA".equals(transCode)) {
            CILSDK.preAuth(request, cardType, result);
        } else {
            CILSDK.consume(request, cardType, result);
        }
        Trans trans = result.trans();
        booked(trans, transCode, amount);
        return trans;
    }

    private static Trans consumeQr(String code, String amount) throws Exception {
        CILRequest request = new CILRequest();
        request.setAmount(amount);
        request.setScanCodeId(code);
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.consumeQr(request, result);
        Trans order = result.trans();
        // A new QR order is pending (09) with code BPA and a 12-digit reference number.
        assertEquals("09", order.getRespCode());
        assertEquals("BPA", order.getTransCode());
        assertTrue(order.getRefNum().matches("\\d{12}"));
        // Stored on the order so that qr() can send it with later queries, refunds and voids.
        order.setScanCodeId(code);
        return order;
    }

    // 二维码订单，付款方支付后查询一次的结果
    public static Trans paidQr(PaymentHost host, String amount) throws Exception {
        String code = scanCode();
        Trans order = consumeQr(code, amount);
        assertTrue(host.payQr(code));
        HostStandin.Result once = new HostStandin.Result();
        CILSDK.queryQrJustOnce(qr(order), once);
        return once.trans();
    }

    // 付款码：18位，每次不同
    private static String scanCode() {
        // ++scanCodes % 1000 binds before the addition. For example, millis 1234567890123 times
        // 1000 plus counter 5 gives 1234567890123005, so the code is 281234567890123005.
        return String.format("28%016d", System.currentTimeMillis() * 1000 + ++scanCodes % 1000);
    }

    static void booked(Trans trans, String transCode, String amount) {
        assertEquals(transCode, trans.getTransCode());
        // The code is checked on both the Trans and its ledger entry.
        assertEquals(transCode, entry(trans, amount).get("transCode"));
    }

    // 主机批准且记了账：Trans的应答码、参考号、授权码、金额与流水一致
    static Map<String, String> entry(Trans trans, String amount) {
        assertEquals("00", trans.getRespCode());
        assertEquals(amount, trans.getTransAmt());
        for (Map<String, String> entry : Ledger.entries()) {
            // The first entry with this reference number from this terminal counts. Entries from
            // other terminals may share reference numbers.
            if (entry.get("refNum").equals(trans.getRefNum()) && HostStandin.TERM_CODE.equals(entry.get("termCode"))) {
                assertEquals(trans.getRevAuthCode(), entry.get("revAuthCode"));
                assertEquals(amount, entry.get("transAmt"));
                return entry;
            }
        }
        fail("not in the ledger: " + trans.getRefNum());
        // fail() throws, so this return is never reached. Java still requires it.
        return null;
    }
}
