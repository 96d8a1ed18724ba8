/*
 * Shared helpers for management tests. connect starts one management standin for the whole JVM and
 * points the SDK at it. activateAndLoad activates a terminal and installs its downloaded
 * parameters. Result is a callback that records the value or error and whether it ran on the main
 * thread. Its await keeps idling the main looper until a callback arrives.
 */
package com.brarenor.pos.sdk.management;

import android.os.Looper;
import android.os.Parcelable;

import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 整个测试JVM共用一个管理平台替身：ApiClient 只在第一次调用时按当时的地址建一次 Retrofit。
 */
public final class MgmtStandin {

    /**
     * Created once and never replaced, so every test class that calls connect talks to the same
     * server and the same port.
     */
    private static ManagementServer server;

    private MgmtStandin() {
    }

    /** 连接虚拟POS，并让SDK指向替身（setDebug 会重置地址，所以在它之后） */
    public static synchronized ManagementServer connect() throws IOException {
        // The synchronized method and the null check together start the server only on the first
        // call; later calls only reconnect the SDK.
        if (server == null) {
            server = new ManagementServer(0);
            server.start();
        }
        CILSDK.connect(RuntimeEnvironment.getApplication());
        CILSDK.setAddress("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** 以本机SN按商户号、终端号激活并下载参数，之后的查询都针对该终端 */
    public static CILResponse.Info activateAndLoad(String merCode, String termCode) {
        // Activation must succeed before the download; each step asserts status 0, reporting the
        // server message on failure, and the downloaded data becomes the SDK's system params.
        CILResponse active = CILSDK.activeSync(merCode, termCode, "").toBlocking().single();
        assertEquals(active.getMessage(), 0, active.getStatus());
        CILResponse params = CILSDK.downloadParamsSync(merCode, termCode, "").toBlocking().single();
        assertEquals(params.getMessage(), 0, params.getStatus());
        CILSDK.setSystemParams(params.getData());
        return params.getData();
    }

    /** 记下回调的结果和所在线程 */
    public static class Result<T> implements Callback<T> {
        /**
         * Volatile because the callback may run on a thread other than the one polling in await.
         */
        public volatile T value;
        public volatile Exception error;
        public volatile boolean onMainThread;
        private volatile boolean done;

        @Override
        public void onResult(T result) {
            value = result;
            finish();
        }

        @Override
        public void onError(Parcelable request, Exception e) {
            error = e;
            finish();
        }

        private void finish() {
            // Recorded at callback time by comparing with the main looper's thread, so tests can
            // assert where the SDK delivered the result.
            onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
            done = true;
        }

        /** 一边推进主线程Looper一边等回调 */
        public T await() throws InterruptedException {
            // Polls for up to 15 s; each pass runs tasks queued on the main looper, so callbacks
            // posted there can fire, then sleeps 5 ms for work on other threads.
            long end = System.currentTimeMillis() + 15000;
            while (!done) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no callback");
                }
                Thread.sleep(5);
            }
            // An onError callback turns into an AssertionError carrying the cause; otherwise the
            // received value is returned, null if onResult got null.
            if (error != null) {
                throw new AssertionError("onError", error);
            }
            return value;
        }
    }
}
