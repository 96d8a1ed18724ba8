/*
 * Helps Robolectric tests wait on results produced on the UI thread: awaitUi runs the main
 * looper's pending work and polls a condition until it holds or 15 seconds pass.
 */
package com.brarenor.sdk;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 界面测试共用：等界面线程上的结果
 */
public final class ScreenTests {

    private ScreenTests() {
    }

    /** 一边推进主线程 Looper 一边等条件成立 */
    public static void awaitUi(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s from the first call. The condition is checked before the deadline,
        // so one that turns true on the last round still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled first, so work posted to the main thread runs before each check.
            // fail throws, which is the only way out besides return, and a condition that throws
            // also ends the wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }
}
