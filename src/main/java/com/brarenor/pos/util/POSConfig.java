/*
 * Holds integer codes for PIN requests and results, plus key slot indexes. The four key indexes
 * are mutable statics, so any code can reassign them at run time.
 */
package com.brarenor.pos.util;

public class POSConfig {
    public static final int REQUEST_SWIPE_PIN = 0X10;
    public static final int REQUEST_ICCARD_PIN = 0X11;
    public static final int REQUEST_NFCCARD_PIN = 0X12;

    public static final int PIN_FINISH = 0X13;
    public static final int PIN_FINISH_NFC = 0X14;
    public static final int PIN_CANCEL = 0X15;
    public static int MAIN_KEY_INDEX = 0X04;
    public static int MAC_KEY_INDEX = 0x65;
    public static int PIN_KEY_INDEX = 0X0A;
    public static int MES_KEY_INDEX = 0X96;
}
