/*
 * Converts a string to hex text in three ways: it encodes the string to bytes as GBK text, BCD
 * digits or ASCII, then hex-encodes every byte. Each method returns null for null input.
 */
package com.brarenor.pos.sdk.util;

import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.BcdCodec;
import com.brarenor.j8583.util.HexCodec;

import java.nio.charset.Charset;

public class ChangeToHexUtil {

	public static String gbkChangToHex(String params) {
		if (params != null) {
			String hexString = null;
			// GBK uses more than one byte for non-ASCII characters, so the output can have more
			// than two hex digits per character.
			byte[] buf = params.getBytes(Charset.forName("GBK"));
			hexString = HexCodec.hexEncode(buf, 0, buf.length);
			return hexString;
		}

		return null;

	}

	public static String bcdChangToHex(String params) {
	
		if (params != null) {
			byte[] buf = BcdCodec.string2Bytes(params);
			String hexString = HexCodec.hexEncode(buf, 0, buf.length);
			return hexString;
		}
		return null;
		
	}

	public static String asciiChangeToHex(String params) {
	
		if (params != null) {
			byte[] buf = AsciiCodec.string2Bytes(params);
			String hexString = HexCodec.hexEncode(buf, 0, buf.length);
			return hexString;
		}
		return null;

	}

}
