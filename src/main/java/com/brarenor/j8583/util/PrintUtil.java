/*
 * Writes a debug dump of an ISO message to the Android log. The hex-string overload parses the
 * bytes through MessageFactory and hands the result to the message overload. That overload logs
 * the first two bytes of getMAB() as hex and every field from 2 to 64 that has a value.
 */
package com.brarenor.j8583.util;

import android.util.Log;

import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;

/**
 * 调试用：逐域打印报文，任何情况下都不抛异常
 */
public class PrintUtil {

    private static final String TAG = "PrintUtil";

    private PrintUtil() {
    }

    public static void printMessage(IsoMessage message) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] mab = message.getMAB();
            sb.append("MTI: ").append(HexCodec.hexEncode(mab, 0, 2));
            // Field 1 is never printed, and fields without a value are left out of the dump.
            for (int i = 2; i <= 64; i++) {
                IsoField field = message.getValue(i);
                if (field != null && field.getValue() != null) {
                    sb.append(String.format("\n[%02d] %s", i, field.getValue()));
                }
            }
            Log.d(TAG, sb.toString());
        } catch (Throwable t) {
            Log.w(TAG, "打印报文失败: " + t);
        }
    }

    /**
     * hexBody为不含长度头的报文
     */
    public static void printMessage(String hexBody) {
        try {
            printMessage(new MessageFactory().parseMessage(HexCodec.hexDecode(hexBody)));
        } catch (Throwable t) {
            Log.w(TAG, "无法解析的报文: " + hexBody + " (" + t + ")");
        }
    }
}
