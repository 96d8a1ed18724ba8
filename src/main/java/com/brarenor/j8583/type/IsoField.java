/*
 * Holds one ISO 8583 field as a string and turns it into its on-wire bytes. getValue applies
 * fixed-length padding or joins the subfields, encode turns that string into bytes by encoding,
 * and pack adds the BCD length prefix for variable fields. The TLV and fixed-tag readers decode
 * the same bytes again through dataBytes. Values can be changed after construction, so the bytes
 * always follow the latest setValue or setTlvTags.
 */
package com.brarenor.j8583.type;

import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.BcdCodec;
import com.brarenor.j8583.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报文的一个域：定长(length)或变长(LLVAR/LLLVAR)，值为字符串；BINARY的值为16进制串。
 * 复合域(60、61、63等)由定长子域拼接而成，编码取子域的编码。
 */
public class IsoField {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Fixed size in digits for BCD, characters for ASCII and bytes for BINARY. A BINARY field
     * therefore pads to 2 * length hex characters.
     */
    private int length;
    private final EncodingType encoding;
    // null表示定长
    private final FormatType format;
    private String value;
    /**
     * Non-null only for composite fields; getValue then ignores value.
     */
    private final List<IsoField> subFields;

    public IsoField(int length, EncodingType encoding, String value) {
        this.length = length;
        this.encoding = encoding;
        this.format = null;
        this.value = value;
        this.subFields = null;
    }

    /**
     * Variable fields leave length at 0, because pack measures the value itself.
     */
    public IsoField(EncodingType encoding, FormatType format, String value) {
        this.encoding = encoding;
        this.format = format;
        this.value = value;
        this.subFields = null;
    }

    public IsoField(EncodingType encoding, FormatType format) {
        this(encoding, format, null);
    }

    public IsoField(FormatType format, List<IsoField> subFields) {
        this.format = format;
        this.subFields = subFields;
        // A composite field packs with its first subfield's encoding. An empty list falls back to
        // ASCII.
        this.encoding = subFields.isEmpty() ? EncodingType.ENCODING_TYPE_ASCII : subFields.get(0).encoding;
    }

    /**
     * 定长域返回补齐到定长后的值(与报文上一致)，BINARY为大写16进制，复合域为各子域值的拼接；未设值返回null
     */
    public String getValue() {
        if (subFields != null) {
            StringBuilder sb = new StringBuilder();
            for (IsoField sub : subFields) {
                // A subfield with no value still contributes its full padding, e.g. a 6-digit BCD
                // subfield holding "12" adds "000012". A composite field therefore never returns
                // null.
                sb.append(sub.fixedValue(sub.value == null ? "" : sub.value));
            }
            return sb.toString();
        }
        if (value == null) {
            return null;
        }
        if (format == null) {
            return fixedValue(value);
        }
        return encoding == EncodingType.ENCODING_TYPE_BINARY ? value.toUpperCase() : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 变长域的字节长度；打包时以值的实际长度为准
     */
    public void setLength(int length) {
        this.length = length;
    }

    public List<IsoField> getSubFields() {
        return subFields;
    }

    /**
     * 按BER-TLV编码写入本域的值(16进制)，空值的标签不写
     */
    public void setTlvTags(Map<String, String> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tags are written in the map's iteration order.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            byte[] tag = HexCodec.hexDecode(entry.getKey());
            byte[] data = HexCodec.hexDecode(entry.getValue());
            out.write(tag, 0, tag.length);
            // BER length: below 128 it is one byte; up to 255 it is 81 plus one byte, e.g. 200
            // gives 81 C8; larger gives 82 plus two big-endian bytes.
            if (data.length < 0x80) {
                out.write(data.length);
            } else if (data.length <= 0xFF) {
                out.write(0x81);
                out.write(data.length);
            } else {
                out.write(0x82);
                out.write(data.length >> 8);
                out.write(data.length & 0xFF);
            }
            out.write(data, 0, data.length);
        }
        byte[] bytes = out.toByteArray();
        value = HexCodec.hexEncode(bytes, 0, bytes.length);
    }

    /**
     * 把整个值按TLV解析为 标签->值 (均为大写16进制)；未设值返回null
     */
    public HashMap<String, String> getTlvTags() {
        byte[] data = dataBytes();
        if (data == null) {
            return null;
        }
        HashMap<String, String> tags = new HashMap<>();
        // parseTlv starts at byte 0 and throws IllegalArgumentException on malformed data. A
        // repeated tag keeps only its last value.
        for (String[] tlv : parseTlv(data, 0)) {
            tags.put(tlv[0], tlv[1]);
        }
        return tags;
    }

    /**
     * 跳过首字节标志位后按TLV解析，同一标签的多个值按顺序收集
     */
    public Map<String, List<String>> getTlvTagsList() {
        Map<String, List<String>> tags = new HashMap<>();
        byte[] data = dataBytes();
        if (data == null || data.length == 0) {
            return tags;
        }
        // Offset 1 skips the indicator byte that getIndicator returns.
        for (String[] tlv : parseTlv(data, 1)) {
            List<String> list = tags.get(tlv[0]);
            if (list == null) {
                list = new ArrayList<>();
                tags.put(tlv[0], list);
            }
            list.add(tlv[1]);
        }
        return tags;
    }

    /**
     * 值的首字节(16进制)，如"31"
     */
    public String getIndicator() {
        byte[] data = dataBytes();
        if (data == null || data.length == 0) {
            return null;
        }
        return HexCodec.hexEncode(data, 0, 1);
    }

    /**
     * 本域在报文上的16进制，含长度前缀
     */
    public String getHex() {
        byte[] packed = pack();
        return packed == null ? null : HexCodec.hexEncode(packed, 0, packed.length);
    }

    /**
     * 57域一类的定长标签：[4字节用途标识] + 2字节标签 + 3位长度 + 值；无法解析时返回null
     */
    public Map<String, String> getFixedTags() {
        byte[] data = dataBytes();
        if (data == null) {
            return null;
        }
        int pos = 0;
        // The 4-byte leading marker is skipped only when no tag starts at byte 0 but one starts at
        // byte 4.
        if (!isFixedTag(data, 0) && isFixedTag(data, 4)) {
            pos = 4;
        }
        Map<String, String> tags = new HashMap<>();
        while (isFixedTag(data, pos)) {
            // The three length digits are ASCII. For example, bytes "AB003xyz" give tag "AB" with
            // GBK value "xyz", and pos moves forward 8.
            int len = Integer.parseInt(AsciiCodec.decodeToString(data, pos + 2, 3));
            // An entry that runs past the data ends parsing. Tags read before it are kept.
            if (pos + 5 + len > data.length) {
                break;
            }
            tags.put(AsciiCodec.decodeToString(data, pos, 2), new String(data, pos + 5, len, GBK));
            pos += 5 + len;
        }
        return tags.isEmpty() ? null : tags;
    }

    /**
     * 打包为报文上的字节(长度前缀 + 数据)；未设值返回null
     */
    byte[] pack() {
        String v = getValue();
        if (v == null) {
            return null;
        }
        byte[] data = encode(v);
        if (format == null) {
            return data;
        }
        // The prefix counts digits for BCD and bytes for ASCII and BINARY. A 300-byte LLLVAR field
        // gives "0300", packed as BCD 03 00.
        int count = encoding == EncodingType.ENCODING_TYPE_BCD ? v.length() : data.length;
        int max = format == FormatType.FORMAT_TYPE_LLVAR ? 99 : 999;
        if (count > max) {
            throw new IllegalArgumentException("变长域超长: " + count);
        }
        String prefix = format == FormatType.FORMAT_TYPE_LLVAR
                ? String.format("%02d", count) : String.format("%04d", count);
        byte[] lenBytes = BcdCodec.string2Bytes(prefix);
        byte[] out = new byte[lenBytes.length + data.length];
        System.arraycopy(lenBytes, 0, out, 0, lenBytes.length);
        System.arraycopy(data, 0, out, lenBytes.length, data.length);
        return out;
    }

    private byte[] dataBytes() {
        String v = getValue();
        return v == null ? null : encode(v);
    }

    private byte[] encode(String v) {
        switch (encoding) {
            case ENCODING_TYPE_BCD:
                return BcdCodec.string2Bytes(v);
            case ENCODING_TYPE_BINARY:
                return HexCodec.hexDecode(v);
            default:
                return AsciiCodec.string2Bytes(v);
        }
    }

    // 定长：BCD左补0，ASCII右补空格，BINARY右补00，超长截断
    private String fixedValue(String v) {
        switch (encoding) {
            case ENCODING_TYPE_BCD:
                return pad(v, length, '0', true);
            case ENCODING_TYPE_BINARY:
                // Binary values are compared in hex characters, e.g. length 8 pads or truncates to
                // 16.
                return pad(v.toUpperCase(), length * 2, '0', false);
            default:
                return pad(v, length, ' ', false);
        }
    }

    /**
     * Truncation keeps the leftmost characters even when padding on the left, e.g. pad("1234567",
     * 6, '0', true) gives "123456".
     */
    private static String pad(String v, int size, char c, boolean left) {
        if (v.length() >= size) {
            return v.substring(0, size);
        }
        StringBuilder sb = new StringBuilder(v);
        for (int i = v.length(); i < size; i++) {
            if (left) {
                sb.insert(0, c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only the three length bytes must be ASCII digits; the two tag bytes are not checked.
     */
    private static boolean isFixedTag(byte[] data, int pos) {
        if (pos + 5 > data.length) {
            return false;
        }
        for (int i = pos + 2; i < pos + 5; i++) {
            if (data[i] < '0' || data[i] > '9') {
                return false;
            }
        }
        return true;
    }

    // BER-TLV：多字节标签(首字节低5位全1，后续字节最高位为1表示未完)，长度支持81/82
    private static List<String[]> parseTlv(byte[] data, int pos) {
        List<String[]> list = new ArrayList<>();
        while (pos < data.length) {
            int tagStart = pos;
            // For a tag such as 9F 26, the low five bits of 9F are all set, so the scan goes on.
            // 26 has its high bit clear and ends the tag, and the final pos++ steps past it.
            if ((data[pos++] & 0x1F) == 0x1F) {
                while (pos < data.length && (data[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            // A length byte must follow the tag.
            if (pos >= data.length) {
                throw new IllegalArgumentException("TLV不完整");
            }
            String tag = HexCodec.hexEncode(data, tagStart, pos - tagStart);
            int len = data[pos++] & 0xFF;
            // When 81 or 82 lacks the bytes after it, control falls through to the
            // unsupported-length error below.
            if (len == 0x81 && pos < data.length) {
                len = data[pos++] & 0xFF;
            } else if (len == 0x82 && pos + 1 < data.length) {
                len = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
                pos += 2;
            } else if (len >= 0x80) {
                throw new IllegalArgumentException("TLV长度格式不支持: " + tag);
            }
            if (pos + len > data.length) {
                throw new IllegalArgumentException("TLV不完整: " + tag);
            }
            list.add(new String[]{tag, HexCodec.hexEncode(data, pos, len)});
            pos += len;
        }
        return list;
    }
}
