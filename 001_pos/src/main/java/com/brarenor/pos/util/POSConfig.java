/*
 * Holds shared integer constants only: one group named for PIN requests and their results, and one
 * group named as key indexes.
 */
package com.brarenor.pos.util;

public class POSConfig {
	/**
	 * The six PIN codes run consecutively from 0x10 to 0x15, so each value is distinct.
	 */
	public static final int REQUEST_SWIPE_PIN = 0x10;
	public static final int REQUEST_ICCARD_PIN = 0x11;
	public static final int REQUEST_NFCCARD_PIN = 0x12;
	public static final int PIN_FINISH=0x13;
	public static final int PIN_FINISH_NFC=0x14;
	public static final int PIN_CANCEL=0x15;

	public static final int MAIN_KEY_INDEX = 0x04;
	public static final int MAC_KEY_INDEX = 0x65;
	public static final int PIN_KEY_INDEX = 0x0A;
	public static final int MES_KEY_INDEX = 0x96;
}
