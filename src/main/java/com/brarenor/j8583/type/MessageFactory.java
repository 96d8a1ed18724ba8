/*
 * Decodes a received message without its length header into an IsoMessage. Static tables built
 * once at class load give each field number its fixed length or LL/LLL prefix and its encoding.
 * parseMessage reads the bitmap and walks fields 2 to 64 in order, moving one offset through the
 * data. createField then rebuilds each field as IsoField objects of the same shape that requests
 * use, with fields 60 and 61 split into subfields.
 */
package com.brarenor.j8583.type;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.exception.IsoParseException;
import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.HexCodec;

import java.util.ArrayList;
import java.util.List;

import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_ASCII;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BCD;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BINARY;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLLVAR;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLVAR;

/**
 * 解析报文(不含2字节长度头)。各域的格式定义在此表中，与请求的组包方式一致。
 */
public class MessageFactory {

    // 头部：TPDU 5 + 报文头 6 + 消息类型 2 + 位图 8
    private static final int FIELDS_OFFSET = 21;

    /**
     * Indexed by field number. A null encoding marks an undefined field, and a null format means
     * fixed length taken from LENGTHS.
     */
    private static final int[] LENGTHS = new int[65];
    private static final EncodingType[] ENCODINGS = new EncodingType[65];
    private static final FormatType[] FORMATS = new FormatType[65];
    // 60、61域按子域拆分的长度
    private static final int[] SUB_FIELDS_60 = {2, 6, 3, 1, 1};
    /**
     * Field 60 covers 13 digits and field 61 covers 16; split puts any extra digits into one more
     * subfield.
     */
    private static final int[] SUB_FIELDS_61 = {6, 6, 4};

    static {
        fixed(3, 6, ENCODING_TYPE_BCD);
        fixed(4, 12, ENCODING_TYPE_BCD);
        fixed(6, 12, ENCODING_TYPE_BCD);
        fixed(10, 8, ENCODING_TYPE_BCD);
        fixed(11, 6, ENCODING_TYPE_BCD);
        fixed(12, 6, ENCODING_TYPE_BCD);
        fixed(13, 4, ENCODING_TYPE_BCD);
        fixed(14, 4, ENCODING_TYPE_BCD);
        fixed(15, 4, ENCODING_TYPE_BCD);
        fixed(22, 3, ENCODING_TYPE_BCD);
        fixed(23, 3, ENCODING_TYPE_BCD);
        fixed(25, 2, ENCODING_TYPE_BCD);
        fixed(26, 2, ENCODING_TYPE_BCD);
        fixed(37, 12, ENCODING_TYPE_ASCII);
        fixed(38, 6, ENCODING_TYPE_ASCII);
        fixed(39, 2, ENCODING_TYPE_ASCII);
        fixed(41, 8, ENCODING_TYPE_ASCII);
        fixed(42, 15, ENCODING_TYPE_ASCII);
        fixed(49, 3, ENCODING_TYPE_ASCII);
        fixed(51, 3, ENCODING_TYPE_ASCII);
        fixed(52, 8, ENCODING_TYPE_BINARY);
        fixed(53, 16, ENCODING_TYPE_BCD);
        fixed(64, 8, ENCODING_TYPE_BINARY);
        variable(2, FORMAT_TYPE_LLVAR, ENCODING_TYPE_BCD);
        variable(32, FORMAT_TYPE_LLVAR, ENCODING_TYPE_BCD);
        variable(35, FORMAT_TYPE_LLVAR, ENCODING_TYPE_BCD);
        variable(44, FORMAT_TYPE_LLVAR, ENCODING_TYPE_ASCII);
        variable(46, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_ASCII);
        variable(47, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BINARY);
        variable(48, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BCD);
        variable(54, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_ASCII);
        variable(55, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BINARY);
        variable(57, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BINARY);
        variable(60, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BCD);
        variable(61, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BCD);
        // 62域内容多样(TLV、密钥、ASCII)，一律按二进制解析，ASCII在报文上与之相同
        variable(62, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_BINARY);
        variable(63, FORMAT_TYPE_LLLVAR, ENCODING_TYPE_ASCII);
    }

    private static void fixed(int fieldNo, int length, EncodingType encoding) {
        LENGTHS[fieldNo] = length;
        ENCODINGS[fieldNo] = encoding;
    }

    private static void variable(int fieldNo, FormatType format, EncodingType encoding) {
        FORMATS[fieldNo] = format;
        ENCODINGS[fieldNo] = encoding;
    }

    public MessageFactory() {
    }

    public IsoMessage parseMessage(byte[] data) throws IsoParseException {
        if (data == null || data.length < FIELDS_OFFSET) {
            throw new IsoParseException("报文长度不足");
        }
        // Byte 13 is the first bitmap byte (5 + 6 + 2). Its top bit would announce a secondary
        // bitmap.
        if ((data[13] & 0x80) != 0) {
            throw new IsoParseException("不支持扩展位图");
        }
        IsoMessage message = new IsoMessage(HexCodec.hexEncode(data, 0, 5), HexCodec.hexEncode(data, 5, 6),
                decodeBcd(data, 11, 4));
        int pos = FIELDS_OFFSET;
        for (int i = 2; i <= 64; i++) {
            // Uses the same bit layout as IsoMessage.setBit, so field 2 is mask 0x40 of byte 13.
            if ((data[13 + (i - 1) / 8] & (0x80 >>> ((i - 1) % 8))) == 0) {
                continue;
            }
            EncodingType encoding = ENCODINGS[i];
            if (encoding == null) {
                throw new IsoParseException("未定义的域: " + i);
            }
            int count = LENGTHS[i];
            if (FORMATS[i] != null) {
                int prefixLength = FORMATS[i] == FORMAT_TYPE_LLVAR ? 1 : 2;
                checkAvailable(data, pos, prefixLength, i);
                // One prefix byte gives two digits and two bytes give four, e.g. 01 23 becomes
                // 123. Any nibble A to F fails the digit check, and D fails once decodeBcd turns
                // it into '='.
                String prefix = decodeBcd(data, pos, prefixLength * 2);
                if (!prefix.matches("\\d+")) {
                    throw new IsoParseException("第" + i + "域长度前缀错误: " + prefix);
                }
                count = Integer.parseInt(prefix);
                pos += prefixLength;
            }
            // A BCD field takes ceil(digits / 2) bytes, e.g. 19 digits use 10 bytes, and decodeBcd
            // drops the extra pad nibble.
            int byteLength = encoding == ENCODING_TYPE_BCD ? (count + 1) / 2 : count;
            checkAvailable(data, pos, byteLength, i);
            String value;
            if (encoding == ENCODING_TYPE_BCD) {
                value = decodeBcd(data, pos, count);
            } else if (encoding == ENCODING_TYPE_BINARY) {
                value = HexCodec.hexEncode(data, pos, byteLength);
            } else {
                value = AsciiCodec.decodeToString(data, pos, byteLength);
            }
            pos += byteLength;
            message.setValue(i, createField(i, value));
        }
        // 只允许加密补齐留下的不足8字节的0
        for (int i = pos; i < data.length; i++) {
            // After the last field, up to 7 zero bytes are accepted. Any non-zero byte, or 8 or
            // more trailing bytes, fails.
            if (data[i] != 0 || data.length - pos >= 8) {
                throw new IsoParseException("报文尾部有多余数据: " + (data.length - pos) + "字节");
            }
        }
        return message;
    }

    /**
     * 主机的应答为明文，与parseMessage(byte[])相同
     */
    public IsoMessage parseMessage(byte[] data, MessageCalculator messageCalculator) throws IsoParseException {
        return parseMessage(data);
    }

    private static IsoField createField(int fieldNo, String value) {
        if (fieldNo == 60 || fieldNo == 61) {
            // Both composites get BCD subfields. Joining them through getValue gives back the
            // original digit string.
            return new IsoField(FORMATS[fieldNo], split(value, fieldNo == 60 ? SUB_FIELDS_60 : SUB_FIELDS_61));
        }
        if (FORMATS[fieldNo] == null) {
            return new IsoField(LENGTHS[fieldNo], ENCODINGS[fieldNo], value);
        }
        return new IsoField(ENCODINGS[fieldNo], FORMATS[fieldNo], value);
    }

    // 按子域长度拆分，数字不够时提前结束，多出的部分作为最后一个子域
    private static List<IsoField> split(String digits, int[] lengths) {
        List<IsoField> subFields = new ArrayList<>();
        int pos = 0;
        for (int i = 0; i < lengths.length && pos < digits.length(); i++) {
            int end = Math.min(pos + lengths[i], digits.length());
            // Each subfield's length equals the digits it received, so no padding is added. For
            // example, 16 digits for field 60 split into 2, 6, 3, 1, 1 and a sixth subfield of 3.
            subFields.add(new IsoField(end - pos, ENCODING_TYPE_BCD, digits.substring(pos, end)));
            pos = end;
        }
        if (pos < digits.length()) {
            subFields.add(new IsoField(digits.length() - pos, ENCODING_TYPE_BCD, digits.substring(pos)));
        }
        return subFields;
    }

    private static void checkAvailable(byte[] data, int pos, int length, int fieldNo) throws IsoParseException {
        if (pos + length > data.length) {
            throw new IsoParseException("报文截断: 第" + fieldNo + "域需要" + length + "字节，剩余" + (data.length - pos));
        }
    }

    // 按数字个数解码BCD，半字节D还原为磁道分隔符'='
    private static String decodeBcd(byte[] data, int offset, int digits) {
        // Reads ceil(digits / 2) bytes and keeps only the first digits characters.
        String hex = HexCodec.hexEncode(data, offset, (digits + 1) / 2);
        return hex.substring(0, digits).replace('D', '=');
    }
}
