package com.brarenor.pos.szzt.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

public class KS8223TextStyle {
    public static final String FONT_LEFT = "*text l ";
    public static final String FONT_CENTER = "*text c ";
    public static final String FONT_RIGHT = "*text r ";
    private static final String ASC_SIZE_PREFIX = "*asc ";
    private static final String FONT_GRAY = "*gray ";
    private static final String GO_PAGE_ONE = "*go page ";
    private static final String BAR_CODE = "*barcode ";
    private static final String QR_CODE = "!qrcode ";
    private static final String SEPARATOR = "*line ";

    private static final String INIT = "*init ";
    private static final String ASC2_SIZE_PREFIX = ASC_SIZE_PREFIX + 2;
    private static final String BAR_CODEC = BAR_CODE + 'c';
    private static final String QR_CODEC = QR_CODE + 'c';

    public static String init() {
        return "";
    }

    /**
     * Sizes are the number after "*asc ": 4 here, 2 for normal and 1 for small. isFontDouble,
     * isFontNormal and isFontSmall compare against these values.
     */
    public static String setFontDouble() {
        return String.format(Locale.getDefault(), "%s%d%n", ASC_SIZE_PREFIX, 4);
    }

    public static String setFontNormal() {
        return String.format(Locale.getDefault(), "%s%d%n", ASC_SIZE_PREFIX, 2);
    }

    public static String setFontSmall() {
        return String.format(Locale.getDefault(), "%s%d%n", ASC_SIZE_PREFIX, 1);
    }

    private static boolean isFont(String cmd) {
        return !TextUtils.isEmpty(cmd) && cmd.startsWith(ASC_SIZE_PREFIX);
    }

    /**
     * All digits after the prefix are read together, so "*asc 14" gives 14 and matches no size.
     */
    public static boolean isFontDouble(String cmd) {
        return isFont(cmd) && getFontSize(cmd) == 4;
    }

    public static boolean isFontNormal(String cmd) {
        return isFont(cmd) && getFontSize(cmd) == 2;
    }

    public static boolean isFontSmall(String cmd) {
        return isFont(cmd) && getFontSize(cmd) == 1;
    }

    /**
     * Returns 0 for a command that is not a size command; otherwise "*asc 2\n" loses its prefix,
     * becomes "2\n" and reads as 2.
     */
    private static int getFontSize(String command) {
        if (!isFont(command))
            return 0;
        return getTheWholeNum(command.replace(ASC_SIZE_PREFIX, ""));
    }

    public static String goPage(int line) {
        return String.format(Locale.getDefault(), "%s%d%n", GO_PAGE_ONE, line);
    }

    public static boolean isGoPage(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(GO_PAGE_ONE);
    }

    public static int getGoPage(String command) {
        if (!isGoPage(command))
            return 0;
        return getTheWholeNum(command.replace(GO_PAGE_ONE, ""));
    }

    public static String setFontGray(int level) {
        return String.format(Locale.getDefault(), "%s%d%n", FONT_GRAY, level);
    }

    public static int getFontGrayLevel(String command) {
        if (!isFontGray(command))
            return 0;
        String l = command.replace(FONT_GRAY, "");
        return getTheWholeNum(l);
    }

    public static boolean isFontGray(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(FONT_GRAY);
    }

    public static boolean isLeft(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(FONT_LEFT);
    }

    public static boolean isCenter(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(FONT_CENTER);
    }

    public static boolean isRight(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(FONT_RIGHT);
    }

    /**
     * Tests left, then center, then right. replace removes every occurrence of the matched prefix,
     * not only the leading one, and a command with no alignment prefix is returned as it is.
     */
    public static String prefixFilter(String command) {
        return isLeft(command) ? command.replace(FONT_LEFT, "") :
                (isCenter(command) ? command.replace(FONT_CENTER, "") :
                        (isRight(command) ? command.replace(FONT_RIGHT, "") : command));
    }

    // position: 0 left, 2 right, anything else center
    public static String setBarCode(String code, int position) {
        // setQRCode uses the same mapping; the fields after the prefix are separated by tabs.
        String align = position == 0 ? "l"
                : (position == 2 ? "r" : "c");
        return String.format(Locale.getDefault(), "%s\t%s\t%s%n", BAR_CODE, align, code);
    }

    public static boolean isBarCode(@NonNull String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(BAR_CODE) &&
                command.split(" ").length == 3;
    }

    public static String[] getBarCode(String command) {
        if (!isBarCode(command))
            return null;
        // Returns the first two space-separated fields after the prefix, with the second trimmed
        // of trailing whitespace; returns null when isBarCode rejects the command.
        String[] split = command.replace(BAR_CODE, "").split(" ");
        return new String[]{split[0], split[1].trim()};
    }

    public static String setSplitLine() {
        return SEPARATOR + "\n";
    }

    public static boolean isSlitLine(String command) {
        return !TextUtils.isEmpty(command) && command.startsWith(SEPARATOR);
    }

    /**
     * @param code     内容
     * @param position 位置
     * @param width    宽度
     * @return 命令
     */
    public static String setQRCode(String code, int position, int width) {
        String align = position == 0 ? "l"
                : (position == 2 ? "r" : "c");
        return String.format(Locale.getDefault(), "%s\t%s\t%d\t%s%n", QR_CODE, align, width, code);
    }

    public static boolean isQRCode(String command) {
        // Splitting on tabs must give exactly four parts (prefix, alignment, width and content),
        // so content that holds a tab is rejected.
        return !TextUtils.isEmpty(command) && command.startsWith(QR_CODE)
                && command.split("\t").length == 4;
    }

    public static String[] getQRCode(String command) {
        if (!isQRCode(command))
            return null;
        // Once the prefix is removed a leading tab remains, so split[0] is empty: "!qrcode
        // \tc\t200\tabc\n" yields {"c", "200", "abc"}.
        String[] split = command.replace(QR_CODE, "").split("\t");
        return new String[]{split[1], split[2], split[3].trim()};
    }

    /**
     * Joins every digit in order and ignores all other characters, so "a1b2" gives 12. Empty or
     * null input gives 0. A non-empty string with no digits, or with too many digits for an int,
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getTheWholeNum(String command) {
        if (TextUtils.isEmpty(command))
            return 0;
        char[] chars = command.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (Character.isDigit(c))
                sb.append(c);
        }
        return Integer.parseInt(sb.toString());
    }
}
