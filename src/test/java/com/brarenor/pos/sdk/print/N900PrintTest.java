/*
 * Runs the PrintJobsBase print jobs on the N900 model, with PrinterImpl recording what is printed.
 * The constructor gives the expected text, QR, barcode and image forms that out() output is
 * compared with. out() writes each printed script on its own line and then each bitmap as "|image
 * WxH".
 */
package com.brarenor.pos.sdk.print;

import android.graphics.Bitmap;

import com.brarenor.pos.bean.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterImpl;

import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;

/**
 * 新大陆 N900：脚本打印机，读回 GBK 解出的脚本与图片
 */
public class N900PrintTest extends PrintJobsBase {

    public N900PrintTest() {
        // "|image 16x8" matches what out() writes for a bitmap 16 wide and 8 high.
        super("*text l %s", "!qrcode 150 2\n *qrcode c %s\n", "*barcode c %s\n", "|image 16x8", true);
    }

    @Override
    void select() {
        ShadowBuild.setModel("N900");
        PrinterImpl.setOutOfPaper(false);
        clear();
    }

    @Override
    void clear() {
        PrinterImpl.clearPrinted();
    }

    @Override
    void unplug() {
        // Running out of paper makes the printer refuse jobs.
        PrinterImpl.setOutOfPaper(true);
    }

    @Override
    String out() {
        StringBuilder sb = new StringBuilder();
        for (String script : PrinterImpl.printedScripts()) {
            sb.append(script).append('\n');
        }
        for (Bitmap image : PrinterImpl.printedImages()) {
            sb.append("|image ").append(image.getWidth()).append('x').append(image.getHeight());
        }
        return sb.toString();
    }

    @Override
    void assertRefused(Result result) throws Exception {
        // Waits first so that result.result is set before it is compared.
        result.await();
        assertEquals(PrinterResult.OUTOF_PAPER, result.result);
    }
}
