package com.brarenor.pos.sdk.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.HostStandin;
import com.brarenor.pos.sdk.TransactionsTest;
import com.brarenor.pos.sdk.management.MgmtStandin;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.brarenor.pos.virtual.util.ImitatePrinter;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

import standin.PaymentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 手机上的虚拟 POS：ESC/POS 字节经蓝牙 socket 发往已配对的打印机（或商米内置打印机），读回 socket 收到的字节
 */
public class VirtualPrintTest extends PrintJobsBase {
    private static final String ESC_CENTER = "\u001ba\u0001";
    private static final String IMAGE = "\u001dv0\u0000\u0002\u0000\u0008\u0000";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private PipedInputStream sink;

    public VirtualPrintTest() {
        // ESC a 0 左对齐；GS v 0 光栅位图，每行2字节共8行；签购单不带条码、二维码
        super("\u001ba\u0000%s", null, null, IMAGE, false);
    }

    @Override
    void select() throws Exception {
        // 模拟器型号即手机；已配对一台成像类（打印机）蓝牙设备
        ImitatePrinter.getInstance().closeSocket();
        shadowOf(adapter).setEnabled(true);
        pair("AA:BB:CC:DD:EE:01", 0x0680);
        BluetoothSocket socket = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
    }

    private void pair(String address, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @Override
    void clear() throws Exception {
        out();
        received.reset();
    }

    @Override
    void unplug() {
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
    }

    @Override
    String out() throws Exception {
        byte[] buffer = new byte[sink.available()];
        received.write(buffer, 0, sink.read(buffer, 0, buffer.length));
        return received.toString("GBK");
    }

    @Override
    String qr(String content) {
        // GS ( k：模块大小 150/25，存数据（长度含3字节头）后打印
        return ESC_CENTER + "\u001d(k\u0003\u00001C\u0006\u001d(k" + (char) (content.length() + 3) + "\u00001P0"
                + content + "\u001d(k\u0003\u00001Q0";
    }

    @Override
    String bar(String content) {
        // GS k 73：CODE128 字符集 B
        return ESC_CENTER + "\u001dkI" + (char) (content.length() + 2) + "{B" + content;
    }

    @Override
    void assertRefused(Result result) throws Exception {
        result.await();
        assertEquals("请先确认打印机已连接", result.error.getMessage());
    }

    @Test
    public void signedReceiptPrintsItsBodyThenTheSignature() throws Exception {
        Result result = new Result();
        // 打印机忙时交来的正文、签名图片、签名说明，仍依次发往打印机
        synchronized (ImitatePrinter.getInstance()) {
            CILSDK.printKindsReceipts(trans("CTH"), 2, "CTH", 4, false, bitmap, result);
            Thread.sleep(300);
        }
        result.assertSuccess();
        has(IMAGE, text("版本:0000重打印"));
        String printed = out();
        assertTrue(printed, printed.indexOf(text("参考号:" + RRN)) < printed.indexOf(IMAGE)
                && printed.indexOf(IMAGE) < printed.lastIndexOf(text("版本:0000重打印")));
    }

    @Test
    public void sunmiInnerPrinterGetsTheBytes() throws Exception {
        // 商米内置打印机按地址认出，不是成像类设备
        pair("00:11:22:33:44:55", 0);
        Result total = new Result();
        CILSDK.printCashTotalReceipt(cashReceipt(), cashInfos(), 2, total);
        total.assertSuccess();
        Result detail = new Result();
        CILSDK.printCashReceipt(cashReceipt(), 2, detail);
        detail.assertSuccess();
        has("结算总计单", "30.50", text("商户名称(MERCHANT NAME):测试商户"), text("66.60"));
    }

    // 一批：消费、其撤销、再消费及部分退货、已付的二维码订单
    @Test
    public void hostBatchSettlesWhatStandsAndItsQrReceiptsShowTheWalletAndCurrency() throws Exception {
        MgmtStandin.connect();
        assertEquals(0, CILSDK.activeSync(MER, TERM, "").toBlocking().single().getStatus());
        PaymentHost host = HostStandin.connect();
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        CILSDK.setBatchNum(900001);
        TransactionsTest.cardJobs(1);
        Result paid = new Result();
        CILSDK.printKindsReceipts(TransactionsTest.paidQr(host, "9.90"), 2, "BPA", CILSDK.RECEIPT_MERCHANT,
                false, null, paid);
        paid.assertSuccess();
        has(text("交易类型:支付宝-支付(SALE)"));

        // 结算合计（卡类型或钱包、消费笔数、消费金额）：撤销了的消费不算
        MgmtStandin.Result<CILResponse> settle = new MgmtStandin.Result<>();
        CILSDK.transSettleAsync("900001", settle);
        StringBuilder totals = new StringBuilder();
        for (ExtraInfo info : ReceiptUtil.responseToExtraInfoList(settle.await().getData().getTransSettleList(),
                ReceiptUtil.TransSettleTotal)) {
            totals.append(info.getSubCardType()).append(' ').append(info.getSubSaleCountSum()).append(' ')
                    .append(info.getSubSaleAmtSum()).append(',');
        }
        assertEquals("0 1 20.00,ALP 1 9.90,", totals.toString());

        clear();
        Trans bill = CILSDK.getBillsSync(1, 1, 1).toBlocking().single().getTxn()[0];
        Result reprint = new Result();
        CILSDK.printKindsReceipts(bill, 2, "BPA", CILSDK.RECEIPT_MERCHANT_REPRINT, false, null, reprint);
        reprint.assertSuccess();
        has(text("交易类型:支付宝-支付(SALE)"), text("交易金额:CNY 9.90"));
    }
}
