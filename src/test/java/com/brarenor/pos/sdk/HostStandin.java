package com.brarenor.pos.sdk;

import android.os.Looper;
import android.os.Parcelable;

import com.brarenor.pos.listener.ProgressCallback;
import com.brarenor.pos.sdk.model.Trans;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PaymentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 整个测试JVM共用一个支付主机替身（Robolectric沙箱里的静态变量跨测试类保留），SDK连虚拟POS并指向它
 */
public final class HostStandin {

    /**
     * Tests compare the saved clientId and the host's ledger entries against these two codes, so
     * they must match what connect sends.
     */
    static final String MER_CODE = "898310048990001";
    static final String TERM_CODE = "10000001";

    private static PaymentHost host;

    private HostStandin() {
    }

    /**
     * Synchronized so the lazy start runs only once, even if two threads race for it. Destroying
     * before connecting gives each call a fresh SDK connection, whatever the previous test left
     * behind.
     */
    public static synchronized PaymentHost connect() throws Exception {
        if (host == null) {
            host = new PaymentHost(0);
            host.start();
        }
        CILSDK.destroy();
        CILSDK.connect(RuntimeEnvironment.getApplication());
        CILResponse.Info info = new CILResponse.Info();
        info.setMerCode(MER_CODE);
        info.setTermCode(TERM_CODE);
        info.setMerName("上海测试便利店");
        info.setTransTpdu("6000030000");
        info.setTransIp1("127.0.0.1");
        // The port is read from the running host, not fixed, so the SDK talks to whatever port the
        // host reports.
        info.setTransPort1(String.valueOf(host.getPort()));
        info.setTransOuttime("5000");
        info.setTradingCurrency("156");
        CILSDK.setSystemParams(info);
        return host;
    }

    /** 推进主线程Looper和系统时钟一段时间 */
    static void idle(long millis) throws InterruptedException {
        // Real time and Robolectric's clock move together: each pass runs main-Looper work 5 ms
        // ahead and sleeps 5 ms, so idle(100) makes about 20 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** 记下回调；等待时推进主线程Looper和系统时钟（AsyncTask的结果、二维码轮询的延时消息靠它们） */
    static class Result implements ProgressCallback<CILResponse> {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile CILResponse response;
        volatile Exception error;

        @Override
        public void onResult(CILResponse result) {
            response = result;
        }

        @Override
        public void onError(Parcelable request, Exception e) {
            // A null exception is replaced because await stops only on a non-null error.
            error = e == null ? new Exception("onError") : e;
        }

        @Override
        public void onProgressUpdate(int percent) {
            progress.add(percent);
        }

        /** 等到有回调 */
        Result await() throws InterruptedException {
            // Allows 20 seconds of wall time; fail throws, so a missing callback ends the test
            // here instead of hanging it.
            long end = System.currentTimeMillis() + 20000;
            while (response == null && error == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no callback");
                }
                idle(10);
            }
            return this;
        }

        Trans trans() throws InterruptedException {
            // An onError result becomes an AssertionError with the SDK's exception as its cause,
            // so helper callers only ever get the Trans of a successful response.
            if (await().error != null) {
                throw new AssertionError("onError", error);
            }
            return response.getTrans();
        }
    }
}
