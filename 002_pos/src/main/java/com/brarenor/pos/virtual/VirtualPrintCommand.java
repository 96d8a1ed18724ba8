/*
 * Builds printer control sequences as Java strings, in the ESC/POS style of an escape or GS
 * character, a command letter and an argument byte. Each method returns its own string for the
 * caller to join with text. Several methods return an empty string, so appending their result adds
 * nothing.
 */
package com.brarenor.pos.virtual;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintCommand;

public class VirtualPrintCommand implements IPosPrintCommand {
    /**
     * Escape character 0x1b, which starts the reset, alignment and feed commands below.
     */
    private static final int ESC = 0x1b;/* 换码 */

    @Override
    public String init() {
        StringBuilder sb = new StringBuilder();
        // ESC '@' is a two-character reset sequence.
        sb.append((char) ESC).append('@');

        return sb.toString();
    }

    @Override
    public String fontSize(int size) {
        String command = "";
        // GS is 29. GS '!' followed by one byte sets the character size.
        char GS = 29;
        // Sizes 1 and 2 both give byte 0x00, and size 3 gives 0x01. Any other size returns an
        // empty string.
        switch (size) {
            case 1:
                command = new StringBuilder().append((char) GS).append('!').append((char) 0x00).toString();
                break;
            case 2:
                command = new StringBuilder().append((char) GS).append('!').append((char) 0x00).toString();
                break;
            case 3:
                command = new StringBuilder().append((char) GS).append('!').append((char) 0x01).toString();// 文字加倍
                break;
            default:
                break;
        }
        return command;
    }

    @Override
    public String fontGray(int scale) {
        String command = "";
        return command;
    }

    @Override
    public String left() {
        StringBuilder sb = new StringBuilder();
        // ESC 'a' takes an alignment byte: 0x00 here, 0x02 in right() and 0x01 in center().
        sb.append((char) ESC).append('a').append((char) 0x00);

        return sb.toString();
    }

    @Override
    public String right() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) ESC).append('a').append((char) 0x02);

        return sb.toString();
    }

    @Override
    public String center() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) ESC).append('a').append((char) 0x01);

        return sb.toString();
    }

    @Override
    public String lineHeight(int height) {
        String command = "";
        return command;

    }

    @Override
    public String imaginaryLine() {
        StringBuilder sb = new StringBuilder();
        // fontSize(2) adds GS '!' 0x00 before the 31-dash line and its newline.
        sb.append(fontSize(2)).append("-------------------------------")
                .append("\n");
        return sb.toString();
    }


    @Override
    public String goPage(int page) {
        StringBuilder sb = new StringBuilder();
        // The count is appended as one char, so page 3 gives ESC 'd' 0x03.
        sb.append((char) ESC).append('d').append((char) page);
        return sb.toString();
    }


    @Override
    public String scanCode(String code, int position, int width) {
        StringBuilder sb = new StringBuilder();

        // Returns an empty string whatever code, position and width are passed.
        return sb.toString();
    }

    @Override
    public String barCode(String code, int position) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }


    @Override
    public String image(Bitmap bitmap, int position) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

}
