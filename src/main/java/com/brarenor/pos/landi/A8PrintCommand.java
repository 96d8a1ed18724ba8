/*
 * Produces command text for the A8 terminal, where alignment, codes, dividers and page feeds are
 * textual directives and features with no directive yield an empty string.
 */
package com.brarenor.pos.landi;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintCommand;
import com.brarenor.pos.landi.util.A8TextStyle;

import java.util.Locale;

public class A8PrintCommand implements IPosPrintCommand{
    @Override
    public String init() {
        return "";
    }

    @Override
    public String fontSize(int size) {
        String command = "";
        // Sizes 2 and 3 give the same settings; any other size returns an empty string and adds
        // nothing.
        switch (size) {
            case 1:
                // Each setting ends in a newline so that it stands as its own directive line.
                command = A8TextStyle.setHzSize(1) + "\n" +
                        A8TextStyle.setAscSize(3) + "\n";
                break;
            case 2:
                command = A8TextStyle.setHzSize(3) + "\n" +
                        A8TextStyle.setAscSize(5) + "\n";
                break;
            case 3:
                command = A8TextStyle.setHzSize(3) + "\n" +
                        A8TextStyle.setAscSize(5) + "\n";
                break;
            default:break;
        }
        return command;
    }

    @Override
    public String fontGray(int scale) {
        return "";
    }

    @Override
    public String left() {
        // The alignment prefixes end in a space and no newline, so the text to print follows on
        // the same line.
        return "*text l ";
    }

    @Override
    public String right() {
        return "*text r ";
    }

    @Override
    public String center() {
        return "*text c ";
    }

    @Override
    public String lineHeight(int height) {
        return "";
    }

    @Override
    public String imaginaryLine() {
        // A centred run of dashes, ended by a newline, used as a divider.
        return "*text c --------------------------------\n";
    }

    @Override
    public String goPage(int page) {
        return "*go page " + page + "\n";
    }

    @Override
    public String scanCode(String content, int position, int width) {
        String align;
        // Position 0 maps to l, 2 to r, and every other value, including 1 or negatives, to c.
        if (position == 0) {
            align = "l";
        } else if (position == 2) {
            align = "r";
        } else {
            align = "c";
        }
        // For example scanCode("abc", 1, 200) gives "!qrcode c 200 abc" followed by the line
        // separator from %n.
        return String.format(Locale.getDefault(), "%s %s %d %s%n", "!qrcode", align, width, content);
    }

    @Override
    public String barCode(String content, int position) {
        String align;
        if (position == 0) {
            align = "l";
        } else if (position == 2) {
            align = "r";
        } else {
            align = "c";
        }
        // For example barCode("123", 0) gives "*barcode l 123" followed by the line separator;
        // unlike scanCode there is no width field.
        return String.format(Locale.getDefault(), "%s %s %s%n", "*barcode", align, content);
    }

    @Override
    public String image(Bitmap bitmap, int position) {
        return "";
    }

    @Override
    public boolean getNlBuild() {
        return true;
    }
}
