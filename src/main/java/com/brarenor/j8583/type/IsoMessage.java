package com.brarenor.j8583.type;

import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.util.BcdCodec;
import com.brarenor.j8583.util.HexCodec;

import java.io.ByteArrayOutputStream;

/**
 * 一个8583报文：TPDU(5字节) + 报文头(6字节) + 消息类型(2字节BCD) + 主位图(8字节) + 2~64域。
 * TPDU和报文头为16进制串，打包时才校验。
 */
public class IsoMessage {

    /**
     * Encodes a whole ISO 8583 request. head writes TPDU and header, and body writes the BCD
     * message type, a primary bitmap built from the fields present, and the packed fields 2 to 64.
     * getMAB, getBytes and both getBytesWithLenHeader methods combine these parts differently.
     * Validation of TPDU, header and message type happens only when bytes are produced, so setters
     * accept any value.
     */
    private static final int TPDU_LENGTH = 5;
    private static final int HEADER_LENGTH = 6;

    private final String tpdu;
    private final String isoHeader;
    private String msgType;
    /**
     * Indexed by field number; slots 0 and 1 stay empty because checkFieldNo allows only 2 to 64.
     */
    private final IsoField[] fields = new IsoField[65];

    public IsoMessage(String tpdu, String isoHeader, String msgType) {
        this.tpdu = tpdu;
        this.isoHeader = isoHeader;
        this.msgType = msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * field为null时删除该域
     */
    public void setValue(int fieldNo, IsoField field) {
        checkFieldNo(fieldNo);
        fields[fieldNo] = field;
    }

    public IsoField getValue(int fieldNo) {
        checkFieldNo(fieldNo);
        return fields[fieldNo];
    }

    /**
     * MAC输入块：消息类型到63域，不含TPDU、报文头和64域；位图中64域置位，与上送的报文一致
     */
    public byte[] getMAB() {
        return body(false);
    }

    /**
     * 不含长度头的整个报文
     */
    public byte[] getBytes() {
        ByteArrayOutputStream out = head();
        byte[] body = body(true);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    public byte[] getBytesWithLenHeader() {
        return withLenHeader(getBytes());
    }

    /**
     * 整个报文加密：TPDU和报文头之后的部分补0到8的倍数，替换为calcMessage的结果
     */
    public byte[] getBytesWithLenHeader(MessageCalculator messageCalculator) {
        byte[] body = body(true);
        // Rounds up to a multiple of 8, e.g. 50 bytes become 56 with six zero bytes, and 56 stays
        // 56. TPDU and header are not encrypted.
        byte[] padded = new byte[(body.length + 7) / 8 * 8];
        System.arraycopy(body, 0, padded, 0, body.length);
        byte[] encrypted = messageCalculator.calcMessage(padded);
        ByteArrayOutputStream out = head();
        out.write(encrypted, 0, encrypted.length);
        return withLenHeader(out.toByteArray());
    }

    private ByteArrayOutputStream head() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tpduBytes = hexOfLength(tpdu, TPDU_LENGTH, "TPDU");
        byte[] headerBytes = hexOfLength(isoHeader, HEADER_LENGTH, "报文头");
        out.write(tpduBytes, 0, tpduBytes.length);
        out.write(headerBytes, 0, headerBytes.length);
        return out;
    }

    // 消息类型 + 位图 + 各域；withMac为false时不打64域但位图仍置位
    private byte[] body(boolean withMac) {
        if (msgType == null || !msgType.matches("\\d{4}")) {
            throw new IllegalStateException("消息类型应为4位数字: " + msgType);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] bitmap = new byte[8];
        for (int i = 2; i <= 64; i++) {
            // A field whose value is unset packs to null. It is left out and its bitmap bit stays
            // clear.
            byte[] packed = fields[i] == null || (i == 64 && !withMac) ? null : fields[i].pack();
            if (packed != null) {
                setBit(bitmap, i);
                data.write(packed, 0, packed.length);
            }
        }
        if (!withMac) {
            // The MAB always sets bit 64. The field 64 MAC must therefore be set before getBytes,
            // so that the sent bitmap matches the one the MAC covered.
            setBit(bitmap, 64);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] mti = BcdCodec.string2Bytes(msgType);
        out.write(mti, 0, mti.length);
        out.write(bitmap, 0, bitmap.length);
        byte[] fieldBytes = data.toByteArray();
        out.write(fieldBytes, 0, fieldBytes.length);
        return out.toByteArray();
    }

    private static void setBit(byte[] bitmap, int fieldNo) {
        // Field 2 sets mask 0x40 in byte 0, and field 64 sets 0x01 in byte 7. Bit 1, the extended
        // bitmap flag, is never set.
        bitmap[(fieldNo - 1) / 8] |= (byte) (0x80 >>> ((fieldNo - 1) % 8));
    }

    private static byte[] withLenHeader(byte[] data) {
        if (data.length > 0xFFFF) {
            throw new IllegalStateException("报文超长: " + data.length);
        }
        byte[] out = new byte[data.length + 2];
        // Big-endian length that does not count these two bytes, e.g. 300 gives 01 2C.
        out[0] = (byte) (data.length >> 8);
        out[1] = (byte) data.length;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    private static byte[] hexOfLength(String hex, int length, String name) {
        // The header length is given in bytes, so 5 bytes need exactly 10 hex characters.
        if (hex == null || hex.length() != length * 2) {
            throw new IllegalStateException(name + "应为" + length + "字节的16进制串: " + hex);
        }
        return HexCodec.hexDecode(hex);
    }

    private static void checkFieldNo(int fieldNo) {
        if (fieldNo < 2 || fieldNo > 64) {
            throw new IllegalArgumentException("域号应在2~64之间: " + fieldNo);
        }
    }
}
