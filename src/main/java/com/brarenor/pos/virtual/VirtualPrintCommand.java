/*
 * Builds ESC/POS printer command sequences as Java strings, with each character carrying one
 * command byte, so callers can concatenate the results with text. Alignment, size, feed and reset
 * are fixed sequences. scanCode and barCode put an alignment command chosen by align in front of
 * their payload. Gray level, line height and image return empty strings, so they add nothing when
 * concatenated.
 */
package com.brarenor.pos.virtual;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintCommand;

import java.nio.charset.Charset;

public class VirtualPrintCommand implements IPosPrintCommand {
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;

    @Override
    public String init() {
        StringBuilder sb = new StringBuilder();
        // ESC @ resets the printer to its defaults.
        sb.append((char) (ESC)).append('@');
        return sb.toString();
    }

    @Override
    public String fontSize(int size) {
        StringBuilder sb = new StringBuilder();
        // A size of 0, or any value outside 0 to 3, returns an empty string. Size 3 sends GS ! 1,
        // which doubles character height.
        switch (size) {
            case 0:
                break;
            case 1:
                sb.append((char) (0x1d)).append('!').append((char) (0x00));
                break;
            case 2:
                sb.append((char) (0x1d)).append('!').append((char) (0x00));
                break;
            case 3:
                sb.append((char) (0x1d)).append('!').append((char) (0x01));
                break;
        }
        return sb.toString();
    }

    @Override
    public String fontGray(int scale) {
        return "";
    }

    @Override
    public String left() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) (ESC)).append('a').append((char) (0));
        return sb.toString();
    }

    @Override
    public String right() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) (ESC)).append('a').append((char) (2));
        return sb.toString();
    }

    @Override
    public String center() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) (ESC)).append('a').append((char) (1));
        return sb.toString();
    }

    @Override
    public String lineHeight(int height) {
        return "";
    }

    @Override
    public String imaginaryLine() {
        return fontSize(2) + "-------------------------------\n";
    }

    @Override
    public String goPage(int page) {
        StringBuilder sb = new StringBuilder();
        // ESC d n feeds n lines, and page is cast straight to one char.
        sb.append((char) (ESC)).append('d').append((char) (page));
        return sb.toString();
    }

    @Override
    public String scanCode(String code, int position, int width) {
        // GS ( k：设模块大小，存入数据（长度含3字节头），打印
        int len = code.getBytes(Charset.forName("GBK")).length + 3;
        String gsk = (char) GS + "(k";
        // Module size is width/25 clamped to 1..16, so width 200 gives 8 and width 10 gives 1. The
        // stored length goes low byte first, then high byte: 10 GBK bytes give len 13, sent as 13
        // and 0.
        return align(position) + gsk + (char) 3 + (char) 0 + "1C" + (char) Math.max(1, Math.min(16, width / 25))
                + gsk + (char) (len % 256) + (char) (len / 256) + "1P0" + code
                + gsk + (char) 3 + (char) 0 + "1Q0\n";
    }

    @Override
    public String barCode(String code, int position) {
        // GS k 73：CODE128，{B 选字符集B
        String data = "{B" + code;
        // The length byte counts the "{B" prefix, so code "123" sends 5.
        return align(position) + (char) GS + 'k' + (char) 73 + (char) data.length() + data + "\n";
    }

    private String align(int position) {
        // 0 maps to left, 2 to right, and any other value centers.
        return position == 0 ? left() : (position == 2 ? right() : center());
    }

    @Override
    public String image(Bitmap bitmap, int position) {
        return "";
    }

    @Override
    public boolean getNlBuild() {
        return false;
    }
}
