/*
 * Builds ESC/POS control sequences as Strings, each an ESC or GS byte followed by a command letter
 * and a parameter character, to be joined with receipt text.
 */
package com.brarenor.pos.virtual.util;

/**
 * ESC/POS打印指令
 */
public class EscPosCommand {
    private static final char ESC = 0x1B;
    private static final char GS = 0x1D;

    public String reset() {
        return "" + ESC + '@';
    }

    public String addEnter() {
        return "\n";
    }

    /**
     * @param align 0 左对齐，1 居中，2 右对齐
     */
    public String textAlign(int align) {
        return "" + ESC + 'a' + (char) align;
    }

    public String setFontSize(int size) {
        return "" + GS + '!' + (char) size;
    }

    public String setNormalFont() {
        return setFontSize(0x00);
    }

    public String setDoubleFont() {
        // For GS !, 0x11 doubles both width and height, because the high nibble scales width and
        // the low nibble scales height.
        return setFontSize(0x11);
    }

    public String addFontBond() {
        return "" + ESC + 'E' + (char) 1;
    }

    public String goPage(int lines) {
        return "" + ESC + 'd' + (char) lines;
    }
}
