/*
 * Tests ISO 8583 packing and parsing against a hand-written hex frame. A sale request is built
 * field by field, packed with and without the length prefix, compared byte for byte, parsed back
 * by MessageFactory and repacked to identical bytes. Other tests cover a TLV value over 255 bytes,
 * an indicator followed by a repeated tag, IsoParseException on truncated frames, and a body
 * encrypted by a supplied MessageCalculator.
 */
package com.brarenor.j8583;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.exception.IsoParseException;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;
import com.brarenor.j8583.util.HexCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_ASCII;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BCD;
import static com.brarenor.j8583.type.EncodingType.ENCODING_TYPE_BINARY;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLLVAR;
import static com.brarenor.j8583.type.FormatType.FORMAT_TYPE_LLVAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class IsoMessageTest {

    /**
     * The TPDU and header, 5 + 6 = 11 bytes, come before the MTI and are outside the MAB.
     */
    private static final String TPDU_AND_HEADER = "6000030000" + "602200000000";
    // 消息类型到63域(MAB)，位图含2,3,4,11,22,35,41,42,49,52,55,60,63,64
    private static final String MAB = "0200" + "7020040020C09213"
            + "19" + "62220212345678901230"          // 2  LLVAR BCD 19位，末尾补0
            + "000000"                              // 3
            + "000000001234"                        // 4
            + "000123"                              // 11
            + "0210"                                // 22 n3 左对齐
            + "21" + "6222021234567890D25120"      // 35 '='编为D
            + "3132333435363738"                    // 41
            + "313233343536373839303132333435"      // 42
            + "313536"                              // 49
            + "0102030405060708"                    // 52 b8
            + "0011" + "9F2608AABBCCDDEEFF0011"     // 55 LLLVAR 按字节计长
            + "0013" + "22000001000000"             // 60 复合域 13位
            + "0003" + "435550";                    // 63 复合域 ASCII
    /**
     * Field 64 is a fixed value rather than a computed one, so the whole frame can be written out
     * by hand.
     */
    private static final String MAC = "1122334455667788";

    private static IsoMessage saleRequest() {
        IsoMessage m = new IsoMessage("6000030000", "602200000000", "0200");
        // With 19 digits the length byte is 19 and the digits are padded with a 0 to 20 nibbles,
        // which is 10 bytes.
        m.setValue(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, "6222021234567890123"));
        m.setValue(3, new IsoField(6, ENCODING_TYPE_BCD, "000000"));
        m.setValue(4, new IsoField(12, ENCODING_TYPE_BCD, "000000001234"));
        m.setValue(11, new IsoField(6, ENCODING_TYPE_BCD, "000123"));
        // Field 14 has a null value. It is left out of the bitmap and is expected to be absent
        // after parsing.
        m.setValue(14, new IsoField(4, ENCODING_TYPE_BCD, null));
        // An odd BCD length is padded on the right, so the digits 0,2,1 plus a pad 0 pack as the
        // bytes 02 10.
        m.setValue(22, new IsoField(3, ENCODING_TYPE_BCD, "021"));
        // The value is 21 characters with '=' packed as the nibble D. It becomes 22 nibbles, or 11
        // bytes, after padding.
        m.setValue(35, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, "6222021234567890=2512"));
        m.setValue(41, new IsoField(8, ENCODING_TYPE_ASCII, "12345678"));
        m.setValue(42, new IsoField(15, ENCODING_TYPE_ASCII, "123456789012345"));
        m.setValue(49, new IsoField(3, ENCODING_TYPE_ASCII, "156"));
        m.setValue(52, new IsoField(8, ENCODING_TYPE_BINARY, "0102030405060708"));
        // Binary LLLVAR counts bytes: 22 hex characters are 11 bytes, so the prefix is 0011.
        IsoField f55 = new IsoField(ENCODING_TYPE_BINARY, FORMAT_TYPE_LLLVAR);
        f55.setValue("9F2608AABBCCDDEEFF0011");
        m.setValue(55, f55);
        List<IsoField> f60 = new ArrayList<>();
        f60.add(new IsoField(2, ENCODING_TYPE_BCD, "22"));
        f60.add(new IsoField(6, ENCODING_TYPE_BCD, "000001"));
        f60.add(new IsoField(3, ENCODING_TYPE_BCD, "000"));
        f60.add(new IsoField(1, ENCODING_TYPE_BCD, "0"));
        f60.add(new IsoField(1, ENCODING_TYPE_BCD, "0"));
        // The subfield digits total 2 + 6 + 3 + 1 + 1 = 13, so the prefix is 0013 and the packed
        // value is 7 BCD bytes including one pad nibble.
        m.setValue(60, new IsoField(FORMAT_TYPE_LLLVAR, f60));
        // The ASCII composite field counts characters, so "CUP" gets the prefix 0003.
        m.setValue(63, new IsoField(FORMAT_TYPE_LLLVAR, Arrays.asList(new IsoField(3, ENCODING_TYPE_ASCII, "CUP"))));
        m.setValue(64, new IsoField(8, ENCODING_TYPE_BINARY, MAC));
        return m;
    }

    private static String hex(byte[] b) {
        return HexCodec.hexEncode(b, 0, b.length);
    }

    @Test
    public void saleRequestPacksToHandWrittenVectorAndParsesBack() throws Exception {
        IsoMessage request = saleRequest();
        // The MAB is 108 bytes and the MAC 8, so the body is 11 + 108 + 8 = 127 = 0x7F. The
        // two-byte prefix counts only the bytes after itself.
        assertEquals("007F" + TPDU_AND_HEADER + MAB + MAC, hex(request.getBytesWithLenHeader()));
        // getMAB starts at the MTI and stops before field 64, leaving out the TPDU, the header and
        // the MAC.
        assertEquals(MAB, hex(request.getMAB()));

        IsoMessage parsed = new MessageFactory().parseMessage(request.getBytes());
        assertEquals("6222021234567890123", parsed.getValue(2).getValue());
        assertEquals("000000001234", parsed.getValue(4).getValue());
        assertEquals("021", parsed.getValue(22).getValue());
        assertEquals("6222021234567890=2512", parsed.getValue(35).getValue());
        assertEquals("123456789012345", parsed.getValue(42).getValue());
        assertEquals("0102030405060708", parsed.getValue(52).getValue());
        assertEquals("9F2608AABBCCDDEEFF0011", parsed.getValue(55).getValue());
        // The composite value reads back as 13 joined subfield digits, so the pad nibble is
        // dropped.
        assertEquals("2200000100000", parsed.getValue(60).getValue());
        assertEquals("000001", parsed.getValue(60).getSubFields().get(1).getValue());
        assertEquals("CUP", parsed.getValue(63).getValue());
        assertEquals(MAC, parsed.getValue(64).getValue());
        assertEquals(null, parsed.getValue(14));
        // Repacking the parsed message gives the same bytes, so parsing keeps every field's
        // encoding and length.
        assertEquals(hex(request.getBytes()), hex(parsed.getBytes()));
    }

    @Test
    public void tlvFieldWith256ByteValueRoundTrips() throws Exception {
        // 512 hex characters make a 256-byte value. That needs the long TLV length form 82 0100,
        // and the total becomes 2 + 3 + 256 = 261, hence the prefix 0261.
        char[] modulus = new char[512];
        Arrays.fill(modulus, 'A');
        Map<String, String> tags = new HashMap<>();
        tags.put("DF02", new String(modulus));
        IsoField f62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        f62.setTlvTags(tags);
        assertEquals("0261" + "DF02820100" + new String(modulus), f62.getHex());

        IsoMessage reply = new IsoMessage("6000000003", "602200000000", "0810");
        reply.setValue(62, f62);
        IsoField parsed = new MessageFactory().parseMessage(reply.getBytes()).getValue(62);
        assertEquals(tags, parsed.getTlvTags());

        // 参数索引应答：标志位 + 重复的9F06
        IsoField index = new IsoField(ENCODING_TYPE_BINARY, FORMAT_TYPE_LLLVAR, "31" + "9F0605A000000333" + "9F0603A00001");
        // "31" is a leading indicator byte followed by two 9F06 entries of 5 and 3 bytes.
        // getTlvTagsList keeps both values in order.
        assertEquals("31", index.getIndicator());
        assertEquals(Arrays.asList("A000000333", "A00001"), index.getTlvTagsList().get("9F06"));
        // Skips 6 hex characters: the 2-byte length prefix 0015 (1 + 8 + 6 bytes) and the
        // indicator.
        assertEquals("9F0605A000000333" + "9F0603A00001", index.getHex().substring(6));
    }

    @Test
    public void truncatedFrameThrowsIsoParseException() {
        byte[] bytes = saleRequest().getBytes();
        // The frame is 127 bytes. Cutting 1 shortens the MAC. Cutting 9 removes the MAC and one
        // byte of field 63. Cutting length - 15 keeps only the TPDU, the header, the MTI and 2
        // bytes of bitmap.
        for (int cut : new int[]{1, 9, bytes.length - 15}) {
            try {
                new MessageFactory().parseMessage(Arrays.copyOf(bytes, bytes.length - cut));
                fail("截断" + cut + "字节应抛IsoParseException");
            } catch (IsoParseException expected) {
                // 期望的异常
            }
        }
    }

    @Test
    public void encryptedFrameDecryptsToPlainOne() throws Exception {
        final byte[] key = HexCodec.hexDecode("0123456789ABCDEFFEDCBA9876543210");
        // The calculator receives the bytes after the TPDU and header, and its output takes their
        // place in the frame. Here it encrypts them with triple DES.
        byte[] frame = saleRequest().getBytesWithLenHeader(new MessageCalculator() {
            public byte[] calcMessage(byte[] message) {
                try {
                    return SecurityUtil.encryptWithDESKey(key, message);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // MTI到64域共116字节，补0到120字节
        assertEquals(2 + 11 + 120, frame.length);
        // 0x83 = 131 = 11 + 120, so the prefix counts the body only, and the TPDU and header stay
        // in clear.
        assertEquals("0083" + TPDU_AND_HEADER, hex(Arrays.copyOf(frame, 13)));
        byte[] plain = SecurityUtil.decryptWithDESKey(key, Arrays.copyOfRange(frame, 13, frame.length));
        // Decryption shows the 116 bytes padded with four zero bytes to reach a multiple of 8.
        assertEquals(MAB + MAC + "00000000", hex(plain));

        byte[] body = new byte[11 + plain.length];
        System.arraycopy(frame, 2, body, 0, 11);
        System.arraycopy(plain, 0, body, 11, plain.length);
        // The TPDU, header and decrypted bytes are put back together. The parse given null as its
        // second argument accepts the 4 trailing pad bytes.
        assertEquals("CUP", new MessageFactory().parseMessage(body, null).getValue(63).getValue());
        // Dropping the 4 pad bytes gives exactly the unencrypted packed message.
        assertArrayEquals(saleRequest().getBytes(), Arrays.copyOf(body, body.length - 4));
    }
}
