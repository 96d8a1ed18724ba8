/*
 * Maps generic print formatting requests to KS8223 command strings, either taken from
 * KS8223TextStyle or built as literal "*text" and "*barcode" strings. Requests with no command
 * here (gray, line height and images) return an empty string, so joining them into a print buffer
 * adds nothing.
 */
package com.brarenor.pos.szzt;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintCommand;
import com.brarenor.pos.szzt.util.KS8223TextStyle;

public class KS8223PrintCommand implements IPosPrintCommand {
    @Override
    public String init() {
        return KS8223TextStyle.init();
    }

    @Override
    public String fontSize(int size) {
        // Starts empty, so an unlisted size such as 4 adds no command.
        String command = "";
        // 1 small, 2 normal, 3 double
        switch (size){
            case 1:
                command = KS8223TextStyle.setFontSmall();
                break;
            case 2:
                command = KS8223TextStyle.setFontNormal();
                break;
            case 3:
                command = KS8223TextStyle.setFontDouble();
                break;
            default:
                break;
        }
        return command;
    }

    @Override
    public String fontGray(int gray) {
        return "";
    }

    @Override
    public String left() {
        // Each alignment prefix ends in a space before whatever text the caller appends.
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
    public String lineHeight(int size) {
        return "";
    }

    @Override
    public String imaginaryLine() {
        return KS8223TextStyle.setSplitLine();
    }

    @Override
    public String goPage(int value) {
        return KS8223TextStyle.goPage(value);
    }

    @Override
    public String scanCode(String text, int position, int size) {
        return KS8223TextStyle.setQRCode(text, position, size);
    }

    @Override
    public String barCode(String text, int position) {
        String command = "";
        // 0 left, 2 right, anything else centered
        switch (position){
            case 0:
                // The text is embedded as given and a newline is added: position 0 with "123"
                // gives "*barcode l 123\n".
                command = "*barcode l " + text + "\n";
                break;
            case 2:
                command = "*barcode r " + text + "\n";
                break;
            default:
                // Any position other than 0 or 2, such as 1 or -1, falls through to centered.
                command = "*barcode c " + text + "\n";
        }
        return command;
    }

    @Override
    public String image(Bitmap bitmap, int position) {
        return "";
    }

    @Override
    public boolean getNlBuild() {
        // This always returns true for this printer.
        return true;
    }
}
