/*
 * Prints text receipts and bitmaps on a Landi A8 printer by queueing one step on a
 * Printer.Progress job and starting it. The byte form decodes GBK text and handles it line by
 * line: font-style lines change the format, page lines feed paper, bar and QR lines print codes,
 * and other lines print as left, right or centred text. Each print call replaces the shared
 * progress field. The job's finish and crash handlers report to the caller's callback and clear
 * the field only if it still holds their own job.
 */
package com.brarenor.pos.landi;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.landi.util.A8TextStyle;
import com.brarenor.pos.landi.util.AndroidBmpUtil;
import com.brarenor.pos.listener.Callback;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class A8Printer implements IPosPrinter<PrinterResult> {
    private static final String TAG = "A8Printer";
    private Printer.Progress progress;

    /**
     * The connection is only type-checked; nothing from it is kept.
     */
    public A8Printer(IPosConnection connection) {
        if (!(connection instanceof A8Connection)) {
            throw new ClassCastException("类型不匹配");
        }
    }

    @Override
    public synchronized void print(final byte[] bytes, final int lineBreak, final Callback<PrinterResult> callback) {
        // The method is synchronized so that building and starting the job is not interleaved with
        // another print on the same instance.
        initProgress(callback);
        progress.addStep(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.setPrintFormat(2048, 18433);
                String msgStr = new String(bytes, "gbk");
                Printer.Format format = new Printer.Format();
                // Lines are split on \n; empty lines, including those from consecutive breaks, are
                // skipped.
                String[] msgs = msgStr.split("\\n");
                for (String msg : msgs) {
                    if (!TextUtils.isEmpty(msg)) {
                        if (A8TextStyle.isFontStyle(msg)) {
                            A8TextStyle.setFontFormat(format, msg);
                            printer.setFormat(format);
                        } else if (A8TextStyle.isSplitSymbol(msg)) {
                            goPage(msg, printer);
                        } else if (A8TextStyle.isBarCode(msg)) {
                            // Bar command format, split on single spaces: word 0 is the command,
                            // word 1 the alignment 'l' or 'r' (anything else centres), word 2 the
                            // code; fewer than three words prints nothing.
                            String[] strings = msg.split(" ");
                            Log.d(TAG, "Bar command : " + msg);
                            if (strings.length >= 3) {
                                String align = strings[1];
                                String barCode = strings[2];
                                Printer.Alignment alig = Printer.Alignment.CENTER;
                                if ("l".equals(align)) {
                                    alig = Printer.Alignment.LEFT;
                                } else if ("r".equals(align)) {
                                    alig = Printer.Alignment.RIGHT;
                                }
                                printer.printBarCode(alig, barCode);
                            }
                        } else if (A8TextStyle.isQrCode(msg)) {
                            String[] strings = msg.split(" ");
                            Log.d(TAG, "Bar command : " + msg);
                            if (strings.length >= 4) {
                                String align = strings[1];
                                // QR lines need four words, the third being the width; a
                                // non-numeric width throws NumberFormatException, which escapes
                                // doPrint.
                                int width = Integer.valueOf(strings[2]);
                                String qrCode = strings[3];
                                Printer.Alignment alig = Printer.Alignment.CENTER;
                                if ("l".equals(align)) {
                                    alig = Printer.Alignment.LEFT;
                                } else if ("r".equals(align)) {
                                    alig = Printer.Alignment.RIGHT;
                                }
                                printer.printQrCode(alig, new QrCode(qrCode, 2), width);
                            }
                        } else {
                            // Each % becomes %%, e.g. "off 50%" becomes "off 50%%"; a newline is
                            // appended because splitting removed it.
                            msg = handlePercentage(msg);
                            msg += "\n";
                            // String.replace removes every occurrence of the tag, not just the
                            // leading one. Right-tagged lines go to printText, the same call as
                            // left, and centred lines go to printMid.
                            if (msg.startsWith("*text r ")) {
                                String tag = "*text r ";
                                msg = msg.replace(tag, "");
                                printer.printText(msg);
                                Log.d(TAG, "right : " + msg);
                            } else if (msg.startsWith("*text c ")) {
                                String tag = "*text c ";
                                msg = msg.replace(tag, "");
                                printer.printMid(msg);
                                Log.d(TAG, "center : " + msg);
                            } else {
                                String tag = "*text l ";
                                msg = msg.replace(tag, "");
                                printer.printText(msg);
                                Log.d(TAG, "left : " + msg);
                            }
                        }
                    }
                }
                // Worked values: lineBreak 0 feeds nothing, and lineBreak 2 feeds 3 lines.
                printer.feedLine(lineBreak == 0 ? 0 : lineBreak + 1);
            }
        });
        try {
            progress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }

    @Override
    public void print(List<byte[]> data, int lineBreak, Callback<PrinterResult> callback) {
        // Every element but the last prints with no trailing feed and no callback, so only the
        // last job reports to the caller; an empty list reports "No message" at once.
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                byte[] bytes = data.get(i);
                if (i == data.size() - 1) {
                    print(bytes, lineBreak, callback);
                } else {
                    print(bytes, 0, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(null, new Exception("No message"));
            }
        }
    }

    private void goPage(String msg, Printer printer) {
        // Only the one character after "*go page " is parsed, so "*go page 3" feeds 3 lines; a
        // missing or non-digit character is printed as an error and ignored.
        int startIndex = "*go page ".length();
        try {
            int line = Integer.parseInt(msg.substring(startIndex, startIndex + 1));
            printer.feedLine(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String handlePercentage(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.contains("%")) {
            return msg.replaceAll("%", "%%");
        }
        return msg;
    }

    private void initProgress(final Callback<PrinterResult> callback) {
        progress = new Printer.Progress() {
            @Override
            public void doPrint(Printer printer) throws Exception {

            }

            @Override
            public void onFinish(int i) {
                // Only finish code 0 reaches the callback; any other code clears the job without
                // telling the caller.
                if (0 == i && callback != null) {
                    callback.onResult(PrinterResult.SUCCESS);
                }
                synchronized (A8Printer.this) {
                    // The identity check keeps a job that finishes late from clearing a newer job
                    // started by a later print call.
                    if (progress == this) {
                        progress = null;
                    }
                }
            }

            @Override
            public void onCrash() {
                if (callback != null) {
                    callback.onError(null, new Exception());
                }
                synchronized (A8Printer.this) {
                    if (progress == this) {
                        progress = null;
                    }
                }
            }
        };
    }

    @Override
    public synchronized void printImage(Bitmap bitmap, int paddingLeft, int paddingRight, Callback<PrinterResult> callback) {
        try {
            // A failure in converting the bitmap or starting the job is passed to the callback
            // with a null result.
            byte[] bytes = AndroidBmpUtil.convert(bitmap);
            final InputStream finalIs = new ByteArrayInputStream(bytes);
            initProgress(callback);
            progress.addStep(new Printer.Step() {
                @Override
                public void doPrint(Printer printer) throws Exception {
                    printer.printImage(Printer.Alignment.CENTER, finalIs);
                }
            });
            progress.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }
}
