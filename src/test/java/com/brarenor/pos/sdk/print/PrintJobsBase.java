/*
 * Defines the print jobs that every device subclass must pass. The subclass selects the model,
 * reads back what its printer received, and supplies the formats that text, QR codes, barcodes and
 * images take in its output. setUp sets the static merchant and terminal Config fields, selects
 * the device and connects the SDK; tearDown restores those fields. Each test starts a print job
 * with a Result callback, waits for it, and then checks the output with has, which polls out()
 * until every expected fragment appears.
 */
package com.brarenor.pos.sdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;

import com.brarenor.pos.PosFactory;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.HostStandin;
import com.brarenor.pos.sdk.TransactionsTest;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CILSDK 的各打印任务，每种设备一个子类：子类选机型、读回替身（或蓝牙 socket）收到的内容，
 * 并给出该设备命令里文字、二维码、条码、图片的样子
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrintJobsBase {
    static final String MER = "898310048990001";
    static final String TERM = "10000001";
    static final String PAN = "6225880123456786";
    /**
     * PAN with its middle six digits hidden: "622588" + "****" + "6786".
     */
    static final String MASKED = "622588****6786";
    static final String RRN = "503114123456";
    static final String QR = "https://pay.example/q/7788";

    /**
     * Application context used for CILSDK.connect and PosFactory.create.
     */
    final Context context = RuntimeEnvironment.getApplication();
    // 签名图、打印图：16x8 空白位图
    final Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
    /**
     * Captured at construction, before setUp changes these static fields, so tearDown can restore
     * them and later test classes see their original values.
     */
    private final String[] saved = {Config.ReceiptConfig.receiptMerName, Config.IsoMsg.MERCHANT_ID,
            Config.IsoMsg.TERMINAL_ID, Config.IsoMsg.CURR_EXPONENT};
    // 该设备命令里左对齐文字、二维码、条码的格式，16x8 位图的样子；签购单里是否带条码、二维码
    private final String textForm;
    private final String qrForm;
    private final String barForm;
    private final String image;
    private final boolean codesInReceipt;

    /**
     * Subclasses pass String.format patterns with one %s for text, QR and barcode; image is a
     * literal fragment, and codesInReceipt says whether sales receipts should carry a barcode or
     * QR code.
     */
    PrintJobsBase(String textForm, String qrForm, String barForm, String image, boolean codesInReceipt) {
        this.textForm = textForm;
        this.qrForm = qrForm;
        this.barForm = barForm;
        this.image = image;
        this.codesInReceipt = codesInReceipt;
    }

    /** 选机型，准备替身并清空已打印的内容 */
    abstract void select() throws Exception;

    /** 清空已打印的内容 */
    abstract void clear() throws Exception;

    /** 打印机缺纸，或没有打印机 */
    abstract void unplug() throws Exception;

    /** 至今打印出的全部内容 */
    abstract String out() throws Exception;

    /** 缺纸或没有打印机时回调拿到的结果 */
    abstract void assertRefused(Result result) throws Exception;

    @Before
    public void setUp() throws Exception {
        // These static fields are set before select and connect so that receipts print this
        // merchant name, MER, TERM, and amounts with two decimal places.
        Config.ReceiptConfig.receiptMerName = "测试商户";
        Config.IsoMsg.MERCHANT_ID = MER;
        Config.IsoMsg.TERMINAL_ID = TERM;
        Config.IsoMsg.CURR_EXPONENT = "2";
        PosFactory.destroy();
        // The model is chosen before connect, and the main looper is idled afterwards so that
        // tasks posted during connect run before the test prints.
        select();
        CILSDK.connect(context);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        Config.ReceiptConfig.receiptMerName = saved[0];
        Config.IsoMsg.MERCHANT_ID = saved[1];
        Config.IsoMsg.TERMINAL_ID = saved[2];
        Config.IsoMsg.CURR_EXPONENT = saved[3];
        PosFactory.destroy();
    }

    @Test
    public void kindsReceiptsPrintTheTransOnEachCopy() throws Exception {
        // The trans datetime "0315143025" has no year, so the receipt is expected to show the
        // current year followed by "-03-15 14:30:25".
        String date = Calendar.getInstance().get(Calendar.YEAR) + "-03-15 14:30:25";
        // 交易码、联别、是否带签名：消费商户联；预授权持卡人联（卡号不掩码）；退货补打持卡人联带签名；扫码支付与退货补打
        Object[][] cases = {{"PER", 0, false}, {"PPA", 1, false}, {"BPA", 0, false}, {"BTH", 3, false}, {"CTH", 4, true}};
        for (Object[] c : cases) {
            String code = (String) c[0];
            int kind = (Integer) c[1];
            boolean sign = (Boolean) c[2];
            // "B" codes are scan transactions from trans(), in JPY; BTH and CTH print negative
            // amounts and the original trace.
            boolean qrTrans = code.startsWith("B");
            boolean minus = "CTH".equals(code) || "BTH".equals(code);
            clear();
            Result result = new Result();
            CILSDK.printKindsReceipts(trans(code), 2, code, kind, false, sign ? bitmap : null, result);
            result.assertSuccess();

            // Kinds 1 and 4 print the cardholder stub; 0 and 3 print the merchant stub.
            has(text(kind == 1 || kind == 4 ? "持卡人存根" : "商户存根"), text("商户名称:测试商户"),
                    text("商户号:" + MER), text("终端号:" + TERM), text("日期/时间:" + date));
            if (qrTrans) {
                // 扫码交易：日元没有小数位
                has(text("交易类型:" + ("BPA".equals(code) ? "微信-支付(SALE)" : "支付宝-退货(REFUND)")),
                        text(RRN), text("交易金额:JPY " + (minus ? "-" : "") + "1200"));
            } else {
                // Only PPA prints the full card number; other card receipts show MASKED.
                has(text("卡号：" + ("PPA".equals(code) ? PAN : MASKED)), text("参考号:" + RRN),
                        text("交易金额:CNY " + (minus ? "-" : "") + "88.80"));
            }
            if (minus) {
                has(text("原凭证号:000100"));
            }
            // Kinds 3 and 4 are reprints and must carry the reprint mark.
            if (kind >= 3) {
                has("重打印");
            }
            if (codesInReceipt && ("PER".equals(code) || "BPA".equals(code))) {
                has(bar(RRN));
            }
            if (codesInReceipt && "PPA".equals(code)) {
                // QR content is code, auth code, amount, transaction MMdd, PAN and expiry, with
                // expiry "2812" shown as "12/28".
                has(qr("PPA-654321-88.80-0315-" + PAN + "-12/28"));
            }
            if (sign) {
                has(image, text("版本:0000重打印"));
            } else {
                // Receipts without a signature must not contain the device's image fragment.
                assertFalse(code, out().contains(image));
            }
        }
    }

    // 主机批准的消费：签购单的商户号、终端号取自应答57域
    @Test
    public void hostPurchasePrintsMerchantAndTerminalFromItsAnswer() throws Exception {
        // Needs the payment host and downloaded keys so that the card transaction from
        // TransactionsTest is approved before printing.
        HostStandin.connect();
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        Result result = new Result();
        CILSDK.printKindsReceipts(TransactionsTest.cardTrans("PER", 1, "8.80"), 2, "PER", CILSDK.RECEIPT_MERCHANT,
                false, null, result);
        result.assertSuccess();
        has(text("商户号:" + MER), text("终端号:" + TERM));
    }

    @Test
    public void settleReceiptsListEachTransAndTheTotals() throws Exception {
        Result details = new Result();
        // The batch, date and type strings choose the detail list; settles() holds two CUP entries
        // and one WXP entry.
        CILSDK.printSettleReceipts(settles(), "2025-03-15 18:00:00", "000001", 2, "TRANS_SETTLE_DETAILS", details);
        details.assertSuccess();
        has(text(" 商户名称(MERCHANT NAME):测试商户"), text(" 商户编号(MERCHANT CODE):" + MER),
                text(" 终端编号(TERMINAL CODE):" + TERM), text(" 批次号(BATCH NUM) :000001"),
                text(" 日期/时间(DATE) :2025-03-15 18:00:00"), "结算明细单",
                text("000001   消费"), text("000002   退货"), MASKED, "100.00", "20.50");

        clear();
        Result total = new Result();
        CILSDK.printSettleReceipts(settles(), "2025-03-15 18:00:00", "000001", 2, "TRANS_SETTLE_TOTAL", total);
        total.assertSuccess();
        // 银联卡小计 100.00-20.50，扫码小计 30.00，总计 3 笔
        has(text(" 终端编号(TERMINAL CODE):" + TERM), "结算总计单", "79.50", "30.00", "109.50", "总计");
    }

    @Test
    public void cashReceiptsPrintTheReceiptAndItsSettlement() throws Exception {
        Result detail = new Result();
        CILSDK.printCashReceipt(cashReceipt(), 2, detail);
        detail.assertSuccess();
        has(text("商户名称(MERCHANT NAME):测试商户"), text("商户编号(MERCHANT CODE):" + MER),
                text("终端编号(TERMINAL CODE):" + TERM), text("日期/时间(DATE/TIME):2025-03-15 14:30:25"),
                text("交易类型:现金交易(CASH)"), text("66.60"));

        clear();
        Result settle = new Result();
        CILSDK.printCashSettleReceipt(cashReceipt(), cashInfos(), 2, settle);
        settle.assertSuccess();
        // The settlement lists each ExtraInfo charge-up time and amount from cashInfos.
        has("现金结算明细单", text(" 批次号(BATCH NUM) :000009"), "2025-03-15 10:00:00", "10.00", "20.5");

        clear();
        Result total = new Result();
        CILSDK.printCashTotalReceipt(cashReceipt(), cashInfos(), 2, total);
        total.assertSuccess();
        // The total is 10.00 + 20.5 = 30.50.
        has("结算总计单", text(" 商户编号(MERCHANT CODE):" + MER), "现金交易", "30.50");
    }

    @Test
    public void bufferQrCodeBarCodeAndImageArePrinted() throws Exception {
        // The device's own left-align command comes before the text, and the bytes go as GBK, so
        // the line shows up in the text form.
        String line = PosFactory.create(context).getPrintCommand().left() + "会员券 No.7\n";
        Result buffer = new Result();
        CILSDK.printBufferReceipt(line.getBytes("gbk"), 1, buffer);
        buffer.assertSuccess();
        Result qrCode = new Result();
        CILSDK.printQRCode(QR, 1, 150, 2, qrCode);
        qrCode.assertSuccess();
        Result barCode = new Result();
        CILSDK.printBarCode(RRN, 1, 2, barCode);
        barCode.assertSuccess();
        Result picture = new Result();
        CILSDK.printImage(bitmap, 2, 1, picture);
        picture.assertSuccess();
        has(text("会员券 No.7"), qr(QR), bar(RRN), image);
    }

    @Test
    public void noPaperOrNoPrinterReachesTheCallback() throws Exception {
        // With no paper or no printer, both a single-receipt job and a receipt-list job must still
        // reach the callback, and nothing with the merchant name may reach the output.
        unplug();
        Result single = new Result();
        CILSDK.printCashReceipt(cashReceipt(), 2, single);
        assertRefused(single);
        Result list = new Result();
        CILSDK.printSettleReceipts(settles(), "2025-03-15 18:00:00", "000001", 2, "TRANS_SETTLE_TOTAL", list);
        assertRefused(list);
        assertFalse(out().contains("测试商户"));
    }

    String text(String s) {
        return String.format(textForm, s);
    }

    String qr(String content) {
        return String.format(qrForm, content);
    }

    String bar(String content) {
        return String.format(barForm, content);
    }

    /** 输出里含有全部片段；蓝牙打印在工作线程上，稍等片刻 */
    void has(String... parts) throws Exception {
        String printed = out();
        for (int i = 0; i < 30 && !containsAll(printed, parts); i++) {
            Thread.sleep(100);
            printed = out();
        }
        for (String part : parts) {
            assertTrue("缺少 [" + part + "]，实际打印：\n" + printed, printed.contains(part));
        }
    }

    private static boolean containsAll(String printed, String[] parts) {
        for (String part : parts) {
            if (!printed.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a receipt transaction with fixed merchant, terminal, trace, original trace 000100,
     * RRN and auth code; "B" codes become a JPY scan payment (ALP for BTH, WXP otherwise), and
     * other codes become a CNY card payment on PAN.
     */
    static Trans trans(String code) {
        Trans t = new Trans();
        t.setCompInfoA2(MER);
        t.setCompInfoA3(TERM);
        t.setBatchNum("000001");
        t.setTraceNum("000123");
        t.setOriginTraceNum("000100");
        t.setRefNum(RRN);
        t.setRevAuthCode("654321");
        t.setTransDatetime("0315143025");
        if (code.startsWith("B")) {
            t.setCardBrand("BTH".equals(code) ? "ALP" : "WXP");
            t.setCardNo("buyer@example.com");
            t.setTransAmt("1200.0");
            t.setTransCurr("JPY");
        } else {
            t.setCardBrand("CUP");
            t.setCardNo(PAN);
            t.setCardType(2);
            t.setCompExpirationDate("2812");
            t.setTransAmt("88.8");
            t.setTransCurr("CNY");
        }
        return t;
    }

    static List<TransSettle> settles() {
        // Two CUP entries (a 100.00 PER and a 20.50 CTH) and one 30.00 WXP BPA, feeding the detail
        // and total receipts.
        return Arrays.asList(settle("CUP", "PER", "100.00", "000001"), settle("CUP", "CTH", "20.50", "000002"),
                settle("WXP", "BPA", "30.00", "000003"));
    }

    private static TransSettle settle(String brand, String code, String amount, String trace) {
        TransSettle s = new TransSettle();
        s.setCardBrand(brand);
        s.setCardType("1");
        s.setBeforeTransCode(code);
        s.setTransAmt(amount);
        s.setTermTraceNum(trace);
        s.setRespAuthCode("123456");
        s.setAcctNum(PAN);
        return s;
    }

    /**
     * A single CASH receipt in batch 000009 whose amount "66.6" is expected to print as 66.60.
     */
    static Receipt cashReceipt() {
        Receipt r = new Receipt();
        r.setTitle("现金签购单");
        r.setSubTitle("商户存根");
        r.setMerName("测试商户");
        r.setMerCode(MER);
        r.setTermCode(TERM);
        r.setBatchNum("000009");
        r.setTransDatetime("2025-03-15 14:30:25");
        r.setTransAmt("66.6");
        r.setTransCurr("CNY");
        return r;
    }

    /**
     * Two charge-ups totalling 30.50, used by the cash settlement and total receipts.
     */
    static List<ExtraInfo> cashInfos() {
        ExtraInfo first = new ExtraInfo();
        first.setChargeUpDatetime("2025-03-15 10:00:00");
        first.setChargeUpAmount("10.00");
        ExtraInfo second = new ExtraInfo();
        second.setChargeUpDatetime("2025-03-15 11:00:00");
        second.setChargeUpAmount("20.5");
        return Arrays.asList(first, second);
    }

    /** 打印回调：等第一个结果 */
    static class Result implements Callback<PrinterResult> {
        /**
         * Count 1, so the first onResult or onError releases await; later callbacks change only
         * the stored fields.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        volatile PrinterResult result;
        volatile Exception error;

        @Override
        public void onResult(PrinterResult r) {
            result = r;
            latch.countDown();
        }

        @Override
        public void onError(Parcelable request, Exception e) {
            error = e;
            latch.countDown();
        }

        void await() throws InterruptedException {
            // Fails if no callback arrives within 8 s.
            assertTrue("打印没有回调", latch.await(8, TimeUnit.SECONDS));
        }

        /**
         * Success means a callback arrived, no error was recorded, and the result is SUCCESS.
         */
        void assertSuccess() throws InterruptedException {
            await();
            assertNull(error);
            assertEquals(PrinterResult.SUCCESS, result);
        }
    }
}
