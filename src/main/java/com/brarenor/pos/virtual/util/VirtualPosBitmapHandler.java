/*
 * Converts a Bitmap into a single GS v 0 raster command: an eight-byte header holding the width in
 * bytes and the height in dots, then one bit per pixel, row by row.
 */
package com.brarenor.pos.virtual.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 位图转ESC/POS光栅位图指令（GS v 0）
 */
public class VirtualPosBitmapHandler {

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes; for example, a width of 10 gives 2 bytes per line.
        int bytesPerLine = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerLine * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (bytesPerLine & 0xFF);
        data[5] = (byte) ((bytesPerLine >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // 不透明且偏暗的点打印为黑点
                if (Color.alpha(pixel) > 127 && gray < 128) {
                    // The leftmost pixel is the high bit, so x = 10 lands in byte 1 of its row
                    // with mask 0x20.
                    data[8 + y * bytesPerLine + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
