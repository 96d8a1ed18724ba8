package com.brarenor.pos.util;

public class TrackUtil {

    /**
     * track2 decode on indexOf ("="), the 13 to 19 digits before it are the PAN.
     */
    public static String getTrackToCardNum(String track) {
        // '=' is tried first, then 'D'. The PAN is everything before the separator, returned only
        // when it is 13 to 19 characters long, else null.
        if (track == null) {
            return null;
        }

        int len = track.indexOf('=');
        if (len < 0) {
            len = track.indexOf('D');
            if (len < 0) {
                return null;
            }
        }

        if (len >= 13 && len <= 19) {
            return track.substring(0, len);
        } else {
            return null;
        }
    }

    /**
     * track2 decode on indexOf ("="),It takes four bits backwards:year + month;
     */
    public static String getTrackToValidDate(String track) {
        if (track == null) {
            return null;
        }
        int index = track.indexOf('=');
        if (index < 0) {
            index = track.indexOf('D');
            if (index < 0) {
                return null;
            }
        }

        // Needs four characters after the separator. With the separator at index 16, this returns
        // characters 17 to 20.
        if (index + 5 > track.length()) {
            return null;
        }

        String date = track.substring(index + 1, index + 5);
        return date;
    }

    /**
     * track2 split on "=", the three digits after year + month are the service code.
     */
    public static String getTrackToServiceCode(String track2) {

        // Needs a non-null track with '=' or 'D' and at least 7 characters after it, otherwise
        // split or substring throws. Returns characters 4 to 6 after the separator.
        String[] spStr = track2.split("[=D]");
        String date = spStr[1].substring(4, 4 + 3);
        return date;

    }

    /**
     * track2 split on "=", takes three digits starting at offset 7.
     */
    public static String getTrackToCVV(String track2) {

        // Same precondition, but needs at least 10 characters after the separator. Returns
        // characters 7 to 9 after it.
        String[] spStr = track2.split("[=D]");
        String date = spStr[1].substring(7, 7 + 3);
        return date;

    }

    /**
     * track2 decode on indexOf ("="), the 13 to 19 digits before it are the
     * PAN.
     *
     * @return PAN
     */
    public static String getPan(String track) {

        if (track == null) {
            return null;
        }
        int len = track.indexOf('=');
        if (len < 0) {
            len = track.indexOf('D');
            if (len < 0) {
                return null;
            }
        }
        if (len >= 13 && len <= 19) {
            return track.substring(0, len);
        } else {
            return null;
        }

    }

    // test the card is IC card or not
    public static boolean isIcCard(String track) {
        // track2 decode on indexOf ("="),It takes four bits backwards:year +
        // month + 3 bits ServiceCode
        // if first bit of three bit ServiceCode is "2" or "6",that confirm it
        // is an IC card.

        if (track == null) {
            return false;
        }

        int index = track.indexOf('=');
        if (index < 0) {
            index = track.indexOf('D');
            if (index < 0) {
                return false;
            }
        }

        // The first service-code character sits five places past the separator, so it must exist.
        if (index + 6 > track.length()) {
            return false;
        }

        if ("2".equals(track.substring(index + 5, index + 6))
                || "6".equals(track.substring(index + 5, index + 6))) {
            return true;
        }

        return false;

    }

    /**
     * track2 decode on indexOf ("="),It takes four bits backwards:year + month;
     */
    public static String getExpDate(String track) {
        if (track == null) {
            return null;
        }
        int index = track.indexOf('=');
        if (index < 0) {
            index = track.indexOf('D');
            if (index < 0) {
                return null;
            }
        }

        if (index + 5 > track.length()) {
            return null;
        }

        String date = track.substring(index + 1, index + 5);

        return date;
    }

    // test the card is IC card or not
    public static boolean isICCard(String track2) {
        // track2 decode on indexOf ("="),It takes four bits backwards:year +
        // month + 3 bits ServiceCode
        // if first bit of three bit ServiceCode is "2" or "6",that confirm it
        // is an IC card.

        try {
            // Any exception, such as a null track or a short one, yields false.
            int start = track2.indexOf("=") + 5;
            String serviceCode = track2.substring(start, start + 3);
            if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * byte data to String
     */
    public static String decodeToString(byte[] buf, int pos, int length) {
        StringBuilder sb = new StringBuilder();
        // Reads buf[pos] to buf[pos + length - 1], and the caller must keep that in bounds. Each
        // byte becomes one char.
        for (int i = pos; i < length + pos; i++) {
            sb.append(Character.toString((char) buf[i]));
        }
        return sb.toString();
    }

    public static String trackFormat(byte[] data) {
        if (data == null) {
            return "no track info";
        }
        return new String(trackTrim(data));
    }

    private static byte[] trackTrim(byte[] data) {
        if (data == null) {
            return null;
        }
        int end = 0;
        // Drops trailing 0x00 padding. The first byte is always kept, so an all-zero array gives
        // one byte.
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0x00) {
                end = i;
                break;
            }
        }
        byte[] d = new byte[end + 1];
        System.arraycopy(data, 0, d, 0, end + 1);
        return d;
    }

    public static String ByteArrayToString(byte[] arryByte, int nDataLength) {
        String strOut = new String();
        for (int i = 0; i < nDataLength; i++) {
            // Each byte becomes two uppercase hex digits and a space, e.g. {0x0A, 0xFF} gives "0A
            // FF ".
            String strTmp = String.format("%02X ", arryByte[i]);
            strOut = strOut + strTmp;
        }
        return strOut;
    }

    public static String getStringFormat(byte[] bytes, int length) {
        String str = "";
        for (int i = 0; i < length; i++) {
            str = str + String.format("%02X", bytes[i]);
        }
        return str;
    }

}
