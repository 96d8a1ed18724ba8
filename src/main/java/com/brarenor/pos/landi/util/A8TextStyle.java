/*
 * Builds and recognises printer markup lines: each command is a text prefix, and size or scale
 * commands are followed by one digit code. The set* builders write such lines, the is* predicates
 * sort a line by its prefix, and setFontFormat parses a size or scale line back into a setting on
 * a Printer.Format. The preset builders join two or four commands with the platform line
 * separator. setFontFormat reads only one digit after the prefix, so codes above 9 cannot be
 * parsed back.
 */
package com.brarenor.pos.landi.util;

import android.support.annotation.NonNull;

import com.landicorp.android.eptapi.device.Printer;

import java.util.Locale;

public class A8TextStyle {
    /**
     * The size and scale prefixes end with a space, and setFontFormat expects the digit code right
     * after that space.
     */
    public static final String HZ_SIZE_PREFIX="*hz ";
    public static final String ASC_SIZE_PREFIX="*asc ";
    public static final String HZ_SCALE_PREFIX="*hc ";
    public static final String ASC_SCALE_PREFIX="*ac ";
    public static final String FONT_LEFT="*text l ";
    public static final String FONT_CENTER="*text c ";
    public static final String FONT_RIGHT="*text r ";
    public static final String GO_PAGE_ONE ="*go page ";

    /**
     * Unlike the other prefixes, these two have no trailing space, and the QR prefix starts with
     * '!' rather than '*'; any text starting with them matches.
     */
    public static final String BAR_CODE ="*barcode";
    public static final String QR_CODE="!qrcode";



    /**
     * *hc scale
     * 1 1*1
     * 2 1*2
     * 3 1*3
     * 4 2*1
     * 5 2*2
     * 6 2*3
     * 7 3*1
     * 8 3*2
     * 9 3*3
     */
    public static String setHzScale(int scale){
        // For example, setHzScale(5) gives "*hc 5", which the table above maps to 2*2.
        return String.format(Locale.getDefault(),"%s%d",A8TextStyle.HZ_SCALE_PREFIX,scale);
    }

    /**
     * Uses the same 1 to 9 codes as the Hz scale; nothing checks the range, so setAscScale(12)
     * gives "*ac 12", and setFontFormat reads only the '1'.
     */
    public static String setAscScale(int scale){
        return String.format(Locale.getDefault(),"%s%d",A8TextStyle.ASC_SCALE_PREFIX,scale);
    }

    /**
     * size
     * 1 16*16
     * 2 24*16
     * 3 24*24
     * 4 32*24
     */
    public static String setHzSize(int size){
        return String.format(Locale.getDefault(),"%s%d",A8TextStyle.HZ_SIZE_PREFIX,size);
    }

    /**
     * size
     * 1 5*7
     * 2 7*7
     * 3 16*8
     * 4 24*8
     * 5 24*12
     * 6 32*12
     */
    public static String setAscSize(int size){
        return String.format(Locale.getDefault(),"%s%d",A8TextStyle.ASC_SIZE_PREFIX,size);
    }

    /**
     * Matches exactly the four prefixes that setFontFormat handles, so a true result means the
     * line can change a Format.
     */
    public static boolean isFontStyle(@NonNull String text){
        return text.startsWith(A8TextStyle.HZ_SIZE_PREFIX)
                ||text.startsWith(A8TextStyle.ASC_SIZE_PREFIX)
                ||text.startsWith(A8TextStyle.HZ_SCALE_PREFIX)
                ||text.startsWith(A8TextStyle.ASC_SCALE_PREFIX);
    }

    /**
     * Only the prefix is checked; the text after "*text l ", "*text c " or "*text r " is not
     * looked at.
     */
    public static boolean isLocationStyle(@NonNull String text){
        return text.startsWith(A8TextStyle.FONT_LEFT)
                ||text.startsWith(A8TextStyle.FONT_CENTER)
                ||text.startsWith(A8TextStyle.FONT_RIGHT);
    }

    public static boolean isSplitSymbol(@NonNull String text){
        return text.startsWith(A8TextStyle.GO_PAGE_ONE);
    }

    public static boolean isBarCode(@NonNull String text){
        return text.startsWith(A8TextStyle.BAR_CODE);
    }


    public static boolean isQrCode(@NonNull String text){
        return text.startsWith(A8TextStyle.QR_CODE);
    }


    /**
     * Changes the given format in place and returns the same object; text that matches none of the
     * four prefixes leaves it unchanged.
     */
    public static Printer.Format setFontFormat(Printer.Format format, String text){
        int startPosition;
        int endPosition;
        int scale;
        try{
            if(text.startsWith(A8TextStyle.HZ_SCALE_PREFIX)){
                startPosition=A8TextStyle.HZ_SCALE_PREFIX.length();
                // The end index is one past the prefix, so one character is parsed: "*hc 5" has a
                // 4-character prefix, giving substring(4, 5) = "5".
                endPosition=A8TextStyle.HZ_SCALE_PREFIX.length()+1;
                // Text ending right after the prefix throws StringIndexOutOfBoundsException and a
                // non-digit throws NumberFormatException; both are caught below, leaving this
                // setting unchanged.
                scale=Integer.parseInt(text.substring(startPosition,endPosition));
                // A digit outside 1 to 9, such as 0, makes the mapping return null, and that null
                // is passed to the Format setter.
                format.setHzScale(getHzScaleDesc(scale));
            }else if(text.startsWith(A8TextStyle.ASC_SCALE_PREFIX)){
                startPosition=A8TextStyle.ASC_SCALE_PREFIX.length();
                endPosition=A8TextStyle.ASC_SCALE_PREFIX.length()+1;
                scale=Integer.parseInt(text.substring(startPosition,endPosition));
                format.setAscScale(getAscScaleDesc(scale));
            }else if(text.startsWith(A8TextStyle.HZ_SIZE_PREFIX)){
                startPosition=A8TextStyle.HZ_SIZE_PREFIX.length();
                endPosition=A8TextStyle.HZ_SIZE_PREFIX.length()+1;
                scale=Integer.parseInt(text.substring(startPosition,endPosition));
                format.setHzSize(getHzSizeDesc(scale));
            }else if(text.startsWith(A8TextStyle.ASC_SIZE_PREFIX)){
                startPosition=A8TextStyle.ASC_SIZE_PREFIX.length();
                endPosition=A8TextStyle.ASC_SIZE_PREFIX.length()+1;
                scale=Integer.parseInt(text.substring(startPosition,endPosition));
                format.setAscSize(getAscSizeDesc(scale));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return format;
    }

    /**
     * Maps codes 1 to 6 to the dot sizes in the setAscSize table; any other code returns null.
     */
    private static Printer.Format.AscSize getAscSizeDesc(int scale){
        Printer.Format.AscSize ascSize=null;
        switch (scale){
            case 1:
                ascSize = Printer.Format.AscSize.DOT5x7;
                break;
            case 2:
                ascSize = Printer.Format.AscSize.DOT7x7;
                break;
            case 3:
                ascSize = Printer.Format.AscSize.DOT16x8;
                break;
            case 4:
                ascSize = Printer.Format.AscSize.DOT24x8;
                break;
            case 5:
                ascSize = Printer.Format.AscSize.DOT24x12;
                break;
            case 6:
                ascSize = Printer.Format.AscSize.DOT32x12;
                break;
        }
        return ascSize;
    }

    /**
     * Only codes 1 to 4 are mapped, matching the setHzSize table; any other code returns null.
     */
    private static Printer.Format.HzSize getHzSizeDesc(int scale){
        Printer.Format.HzSize hzSize=null;
        switch (scale){
            case 1:
                hzSize = Printer.Format.HzSize.DOT16x16;
                break;
            case 2:
                hzSize = Printer.Format.HzSize.DOT24x16;
                break;
            case 3:
                hzSize = Printer.Format.HzSize.DOT24x24;
                break;
            case 4:
                hzSize = Printer.Format.HzSize.DOT32x24;
                break;
        }
        return hzSize;
    }

    /**
     * Codes run row by row through the scales: 1 to 3 are 1x1 to 1x3, 4 to 6 are 2x1 to 2x3, 7 to
     * 9 are 3x1 to 3x3.
     */
    private static Printer.Format.HzScale getHzScaleDesc(int scale){
        Printer.Format.HzScale hzScale=null;
        switch (scale){
            case 1:
                hzScale = Printer.Format.HzScale.SC1x1;
                break;
            case 2:
                hzScale = Printer.Format.HzScale.SC1x2;
                break;
            case 3:
                hzScale = Printer.Format.HzScale.SC1x3;
                break;
            case 4:
                hzScale = Printer.Format.HzScale.SC2x1;
                break;
            case 5:
                hzScale = Printer.Format.HzScale.SC2x2;
                break;
            case 6:
                hzScale = Printer.Format.HzScale.SC2x3;
                break;
            case 7:
                hzScale = Printer.Format.HzScale.SC3x1;
                break;
            case 8:
                hzScale = Printer.Format.HzScale.SC3x2;
                break;
            case 9:
                hzScale = Printer.Format.HzScale.SC3x3;
                break;
        }
        return hzScale;
    }

    /**
     * Uses the same 1 to 9 code order as the Hz scale mapping, but with the AscScale constants.
     */
    private static Printer.Format.AscScale getAscScaleDesc(int scale){
        Printer.Format.AscScale hzScale=null;
        switch (scale){
            case 1:
                hzScale = Printer.Format.AscScale.SC1x1;
                break;
            case 2:
                hzScale = Printer.Format.AscScale.SC1x2;
                break;
            case 3:
                hzScale = Printer.Format.AscScale.SC1x3;
                break;
            case 4:
                hzScale = Printer.Format.AscScale.SC2x1;
                break;
            case 5:
                hzScale = Printer.Format.AscScale.SC2x2;
                break;
            case 6:
                hzScale = Printer.Format.AscScale.SC2x3;
                break;
            case 7:
                hzScale = Printer.Format.AscScale.SC3x1;
                break;
            case 8:
                hzScale = Printer.Format.AscScale.SC3x2;
                break;
            case 9:
                hzScale = Printer.Format.AscScale.SC3x3;
                break;
        }
        return hzScale;
    }




    /**
     * Gives four command lines, "*asc 4", "*hz 2", "*ac 1" and "*hc 1", so the size is set and
     * both scales are reset together.
     */
    public static String setLargeSize(){
        return String.format(Locale.getDefault(),"%s%n%s", setLargeShape(), setOnceShape());
    }

    public static String setLargeShape(){
        // By the tables above, ASCII size 4 is 24*8 and Hz size 2 is 24*16.
        return String.format(Locale.getDefault(),"%s%d%n%s%d",A8TextStyle.ASC_SIZE_PREFIX, 4, A8TextStyle.HZ_SIZE_PREFIX, 2);
    }

    public static String setOnceShape(){
        // Scale code 1 is 1*1 for both ASCII and Hz, which undoes any earlier enlargement.
        return String.format(Locale.getDefault(),"%s%d%n%s%d",A8TextStyle.ASC_SCALE_PREFIX, 1, A8TextStyle.HZ_SCALE_PREFIX, 1);
    }

    public static String setNormalSize(){
        // ASCII size 5 is 24*12 and Hz size 3 is 24*24; the scales are not reset here.
        return String.format(Locale.getDefault(),"%s%d%n%s%d",A8TextStyle.ASC_SIZE_PREFIX, 5, A8TextStyle.HZ_SIZE_PREFIX, 3);
    }

    public static String setSmallSize(){
        // ASCII size 3 is 16*8 and Hz size 1 is 16*16; as with the normal size, the scales are
        // left unchanged.
        return String.format(Locale.getDefault(),"%s%d%n%s%d",A8TextStyle.ASC_SIZE_PREFIX, 3, A8TextStyle.HZ_SIZE_PREFIX, 1);
    }

    public static String setSplitLine(){
        // A centred row of 32 dashes that ends in "\n", not the platform separator the presets
        // use.
        return A8TextStyle.FONT_CENTER+"--------------------------------\n";
    }

}
