// 替身：支付主机的金融交易与流水（PaymentHost 用），主机不可得，按SDK的报文写成
package standin;

import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import static standin.PaymentHost.APPROVED;
import static standin.PaymentHost.FORMAT_ERROR;
import static standin.PaymentHost.NOT_SUPPORTED;
import static standin.PaymentHost.copy;
import static standin.PaymentHost.sub;
import static standin.PaymentHost.value;

/**
 * 金融交易：按主机自己的流水批准或拒绝，交易码与 Trans.transCode 同义
 * （PER消费 PVR撤销 CTH退货 PPA预授权 PNP预授权撤销 ACR预授权完成 PCR完成撤销 TTD小费 TVD小费撤销 DTE转EDC，
 * 二维码 BPA消费 BVD撤销 BVE作废 BTH退货）。批准的交易记入 {@link Ledger}；二维码订单在付款方支付后才入账。
 * 批准的应答带57域（A2商户号、A3终端号）；63域为卡组织，二维码为钱包（WXP微信、ALP支付宝）。
 * 由 PaymentHost 在核对MAC后、持锁调用。
 */
class HostTrades {

    static final String PENDING = "09";            // 二维码订单待支付
    static final String INVALID_TRANS = "12";      // 原交易已撤销、已完成或状态不允许
    static final String INVALID_AMOUNT = "13";
    static final String INVALID_CARD = "14";       // 卡号不在设置中，或与二磁道不符
    static final String NO_ORIGINAL = "25";        // 找不到原交易
    static final String NO_FUNDS = "51";
    static final String AMOUNT_MISMATCH = "64";    // 与原交易金额不符或超出原交易
    static final String DUPLICATE = "94";          // 付款码已用过

    // 流水状态
    private static final String OK = "OK";
    private static final String VOIDED = "VOIDED";
    private static final String COMPLETED = "COMPLETED";
    private static final String UNPAID = "PENDING";
    private static final String CANCELLED = "CANCELLED";

    private final Map<String, Card> cards = new HashMap<>();
    private final String acquirer;
    private final List<Record> records = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence;

    private static class Card {
        long opening;
        String brand;
        String type;
        String issuer;
    }

    private static class Record {
        String code;
        String merCode;
        String termCode;
        String card = "";
        String rrn;
        String authCode = "";
        String batch;
        String trace;
        String date;            // MMdd
        String scanCode = "";
        String orderId = "";
        String currency;
        long amount;            // 分
        long refunded;
        long tipped;
        String state = OK;
        Record original;
        Map<String, String> booked;      // 记入共用流水的那条
        byte[] signature;
        ByteArrayOutputStream signing;   // 分包上送中的电子签名
        int nextPart;
    }

    HostTrades(Properties settings) {
        acquirer = settings.getProperty("acquirer");
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("card.")) {
                String[] v = settings.getProperty(name).split(",");
                Card card = new Card();
                card.opening = new BigDecimal(v[0].trim()).movePointRight(2).longValueExact();
                card.brand = v[1].trim();
                card.type = v[2].trim();
                card.issuer = v[3].trim();
                cards.put(name.substring("card.".length()), card);
            }
        }
    }

    String trade(String mti, IsoMessage req, IsoMessage reply) throws PaymentHost.Refusal {
        String code = answer(mti, req, reply);
        if (APPROVED.equals(code) && !mti.startsWith("08")) {
            // 定长标签：2字节标签 + 3位长度 + 值
            String tags = String.format("A2%03d%sA3%03d%s", value(req, 42).length(), value(req, 42),
                    value(req, 41).length(), value(req, 41));
            reply.setValue(57, PaymentHost.binary(PaymentHost.hex(tags.getBytes(StandardCharsets.US_ASCII))));
        }
        return code;
    }

    private String answer(String mti, IsoMessage req, IsoMessage reply) throws PaymentHost.Refusal {
        copy(req, reply, 2, 3, 4, 6, 14, 22, 25, 49, 51, 61);
        Date now = new Date();
        reply.setValue(12, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, format("HHmmss", now)));
        reply.setValue(13, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, format("MMdd", now)));
        reply.setValue(15, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, format("MMdd", now)));
        if (!value(req, 11).matches("\\d{6}") || !sub(req, 60, 1).matches("\\d{6}")) {
            throw refusal(FORMAT_ERROR, "缺流水号或批次号");
        }
        String kind = mti + "/" + value(req, 3) + "/" + sub(req, 60, 0);
        Record r;
        long amount;
        switch (kind) {
            case "0200/000000/22":
                amount = spend(req, amount(req));
                return approve("PER", req, reply, amount, null);
            case "0200/200000/23":
                return voidOf(original(req, "PER", true, value(req, 37), value(req, 38)), "PVR", req, reply);
            case "0220/200000/25":
            case "0220/200000/00":
                boolean qr = kind.endsWith("/00");
                r = original(req, qr ? "BPA" : "PER,ACR", false, qr ? ascii(req, 62) : value(req, 37), "");
                amount = amount(req);
                if (r.refunded + amount > r.amount) {
                    throw refusal(AMOUNT_MISMATCH, "退货金额超出原交易");
                }
                r.refunded += amount;
                return approve(qr ? "BTH" : "CTH", req, reply, amount, r);
            case "0200/310000/01":
                Card card = card(req);
                String balance = String.format("%012d", balance(value(req, 2), card));
                reply.setValue(54, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                        "1002" + value(req, 49) + "C" + balance));
                reply.setValue(63, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, card.brand));
                return APPROVED;
            case "0100/030000/10":
                amount = spend(req, amount(req));
                return approve("PPA", req, reply, amount, null);
            case "0100/200000/11":
                return voidOf(original(req, "PPA", true, "", value(req, 38)), "PNP", req, reply);
            case "0200/000000/20":
                r = original(req, "PPA", true, "", value(req, 38));
                amount = spend(req, amount(req));
                if (amount > r.amount) {
                    throw refusal(AMOUNT_MISMATCH, "完成金额超出预授权");
                }
                r.state = COMPLETED;
                return approve("ACR", req, reply, amount, r);
            case "0200/200000/21":
                r = original(req, "ACR", true, value(req, 37), value(req, 38));
                String voided = voidOf(r, "PCR", req, reply);
                // 完成撤销后预授权恢复可用
                r.original.state = OK;
                return voided;
            case "0220/950000/95":
                r = original(req, "PER", true, value(req, 37), value(req, 38));
                amount = spend(req, amount(req));
                if (r.tipped + amount > r.amount) {
                    throw refusal(AMOUNT_MISMATCH, "小费超出原交易金额");
                }
                r.tipped += amount;
                return approve("TTD", req, reply, amount, r);
            case "0200/200000/95":
                r = original(req, "TTD", true, value(req, 37), value(req, 38));
                String tipVoided = voidOf(r, "TVD", req, reply);
                r.original.tipped -= r.amount;
                return tipVoided;
            case "0220/960000/00":
                r = original(req, "PER,ACR", true, value(req, 37), value(req, 38));
                if (amount(req) != r.amount) {
                    throw refusal(AMOUNT_MISMATCH, "金额与原交易不符");
                }
                return approve("DTE", req, reply, r.amount, r);
            case "0200/000000/00":
                return order(req, reply);
            case "0200/310000/00":
                r = find(req, "BPA", true, "", "", sub(req, 61, 0), sub(req, 61, 1), "");
                if (r == null) {
                    throw refusal(NO_ORIGINAL, "找不到二维码订单");
                }
                reply.setValue(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, String.valueOf(r.amount)));
                reply.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, r.rrn));
                brand(reply, r);
                return OK.equals(r.state) ? APPROVED : UNPAID.equals(r.state) ? PENDING : INVALID_TRANS;
            case "0200/200000/00":
                return voidOf(original(req, "BPA", true, ascii(req, 62), ""), "BVD", req, reply);
            case "0200/220000/00":
                r = find(req, "BPA", true, ascii(req, 62), "", sub(req, 61, 0), sub(req, 61, 1), "");
                if (r != null && UNPAID.equals(r.state)) {
                    // 未支付的订单关闭，不入账
                    r.state = CANCELLED;
                    reply.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, r.rrn));
                    return APPROVED;
                }
                return voidOf(original(req, "BPA", true, ascii(req, 62), ""), "BVE", req, reply);
            case "0820//07":
            case "0820//08":
                return signature(req, reply);
            default:
                throw refusal(NOT_SUPPORTED, "不支持的交易 " + kind);
        }
    }

    /** 付款方支付：付款码对应的待支付订单入账 */
    boolean pay(String scanCode) {
        Record r = byScanCode(scanCode);
        if (r == null || !UNPAID.equals(r.state)) {
            return false;
        }
        r.state = OK;
        book(r);
        return true;
    }

    String qrState(String scanCode) {
        Record r = byScanCode(scanCode);
        return r == null ? null : OK.equals(r.state) ? "PAID" : r.state;
    }

    // 二维码下单：付款码只能用一次，订单待付款方支付
    private String order(IsoMessage req, IsoMessage reply) throws PaymentHost.Refusal {
        String scanCode = ascii(req, 62);
        if (scanCode.isEmpty()) {
            throw refusal(FORMAT_ERROR, "62域缺付款码");
        }
        if (byScanCode(scanCode) != null) {
            throw refusal(DUPLICATE, "付款码已用过");
        }
        Record r = record("BPA", req, amount(req), null);
        r.scanCode = scanCode;
        r.authCode = "";
        r.state = UNPAID;
        records.add(r);
        reply.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, r.rrn));
        brand(reply, r);
        return PENDING;
    }

    // 撤销类：全额，原交易随之作废，流水中标为已撤销（revFlag 2，即 TransConstants.RF_CANCEL）
    private String voidOf(Record r, String code, IsoMessage req, IsoMessage reply) throws PaymentHost.Refusal {
        if (amount(req) != r.amount) {
            throw refusal(AMOUNT_MISMATCH, "撤销金额与原交易不符");
        }
        if (r.refunded > 0) {
            throw refusal(INVALID_TRANS, "原交易已退货");
        }
        r.state = VOIDED;
        Map<String, String> e = new LinkedHashMap<>(r.booked);
        e.put("revFlag", "2");
        Ledger.replace(r.booked, Collections.unmodifiableMap(e));
        return approve(code, req, reply, r.amount, r);
    }

    // 电子签名：60.3为800单包；801起分包，后续0820/08依次为802、803…，60.4为9的是最后一包
    private String signature(IsoMessage req, IsoMessage reply) throws PaymentHost.Refusal {
        copy(req, reply, 37);
        Record r = find(req, "", true, value(req, 37), "", sub(req, 60, 1), value(req, 11), "");
        byte[] part = HexCodec.hexDecode(value(req, 62));
        String packet = sub(req, 60, 2);
        if (r == null) {
            throw refusal(NO_ORIGINAL, "签名的原交易不存在");
        }
        if (part.length == 0) {
            throw refusal(FORMAT_ERROR, "62域缺签名数据");
        }
        if ("07".equals(sub(req, 60, 0)) && "800".equals(packet)) {
            r.signature = part;
            return APPROVED;
        }
        if ("07".equals(sub(req, 60, 0)) && "801".equals(packet)) {
            r.signing = new ByteArrayOutputStream();
            r.nextPart = 2;
        } else if (!"08".equals(sub(req, 60, 0)) || r.signing == null || !packet.equals("80" + r.nextPart)) {
            throw refusal(FORMAT_ERROR, "签名分包次序不对: " + packet);
        } else {
            r.nextPart++;
        }
        r.signing.write(part, 0, part.length);
        if ("9".equals(sub(req, 60, 3))) {
            r.signature = r.signing.toByteArray();
            r.signing = null;
        }
        return APPROVED;
    }

    // 按请求找原交易（最新的优先）：37域参考号、38域授权码、61域原批次号/流水号/日期（全0的不比），卡号须一致；
    // 退货可在同一商户的其他终端做
    private Record original(IsoMessage req, String codes, boolean sameTerminal, String rrn, String authCode)
            throws PaymentHost.Refusal {
        Record r = find(req, codes, sameTerminal, rrn, authCode, sub(req, 61, 0), sub(req, 61, 1), value(req, 2));
        String date = sub(req, 61, 2);
        if (r == null || !(date.isEmpty() || date.equals("0000") || date.equals(r.date))) {
            throw refusal(NO_ORIGINAL, "找不到原交易");
        }
        if (!OK.equals(r.state)) {
            throw refusal(INVALID_TRANS, "原交易状态为" + r.state);
        }
        return r;
    }

    private Record find(IsoMessage req, String codes, boolean sameTerminal, String rrn, String authCode,
                        String batch, String trace, String card) {
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if ((codes.isEmpty() || Arrays.asList(codes.split(",")).contains(r.code))
                    && r.merCode.equals(value(req, 42)) && (!sameTerminal || r.termCode.equals(value(req, 41)))
                    && matches(rrn, r.rrn) && matches(authCode, r.authCode) && matches(batch, r.batch)
                    && matches(trace, r.trace) && matches(card, r.card)) {
                return r;
            }
        }
        return null;
    }

    private static boolean matches(String wanted, String actual) {
        return wanted.trim().isEmpty() || wanted.matches("0+") || wanted.trim().equals(actual);
    }

    // 付款码对应的订单（其后的撤销、退货记录也带付款码，不算）
    private Record byScanCode(String scanCode) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if ("BPA".equals(records.get(i).code) && records.get(i).scanCode.equals(scanCode)) {
                return records.get(i);
            }
        }
        return null;
    }

    private String approve(String code, IsoMessage req, IsoMessage reply, long amount, Record original) {
        Record r = record(code, req, amount, original);
        records.add(r);
        book(r);
        reply.setValue(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, r.rrn));
        if (!r.authCode.isEmpty()) {
            reply.setValue(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, r.authCode));
        }
        Card card = cards.get(r.card);
        if (card != null) {
            reply.setValue(44, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLVAR,
                    String.format("%-11s%-11s", card.issuer, acquirer)));
        }
        brand(reply, r);
        return APPROVED;
    }

    private Record record(String code, IsoMessage req, long amount, Record original) {
        Date now = new Date();
        Record r = new Record();
        r.code = code;
        r.merCode = value(req, 42);
        r.termCode = value(req, 41);
        r.card = original != null ? original.card : value(req, 2);
        r.scanCode = original != null ? original.scanCode : "";
        r.rrn = format("HHmmss", now) + String.format("%06d", ++sequence % 1000000);
        r.authCode = original != null ? original.authCode : String.format("%06d", random.nextInt(1000000));
        r.batch = sub(req, 60, 1);
        r.trace = value(req, 11);
        r.date = format("MMdd", now);
        r.currency = value(req, 49);
        r.amount = amount;
        r.original = original;
        IsoField f57 = req.getValue(57);
        Map<String, String> tags = f57 == null ? null : f57.getFixedTags();
        r.orderId = tags != null && tags.get("C2") != null ? tags.get("C2") : "";
        return r;
    }

    // 记入共用流水，键同 Trans 的JSON字段
    private void book(Record r) {
        Date now = new Date();
        Card card = cards.get(r.card);
        Map<String, String> e = new LinkedHashMap<>();
        e.put("merCode", r.merCode);
        e.put("termCode", r.termCode);
        e.put("transCode", r.code);
        e.put("cardNo", r.card);
        e.put("batchNum", r.batch);
        e.put("traceNum", r.trace);
        e.put("refNum", r.rrn);
        e.put("revAuthCode", r.authCode);
        e.put("transAmt", new BigDecimal(BigInteger.valueOf(r.amount), 2).toPlainString());
        e.put("transCurr", letterCode(r.currency));
        e.put("transDate", format("yyyyMMddHHmmss", now));
        e.put("transDatetime", format("MMddHHmmss", now));
        e.put("respCode", APPROVED);
        e.put("processflag", "0");
        e.put("revFlag", "0");
        e.put("cardBrand", brand(r));
        e.put("cardType", card == null ? "" : card.type);
        e.put("scanCodeId", r.scanCode);
        e.put("originTraceNum", r.original == null ? "" : r.original.trace);
        e.put("outOrderNum", r.orderId);
        e.put("compInfoA2", r.merCode);
        e.put("compInfoA3", r.termCode);
        if ("DTE".equals(r.code)) {
            e.put("afterTransCode", r.original.code);
        }
        r.booked = Collections.unmodifiableMap(e);
        Ledger.add(r.booked);
    }

    // 卡组织；二维码按付款码前两位：10-15微信，25-30支付宝
    private String brand(Record r) {
        Card card = cards.get(r.card);
        int head = r.scanCode.matches("\\d{2}.*") ? Integer.parseInt(r.scanCode.substring(0, 2)) : 0;
        return card != null ? card.brand : head >= 10 && head <= 15 ? "WXP" : head >= 25 && head <= 30 ? "ALP" : "";
    }

    // 63域
    private void brand(IsoMessage reply, Record r) {
        String brand = brand(r);
        if (!brand.isEmpty()) {
            reply.setValue(63, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, brand));
        }
    }

    // 货币的字母代码，同SDK的Trans（156记为CNY）
    private static String letterCode(String numeric) {
        for (Currency c : Currency.getAvailableCurrencies()) {
            if (String.format("%03d", c.getNumericCode()).equals(numeric)) {
                return c.getCurrencyCode();
            }
        }
        return numeric;
    }

    // 卡须在设置中，二磁道的卡号须与2域一致
    private Card card(IsoMessage req) throws PaymentHost.Refusal {
        String pan = value(req, 2);
        Card card = cards.get(pan);
        String track2 = value(req, 35);
        if (card == null || !(track2.isEmpty() || track2.startsWith(pan + "="))) {
            throw refusal(INVALID_CARD, "无效卡号 " + pan);
        }
        return card;
    }

    // 扣款类交易：余额须足够
    private long spend(IsoMessage req, long amount) throws PaymentHost.Refusal {
        if (amount > balance(value(req, 2), card(req))) {
            throw refusal(NO_FUNDS, "余额不足");
        }
        return amount;
    }

    // 期初余额减去流水：消费、完成、小费扣款，撤销、退货退回
    private long balance(String pan, Card card) {
        long balance = card.opening;
        for (Record r : records) {
            if (pan.equals(r.card)) {
                if ("PER,ACR,TTD".contains(r.code)) {
                    balance -= r.amount;
                } else if ("PVR,CTH,PCR,TVD".contains(r.code)) {
                    balance += r.amount;
                }
            }
        }
        return balance;
    }

    private static long amount(IsoMessage req) throws PaymentHost.Refusal {
        String amount = value(req, 4);
        if (!amount.matches("\\d{12}") || Long.parseLong(amount) <= 0) {
            throw refusal(INVALID_AMOUNT, "金额不对: " + amount);
        }
        return Long.parseLong(amount);
    }

    private static String ascii(IsoMessage req, int fieldNo) {
        return new String(HexCodec.hexDecode(value(req, fieldNo)), StandardCharsets.US_ASCII).trim();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static PaymentHost.Refusal refusal(String code, String reason) {
        return new PaymentHost.Refusal(code, reason);
    }
}
