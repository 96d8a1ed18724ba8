/*
 * Runs the shared print jobs on the KS8223 model against the szzt Printer standin. Printed items
 * are joined with "|", and out of paper comes back as the OUTOF_PAPER result.
 */
package com.brarenor.pos.sdk.print;

import com.brarenor.pos.bean.PrinterResult;
import com.szzt.sdk.device.printer.Printer;

import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;

/**
 * 证通 KS8223：先进缓冲、start 后打到纸上，读回打到纸上的各项，以 | 隔开
 */
public class KS8223PrintTest extends PrintJobsBase {

    public KS8223PrintTest() {
        // 图片居中画进 400 点宽的白底
        super("|text:%s", "|qrcode:%s|", "|barcode:%s|", "|image:400x8", true);
    }

    @Override
    void select() {
        ShadowBuild.setModel("KS8223");
        // Paper state is static on the standin, so it is reset before each test.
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
        for (Printer.Printed item : Printer.getPrinted()) {
            // Relies on each printed item's toString giving forms such as "text:..." or
            // "qrcode:..." that match the constructor.
            sb.append('|').append(item);
        }
        return sb.toString();
    }

    @Override
    void assertRefused(Result result) throws Exception {
        result.await();
        // Unlike A8, the refusal is delivered through onResult rather than onError.
        assertEquals(PrinterResult.OUTOF_PAPER, result.result);
    }
}
