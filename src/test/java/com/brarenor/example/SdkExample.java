/*
 * Runs a cashier app's whole SDK sequence under Robolectric against a local payment host and
 * management server and prints each result. The sequence is: connect, activate, sign in, a QR
 * order and its polled query, a card sale and its void, the bill list, settlement of the sale's
 * batch, and a merchant receipt printed to a simulated Bluetooth printer. Later requests reuse
 * reference, batch and trace numbers and the date-time from earlier results, so the steps must run
 * in this order. Callbacks are awaited through Answer.
 */
package com.brarenor.example;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Parcelable;

import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.sdk.common.CFCardSDK;
import com.brarenor.sdk.common.ProgressMessageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import standin.ManagementServer;
import standin.PaymentHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * 示例：一个收银应用在手机（虚拟POS）上调用SDK的顺序，结果逐条打印出来。
 * Robolectric 充当手机；支付主机和管理平台用 stubs/ 里的替身。
 * 运行：mvn -B -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets each server bind a free port. getPort returns the actual port, and the
        // host's port is given to the management server.
        PaymentHost host = new PaymentHost(0);
        host.start();
        ManagementServer management = new ManagementServer(0);
        management.setPaymentHostPort(host.getPort());
        management.start();
        System.out.println("支付主机替身 127.0.0.1:" + host.getPort() + "，管理平台替身 127.0.0.1:" + management.getPort());

        Application app = RuntimeEnvironment.getApplication();
        CILSDK.connect(app);
        // The SDK is connected first and then pointed at the management server's URL.
        CILSDK.setAddress("http://127.0.0.1:" + management.getPort() + "/");
        System.out.println("设备序列号 " + CILSDK.getDeviceSN());

        // 激活：激活码换虚拟SN，下载终端参数、密钥，通知平台
        Activation activation = new Activation();
        // Activation also reports progress text, which the Activation callback prints line by line
        // as it arrives.
        CFCardSDK.activateDevice("K7Q2M9X4", "898310048990001", "10000003", null, activation);
        print("激活", activation.await());

        Answer<CILResponse> signIn = new Answer<>();
        CILSDK.signIn(signIn);
        print("签到", signIn.await());

        // 扫码付：下单后等付款方在钱包里确认，再轮询结果
        String scanCode = "281234567890123456";
        CILRequest qr = new CILRequest();
        qr.setAmount("9.90");
        qr.setScanCodeId(scanCode);
        Answer<CILResponse> order = new Answer<>();
        CILSDK.consumeQr(qr, order);
        Trans ordered = order.await().getTrans();
        print("扫码下单", ordered);
        // The payer's confirmation is given to the host between placing the order and starting the
        // query.
        host.payQr(scanCode);
        CILRequest query = new CILRequest();
        query.setAmount(ordered.getTransAmt());
        query.setReferenceNumber(ordered.getRefNum());
        query.setBatchNum(ordered.getBatchNum());
        query.setTraceNum(ordered.getTraceNum());
        query.setTransDatetime(ordered.getTransDatetime());
        query.setScanCodeId(scanCode);
        // The query polls through delayed messages on the main looper, so it only advances because
        // await moves that looper's clock forward.
        query.setPeriod(500);
        query.setLimitTime(10);
        Answer<CILResponse> queried = new Answer<>();
        CILSDK.queryQr(query, queried);
        print("扫码查询", queried.await().getTrans());

        // 刷卡消费：卡号、有效期、磁道由收银应用读卡后给出
        CILRequest card = new CILRequest();
        card.setCardNum("6222021234567890123");
        card.setCardExpirationDate("3012");
        card.setSecondTrack("6222021234567890123=30121011234567890".getBytes(StandardCharsets.US_ASCII));
        card.setAmount("12.34");
        Answer<CILResponse> consumed = new Answer<>();
        CILSDK.consume(card, 1, consumed);
        Trans sale = consumed.await().getTrans();
        print("消费", sale);

        // The void reuses the sale request and adds the sale's reference number, authorisation
        // code, batch, trace number and date-time so it refers to that sale.
        card.setReferenceNumber(sale.getRefNum());
        card.setRevAuthCode(sale.getRevAuthCode());
        card.setBatchNum(sale.getBatchNum());
        card.setTraceNum(sale.getTraceNum());
        card.setTransDatetime(sale.getTransDatetime());
        Answer<CILResponse> revoked = new Answer<>();
        CILSDK.revokeConsume(card, 1, revoked);
        print("消费撤销", revoked.await().getTrans());

        // getBillsSync returns an observable. toBlocking().single() waits for exactly one emission
        // and fails on none or on more than one.
        CILResponse bills = CILSDK.getBillsSync(1, 10, -1).toBlocking().single();
        System.out.println("账单：status " + bills.getStatus() + "，共 " + bills.getTxn().length + " 笔");
        for (Trans trans : bills.getTxn()) {
            System.out.println("  " + trans.getTransCode() + " " + trans.getTransAmt() + " 参考号 " + trans.getRefNum());
        }
        Answer<CILResponse> settle = new Answer<>();
        CILSDK.transSettleAsync(sale.getBatchNum(), settle);
        CILResponse settled = settle.await();
        System.out.println("批次 " + sale.getBatchNum() + " 结算：status " + settled.getStatus() + "，明细 "
                + settled.getData().getTransSettleList().size() + " 笔");

        // 打印消费签购单：手机已配对一台蓝牙打印机（成像类设备），读回它收到的ESC/POS字节
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        // The bonded device gets the imaging major device class before being registered as bonded,
        // and Bluetooth is enabled first.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The socket's output is piped into a 1 << 20 = 1048576-byte buffer that is read only
        // after printing. A piped writer blocks once the buffer is full, so the buffer must hold
        // the whole receipt.
        PipedInputStream received = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(received));
        Answer<PrinterResult> printed = new Answer<>();
        CILSDK.printKindsReceipts(sale, 2, "PER", CILSDK.RECEIPT_MERCHANT, false, null, printed);
        System.out.println("打印：" + printed.await());
        // This reads everything buffered by the time the print callback has returned.
        byte[] bytes = new byte[received.available()];
        received.read(bytes);
        // 去掉ESC/POS控制指令，只看文字
        System.out.println(new String(bytes, "GBK").replaceAll("\\x1b@|\\x1b[aEd].|\\x1d!.", ""));

        management.stop();
        host.stop();
    }

    private static void print(String step, CILResponse response) {
        System.out.println(step + "：status " + response.getStatus() + " " + response.getMessage());
    }

    private static void print(String step, Trans trans) {
        System.out.println(step + "：应答码 " + trans.getRespCode() + "，" + trans.getTransCode() + " 金额 "
                + trans.getTransAmt() + " 参考号 " + trans.getRefNum() + " 授权码 " + trans.getRevAuthCode());
    }

    /** 等回调，期间推进主线程和时钟（有的回调在主线程上，二维码轮询靠延时消息） */
    private static class Answer<T> implements Callback<T> {
        /**
         * Volatile because callbacks may arrive on other threads while await polls these fields.
         */
        private volatile T result;
        private volatile Exception error;

        @Override
        public void onResult(T result) {
            this.result = result;
        }

        @Override
        public void onError(Parcelable request, Exception e) {
            error = e;
        }

        T await() throws Exception {
            // Waits at most 3000 rounds. Each round advances the main looper by 10 ms so posted
            // and delayed messages run, then sleeps 10 ms, so about 30 s of wall time. It stops as
            // soon as a result or an error is set.
            for (int i = 0; i < 3000 && result == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            if (error != null) {
                throw error;
            }
            // If time runs out with neither set, null is returned.
            return result;
        }
    }

    /**
     * Combines the result callback with ProgressMessageCallback so activateDevice receives one
     * object for both.
     */
    private static class Activation extends Answer<CILResponse> implements ProgressMessageCallback {
        @Override
        public void progress(String message) {
            System.out.println("  " + message);
        }
    }
}
