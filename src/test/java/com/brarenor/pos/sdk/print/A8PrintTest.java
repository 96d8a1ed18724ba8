/*
 * Runs the shared print jobs on the A8 model against the eptapi Printer standin. Each recorded
 * printer call is prefixed with "|", and running out of paper surfaces as an error callback.
 */
package com.brarenor.pos.sdk.print;

import android.os.Build;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

/**
 * 联迪 APOS A8：按步打印，读回每次调用（文字、居中文字、条码、二维码、图片、走纸），以 | 隔开
 */
public class A8PrintTest extends PrintJobsBase {

    public A8PrintTest() {
        // 16x8 位图转成24位BMP：54字节头 + 8行x48字节
        super("|%s", "|qrcode CENTER 150 %s|", "|barcode CENTER %s|", "|image CENTER 438", true);
    }

    @Override
    void select() {
        ShadowBuild.setModel("APOS A8");
        // Build.SERIAL is a static final field, so it is set by reflection for the code that reads
        // the device serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A8SN20240001");
        // Paper state lives in static fields on the standin, so it is reset here in case an
        // earlier test unplugged it.
        Printer.setOutOfPaper(false);
        clear();
    }

    @Override
    void clear() {
        Printer.clearPrinted();
    }

    @Override
    void unplug() {
        Printer.setOutOfPaper(true);
    }

    @Override
    String out() {
        StringBuilder sb = new StringBuilder();
        for (String item : Printer.getPrinted()) {
            // The "|" prefix per call is what the "|%s" text form in the constructor matches.
            sb.append('|').append(item);
        }
        return sb.toString();
    }

    @Override
    void assertRefused(Result result) throws Exception {
        result.await();
        // On A8 a refusal arrives through onError with a RequestException, not as a printer
        // result.
        assertTrue(String.valueOf(result.error), result.error instanceof RequestException);
    }
}
