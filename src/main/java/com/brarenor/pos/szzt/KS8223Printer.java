/*
 * Drives the KS8223 SDK Printer. Each public print call first opens the device and reads its
 * status, then turns GBK command text line by line into buffered string, barcode, QR and
 * paper-feed calls, and finally calls start. The outcome goes to the Callback as a PrinterResult.
 * The static mPrintStatus is written by initPrint and read by the private print, which produces
 * output only when it is 1, so initPrint must run first. Centring and right alignment are done by
 * padding with spaces, where non-Latin-1 characters count as two columns against line widths of
 * 48, 32 and 24 for small, normal and double fonts.
 */
package com.brarenor.pos.szzt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.szzt.util.KS8223TextStyle;
import com.szzt.sdk.device.aidl.IPrinterListener;
import com.szzt.sdk.device.printer.Printer;

import java.util.List;
import java.util.regex.Pattern;

public class KS8223Printer implements IPosPrinter<PrinterResult> {


    private final static String TAG = KS8223Printer.class.getSimpleName();
    /**
     * Feed units per page. For example, a pageSize of 2 gives addFeedPaper(3, 100) after the last
     * line.
     */
    private static final int PAGE_OFFSET = 50;
    private static final int PRINT_SUCCESS = 0;
    /**
     * Matches one character outside 0x00–0xFF; count() treats such characters as two columns wide.
     */
    private static final String REGEX = "[^\\x00-\\xff]";
    private Printer mPrinter = null;
    /**
     * Static, so it is shared by every instance. It holds -9999 until the first initPrint and
     * afterwards the last status read from the device.
     */
    public static int mPrintStatus = -9999;
    private KS8223Connection mConnection;

    /**
     * A connection that is not a KS8223Connection fails here with a ClassCastException.
     */
    public KS8223Printer(IPosConnection connection) {
        mConnection = (KS8223Connection) connection;
        mPrinter = mConnection.getPrinter();
    }

    /**
     * The private print returns either the SDK start result or -1 when the status is not 1.
     * convert maps only codes 0 to 6, so any negative result reaches the callback as UNKNOWN.
     */
    @Override
    public synchronized void print(final byte[] data, int pageSize, Callback<PrinterResult> callback) {
        if (!initPrint(callback)) {
            return;
        }
        try {
            int print = print(data, pageSize);
            if (print < 0) {
                if (callback != null) {
                    PrinterResult result = convert(print);
                    callback.onResult(result != null ? result : PrinterResult.UNKNOWN);
                }
                return;
            }
            if (callback != null) {
                callback.onResult(PrinterResult.SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }

    /**
     * Each chunk is parsed and started on its own. Only the last chunk gets the caller's pageSize
     * feed; earlier chunks get a zero-length feed, so they print back to back. The first negative
     * result stops the loop, and any later chunks are not printed.
     */
    @Override
    public void print(List<byte[]> content, int pageSize, Callback<PrinterResult> callback) {
        if (!initPrint(callback)) {
            return;
        }
        if (content == null || content.size() == 0) {
            callback.onError(null, new Exception("Printing contents is empty"));
            return;
        }
        try {
            for (int i = 0; i < content.size(); i++) {
                byte[] bytes = content.get(i);
                int ret;
                if (i == content.size() - 1) {
                    ret = print(bytes, pageSize);
                } else {
                    ret = print(bytes, 0);
                }
                if (ret < 0) {
                    if (callback != null) {
                        PrinterResult result = convert(ret);
                        callback.onResult(result);
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.onResult(PrinterResult.SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }

    /**
     * Font commands change state for all following lines until the next font command. Normal is
     * the default: fontSize 1 is the width index used by fillBlank and drawSlitLine, and fontStyle
     * 2 is the style passed to addStr.
     */
    private int print(final byte[] data, int pageSize) throws Exception {
        int ret = -1;
        if (mPrintStatus == 1) {
            String receipt = new String(data, "gbk");
            String split = "\\n";
            String[] split1 = receipt.split(split);
            int fontSize = 1;
            int fontStyle = 2;
            for (String s : split1) {
                Log.d(TAG, "before command :" + s);
                // Font commands are tested first, so a font line only changes state and prints
                // nothing. A line that matches no command is printed as plain text in the current
                // style, and empty lines are skipped.
                if (KS8223TextStyle.isFontDouble(s)) {
                    fontSize = 2;
                    fontStyle = 3;
                } else if (KS8223TextStyle.isFontNormal(s)) {
                    fontSize = 1;
                    fontStyle = 2;
                } else if (KS8223TextStyle.isFontSmall(s)) {
                    fontSize = 0;
                    fontStyle = 1;
                } else if (KS8223TextStyle.isLeft(s)) {
                    s = KS8223TextStyle.prefixFilter(s);
                    s += "\n";
                    mPrinter.addStr(s, fontStyle, false, 1);
                } else if (KS8223TextStyle.isCenter(s)) {
                    s = KS8223TextStyle.prefixFilter(s);
                    s += "\n";
                    // Example in normal font: filtered text "ABCD" plus a newline counts 4
                    // columns, so (32-4)>>1 = 14 spaces are placed in front of it.
                    s = fillBlank(false, fontSize, s);
                    mPrinter.addStr(s, fontStyle, false,  2);
                } else if (KS8223TextStyle.isRight(s)) {
                    s = KS8223TextStyle.prefixFilter(s);
                    s += "\n";
                    // Right alignment pads with the full remainder; "ABCD" in normal font gets
                    // 32-4 = 28 leading spaces.
                    s = fillBlank(true, fontSize, s);
                    mPrinter.addStr(s, fontStyle, false,  1);
                } else if (KS8223TextStyle.isSlitLine(s)) {
                    // The dash count follows the current font width, so the line fills one printed
                    // row.
                    s = drawSlitLine(fontSize);
                    mPrinter.addStr(s, fontStyle, false, 1);
                } else if (KS8223TextStyle.isBarCode(s)) {
                    // Only element 1 of the parsed command is printed. The size and offset are
                    // fixed here and set again before every barcode.
                    String[] str = KS8223TextStyle.getBarCode(s);
                    assert str != null;
                    Bundle format = new Bundle();
                    format.putInt("height", 75);
                    format.putInt("width", 330);
                    format.putInt("offset", 17);
                    mPrinter.setConfig(format);
                    mPrinter.addBarCode(str[1]);
                } else if (KS8223TextStyle.isQRCode(s)) {
                    // Only element 2 of the parsed command is used as QR content. Its 150 by 150
                    // size and offset 117 are fixed here.
                    String[] str = KS8223TextStyle.getQRCode(s);
                    assert str != null;
                    Bundle format = new Bundle();
                    format.putInt("height", 150);
                    format.putInt("width", 150);
                    format.putInt("offset", 117);
                    format.putInt("qrcodeformat", 1);
                    mPrinter.setConfig(format);
                    mPrinter.addQrCode(str[2]);
                } else if (KS8223TextStyle.isGoPage(s)) {
                    int page = KS8223TextStyle.getGoPage(s);
                    mPrinter.addFeedPaper(1, PAGE_OFFSET * page);
                } else if (!TextUtils.isEmpty(s)) {
                    mPrinter.addStr(s + "\n", fontStyle, false, 1);
                }
                Log.d(TAG, "after command :" + s);
            }
            // The closing feed is pageSize pages; with 0 it adds a zero-length feed. start prints
            // the buffer and its return value becomes the result, while the listener ignores
            // notifications.
            mPrinter.addFeedPaper(3, PAGE_OFFSET * pageSize);
            ret = mPrinter.start(new IPrinterListener.Stub() {
                @Override
                public void PrinterNotify(int i) throws RemoteException {
                }
            });
        }
        return ret;
    }

    /**
     * The printer is fetched again if a previous failed open cleared it. A non-negative open is
     * followed by a status read, which is stored in mPrintStatus. A negative open reports UNKNOWN
     * and drops the printer reference so the next call starts fresh.
     */
    private boolean initPrint(Callback<PrinterResult> callback) {
        if (mPrinter == null) {
            mPrinter = mConnection.getPrinter();
        }
        int open = mPrinter.open();
        if (open >= 0) {
            mPrintStatus = open = mPrinter.getStatus();
            if (open != 1) {
                // 打印机状态异常（如缺纸）交给回调，不再打印
                if (callback != null) {
                    callback.onResult(convert(open));
                }
                return false;
            }
        } else {
            callback.onResult(PrinterResult.UNKNOWN);
            mPrinter = null;
            return false;
        }
        return true;
    }

    @Override
    public void printImage(Bitmap bitmap, int align, int pageSize, Callback<PrinterResult> callback) {
        if (!initPrint(callback)) {
            return;
        }
        try {
            Thread.sleep(3000);
            int printResult = mPrinter.addImg(handleBitmap("c", bitmap));
            // 图片进缓冲后须 start 才打到纸上
            if (printResult >= 0) {
                printResult = mPrinter.start(new IPrinterListener.Stub() {
                    @Override
                    public void PrinterNotify(int i) throws RemoteException {
                    }
                });
            }
            if (printResult < 0) {
                if (callback != null) {
                    PrinterResult result = convert(printResult);
                    callback.onResult(result);
                }
                return;
            }
            if (callback != null) {
                callback.onResult(PrinterResult.SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(PrinterResult.UNKNOWN);
        }
    }

    /**
     * Maps SDK status codes 0 to 6 to results; any other code, including every negative one, gives
     * null.
     */
    private PrinterResult convert(int printStatus) {
        PrinterResult result = null;
        switch (printStatus) {
            case 1:
                result = PrinterResult.STATUS_OK;
                break;
            case 2:
                result = PrinterResult.HARDERR;
                break;
            case 0:
                result = PrinterResult.OUTOF_PAPER;
                break;
            case 6:
                result = PrinterResult.BUSY;
                break;
            case 5:
                result = PrinterResult.PAPERJAM;
                break;
            case 3:
                result = PrinterResult.HEAT_LIMITED;
                break;
            case 4:
                result = PrinterResult.LOWVOL;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Right alignment uses the full gap (shift by 0), centring uses half of it (shift by 1). An
     * unknown fontSize leaves the padding at 0. Text wider than the line would give a negative
     * gap, which is clamped to 0 so the text prints unpadded.
     */
    private String fillBlank(boolean isRight, int fontSize, String raw) {
        int rawLength = count(raw);
        int max = 0;
        switch (fontSize) {
            case 0:
                max = isRight ? ((48 - rawLength) >> 0) : ((48 - rawLength) >> 1);
                break;
            case 1:
                max = isRight ? ((32 - rawLength) >> 0) : ((32 - rawLength) >> 1);
                break;
            case 2:
                max = isRight ? ((24 - rawLength) >> 0) : ((24 - rawLength) >> 1);
                break;
            default:
                break;
        }
        max = Math.max(0, max);
        String delimiters = fillDelimiters(max, " ");
        return delimiters + raw;
    }

    /**
     * An unknown fontSize keeps the normal width of 32.
     */
    private String drawSlitLine(int fontSize) {
        int lineLength = 32;
        switch (fontSize) {
            case 0:
                lineLength = 48;
                break;
            case 1:
                lineLength = 32;
                break;
            case 2:
                lineLength = 24;
                break;
            default:
                break;
        }
        return fillDelimiters(lineLength, "-") + "\n";
    }


    /**
     * Repeats s max times; a zero or negative max gives an empty string.
     */
    private String fillDelimiters(int max, String s) {
        StringBuilder delimitersBuilder = new StringBuilder();
        while (max > 0) {
            delimitersBuilder.append(s);
            max--;
        }
        return delimitersBuilder.toString();
    }

    /**
     * Newlines count as zero columns so the appended line break does not shift alignment. Example:
     * two CJK characters followed by "12\n" count 2+2+1+1 = 6.
     */
    private int count(@NonNull String text) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            String temp = text.substring(i, i + 1);
            if (Pattern.matches(REGEX, temp)) {
                len += 2;
            } else if (!TextUtils.equals("\n", temp)) {
                len += 1;
            }
        }
        return len;
    }

    /**
     * The canvas is always 400 pixels wide and keeps the bitmap's height. A bitmap wider than 400
     * gets a negative offset, which is clamped to 0, so its right part is cut off. An unknown
     * position also draws at 0.
     */
    private Bitmap handleBitmap(String position, Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int valideWidth = 400;
        Bitmap printBitmap = Bitmap.createBitmap(valideWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printBitmap);
        canvas.drawColor(Color.WHITE);
        int right = 0;
        switch (position) {
            case "l":
                right = 0;
                break;
            case "c":
                right = (valideWidth - width) >> 1;
                break;
            case "r":
                right = (valideWidth - width);
                break;
        }
        right = Math.max(0, right);
        canvas.drawBitmap(bitmap, right, 0, null);
        return printBitmap;
    }
}
