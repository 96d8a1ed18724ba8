package com.brarenor.pos.virtual;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosPrintCommand;

public class VirtualPrintCommand implements IPosPrintCommand {
    private static final int ESC = 0x1B;

    @Override
    public String init() {
        StringBuilder sb = new StringBuilder();
        sb.append((char) (ESC)).append('@');
        return sb.toString();
    }

    @Override
    public String fontSize(int size) {
        StringBuilder sb = new StringBuilder();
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
        sb.append((char) (ESC)).append('d').append((char) (page));
        return sb.toString();
    }

    @Override
    public String scanCode(String code, int position, int width) {
        return "";
    }

    @Override
    public String barCode(String code, int position) {
        return "";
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
