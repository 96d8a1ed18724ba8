/*
 * Encodes a Bitmap as an uncompressed 24-bit BMP file in memory: a 54-byte header written
 * little-endian, then BGR pixel rows from bottom to top, each padded to four bytes.
 */
package com.brarenor.pos.landi.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap转24位BMP文件，供A8打印机打印图片
 */
public class AndroidBmpUtil {

    private static final int HEADER_SIZE = 14 + 40;

    public static byte[] convert(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds each row up to a multiple of four bytes: width 10 needs 30 bytes, and (30 + 3) /
        // 4 * 4 = 32.
        int rowSize = (width * 3 + 3) / 4 * 4;
        int imageSize = rowSize * height;
        ByteArrayOutputStream out = new ByteArrayOutputStream(HEADER_SIZE + imageSize);
        // BITMAPFILEHEADER
        out.write('B');
        out.write('M');
        writeInt(out, HEADER_SIZE + imageSize);
        writeInt(out, 0);
        writeInt(out, HEADER_SIZE);
        // BITMAPINFOHEADER
        writeInt(out, 40);
        writeInt(out, width);
        writeInt(out, height);
        writeShort(out, 1);
        writeShort(out, 24);
        // Compression 0 means raw pixel data; the two values after the image size are the
        // horizontal and vertical resolution.
        writeInt(out, 0);
        writeInt(out, imageSize);
        writeInt(out, 2835);
        writeInt(out, 2835);
        writeInt(out, 0);
        writeInt(out, 0);
        // 像素行自下而上，BGR，每行补齐到4字节
        byte[] row = new byte[rowSize];
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // The ARGB pixel's low byte is blue, then green, then red; alpha is dropped.
                row[x * 3] = (byte) (pixel & 0xFF);
                row[x * 3 + 1] = (byte) ((pixel >> 8) & 0xFF);
                row[x * 3 + 2] = (byte) ((pixel >> 16) & 0xFF);
            }
            out.write(row);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
