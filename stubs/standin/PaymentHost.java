// 替身：支付主机（ISO 8583/TCP），主机不可得，按SDK的报文写成
package standin;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.type.EncodingType;
import com.brarenor.j8583.type.FormatType;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.MessageFactory;
import com.brarenor.j8583.util.HexCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;

/**
 * 支付主机替身：监听127.0.0.1，每个连接一问一答（2字节长度头 + TPDU + 报文头 + 8583报文），用 com.brarenor.j8583 拆包组包。
 * 明文解不开的报文，用发给各终端的数据密钥（TDK）解密后再拆。
 * 管理类报文（0800/0820）：RSA公钥、主密钥、启用主密钥、签到、参数交换、AID与IC卡公钥下载，都按请求实际计算。
 * 金融类报文校验64域MAC后交给 {@link HostTrades}，按主机流水批准或拒绝。设置取自 /standin/payment-host.properties。
 * 命令行：java standin.PaymentHost [端口，0为任意空闲端口]，启动后打印实际端口。
 */
public class PaymentHost {

    static final String APPROVED = "00";
    static final String FORMAT_ERROR = "30";       // 缺域或域值不对
    static final String NOT_SUPPORTED = "40";      // 不支持的交易
    static final String NOT_SIGNED_IN = "77";      // 终端未签到，没有工作密钥
    static final String BAD_MAC = "A0";            // MAC校验错
    static final String SECURITY_ERROR = "A7";     // 传输密钥、校验值或主密钥不对

    private static final String SETTINGS = "/standin/payment-host.properties";
    private static final String ISO_HEADER = "602200000000";

    private final int wantedPort;
    private final KeyPair rsa;
    private final HostTrades trades;
    private String rid;
    private String rsaIndex;
    private int perPacket;
    private final List<String> aids = new ArrayList<>();
    private final List<String> capks = new ArrayList<>();
    // 商户号|终端号 -> 该终端的密钥
    private final Map<String, Terminal> terminals = new HashMap<>();
    private ServerSocket server;
    private ExecutorService executor;
    private volatile boolean wrongCheckValue;
    private volatile boolean noParams;

    static class Terminal {
        byte[] newTmk;      // 已下发、待0800/351启用的主密钥
        byte[] tmk;
        byte[] pik;
        byte[] mak;
        byte[] tdk;
    }

    /** 拒绝：应答码写入39域 */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    public PaymentHost(int port) throws GeneralSecurityException, IOException {
        this.wantedPort = port;
        Properties settings = loadSettings();
        this.trades = new HostTrades(settings);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.rsa = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        PaymentHost host = new PaymentHost(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(host.start());
        Thread.currentThread().join();
    }

    public synchronized int start() throws IOException {
        server = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "payment-host-standin");
                t.setDaemon(true);
                return t;
            }
        });
        final ServerSocket listening = server;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        // 关闭时accept抛出，循环随之结束
                    }
                }
            }
        });
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getLocalPort();
    }

    /** 测试用：为真时0800/350应答里主密钥的校验值故意算错 */
    public void setWrongCheckValue(boolean wrong) {
        wrongCheckValue = wrong;
    }

    /** 测试用：为真时参数索引（0820/382、372）应答“没有参数需要下载” */
    public void setNoParams(boolean none) {
        noParams = none;
    }

    /** 付款方钱包确认支付该付款码的待支付订单（订单随之入账）；没有待支付的订单时返回false */
    public synchronized boolean payQr(String scanCode) {
        return trades.pay(scanCode);
    }

    /** 该付款码最近一笔二维码订单的状态：PENDING、PAID、CANCELLED、VOIDED；没有订单时为null */
    public synchronized String qrState(String scanCode) {
        return trades.qrState(scanCode);
    }

    // ---------------------------------------------------------------- 连接

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readUnsignedShort();
            byte[] frame = new byte[length];
            in.readFully(frame);
            byte[] answer = answer(frame);
            if (answer != null) {
                OutputStream out = socket.getOutputStream();
                out.write(answer);
                out.flush();
            }
        } catch (Exception e) {
            System.err.println("PaymentHost: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 一问一答；拆不开的报文不应答（终端按通讯失败处理） */
    private synchronized byte[] answer(byte[] frame) throws Exception {
        byte[] clear = frame;
        IsoMessage request = parse(frame);
        if (request == null) {
            // 密文：逐个试发出去的数据密钥，解开后41、42域须是该密钥所属的终端
            for (Terminal t : terminals.values()) {
                byte[] decrypted = t.tdk == null ? null : decrypt(t.tdk, frame);
                IsoMessage m = decrypted == null ? null : parse(decrypted);
                if (m != null && terminals.get(key(m)) == t) {
                    request = m;
                    clear = decrypted;
                    break;
                }
            }
        }
        if (request == null) {
            System.err.println("PaymentHost: 报文无法解析，不应答");
            return null;
        }
        String tpdu = HexCodec.hexEncode(clear, 0, 5);
        String mti = HexCodec.hexEncode(clear, 11, 2);
        IsoMessage reply = new IsoMessage(tpdu.substring(0, 2) + tpdu.substring(6) + tpdu.substring(2, 6), ISO_HEADER,
                String.format("%04d", Integer.parseInt(mti) + 10));
        copy(request, reply, 11, 41, 42, 60);
        String type = sub(request, 60, 0);
        boolean management = mti.startsWith("08") && !"07".equals(type) && !"08".equals(type);
        String code;
        try {
            code = management ? manage(request, reply) : trade(mti, request, reply);
        } catch (Refusal r) {
            System.err.println("PaymentHost: 拒绝 " + r.code + " " + r.getMessage());
            code = r.code;
        }
        reply.setValue(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, code));
        Terminal t = terminals.get(key(request));
        if (!management && t != null && t.mak != null) {
            reply.setValue(64, mac(t.mak, reply));
        }
        return reply.getBytesWithLenHeader();
    }

    // ---------------------------------------------------------------- 金融类

    private String trade(String mti, IsoMessage request, IsoMessage reply) throws Exception {
        Terminal t = terminals.get(key(request));
        if (t == null || t.mak == null) {
            throw new Refusal(NOT_SIGNED_IN, "终端未签到");
        }
        if (request.getValue(64) == null || !mac(t.mak, request).getValue().equals(value(request, 64))) {
            throw new Refusal(BAD_MAC, "MAC不符");
        }
        return trades.trade(mti, request, reply);
    }

    private static IsoField mac(byte[] mak, IsoMessage message) throws GeneralSecurityException {
        byte[] mac = SecurityUtil.getMAC(mak, message.getMAB());
        return new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, HexCodec.hexEncode(mac, 0, mac.length));
    }

    // ---------------------------------------------------------------- 管理类

    private String manage(IsoMessage request, IsoMessage reply) throws Exception {
        String key = key(request);
        Terminal t = terminals.get(key);
        if (t == null) {
            t = new Terminal();
            terminals.put(key, t);
        }
        String code = sub(request, 60, 2);
        switch (code) {
            case "352":
                RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
                Map<String, String> rsaTags = new TreeMap<>();
                rsaTags.put("DF02", unsignedHex(pub.getModulus()));
                rsaTags.put("DF04", unsignedHex(pub.getPublicExponent()));
                rsaTags.put("9F06", rid);
                rsaTags.put("9F22", rsaIndex);
                reply.setValue(62, tlvField(rsaTags));
                return APPROVED;
            case "350":
                return sendMainKey(t, request, reply);
            case "351":
                if (t.newTmk == null) {
                    throw new Refusal(SECURITY_ERROR, "没有待启用的主密钥");
                }
                t.tmk = t.newTmk;
                t.newTmk = null;
                t.pik = t.mak = t.tdk = null;
                return APPROVED;
            case "003":
                return signIn(t, reply);
            case "850":
                byte[] terminalParams = HexCodec.hexDecode(value(request, 62));
                String text = new String(terminalParams, StandardCharsets.US_ASCII);
                if (terminalParams.length != 47 || !text.startsWith("XDL")) {
                    throw new Refusal(FORMAT_ERROR, "62域终端参数不对: " + text);
                }
                // 应答的客户标识：商户号+终端号
                byte[] clientId = (value(request, 42) + value(request, 41)).getBytes(StandardCharsets.US_ASCII);
                reply.setValue(62, binary(HexCodec.hexEncode(clientId, 0, clientId.length)));
                return APPROVED;
            case "382":
            case "372":
                return paramIndex("382".equals(code) ? aids : capks, "372".equals(code), request, reply);
            case "380":
                return paramData(aids, request, reply, "9F06");
            case "370":
                return paramData(capks, request, reply, "9F06", "9F22");
            case "381":
            case "371":
                return APPROVED;
            default:
                throw new Refusal(NOT_SUPPORTED, "不支持的网络管理码: " + code);
        }
    }

    // 解出终端的传输密钥并核对校验值，用它加密新的主密钥下发
    private String sendMainKey(Terminal t, IsoMessage request, IsoMessage reply) throws Exception {
        Map<String, String> tags = tlvTags(request);
        if (!rid.equals(tags.get("9F06")) || !rsaIndex.equals(tags.get("9F22")) || tags.get("DF23") == null) {
            throw new Refusal(FORMAT_ERROR, "62域应回送本主机的公钥索引和传输密钥");
        }
        byte[] transportKey;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            transportKey = cipher.doFinal(HexCodec.hexDecode(tags.get("DF23")));
        } catch (GeneralSecurityException e) {
            throw new Refusal(SECURITY_ERROR, "传输密钥解不开: " + e);
        }
        if (transportKey.length != 16 || !hex(SecurityUtil.calcChecksum(transportKey)).equalsIgnoreCase(tags.get("DF24"))) {
            throw new Refusal(SECURITY_ERROR, "传输密钥校验值不符");
        }
        t.newTmk = SecurityUtil.generate128bitDESKey();
        byte[] checkValue = SecurityUtil.calcChecksum(t.newTmk);
        if (wrongCheckValue) {
            checkValue[0] ^= 0x01;
        }
        Map<String, String> answer = new TreeMap<>();
        answer.put("DF21", hex(SecurityUtil.encryptWithDESKey(transportKey, t.newTmk)));
        answer.put("DF22", hex(checkValue));
        reply.setValue(62, tlvField(answer));
        return APPROVED;
    }

    // 新的PIN、MAC、数据密钥，主密钥加密，各带校验值：PIK(16)+KCV(4)+MAK(8)+填充(8)+KCV(4)+TDK(16)+KCV(4)
    private String signIn(Terminal t, IsoMessage reply) throws Exception {
        if (t.tmk == null) {
            throw new Refusal(SECURITY_ERROR, "主密钥未启用");
        }
        t.pik = SecurityUtil.generate128bitDESKey();
        t.mak = new byte[8];
        System.arraycopy(SecurityUtil.generate128bitDESKey(), 0, t.mak, 0, 8);
        t.tdk = SecurityUtil.generate128bitDESKey();
        StringBuilder keys = new StringBuilder();
        keys.append(hex(SecurityUtil.encryptWithDESKey(t.tmk, t.pik))).append(hex(SecurityUtil.calcChecksum(t.pik)));
        keys.append(hex(SecurityUtil.encryptWithDESKey(t.tmk, t.mak))).append(hex(new byte[8]))
                .append(hex(SecurityUtil.calcChecksum(t.mak)));
        keys.append(hex(SecurityUtil.encryptWithDESKey(t.tmk, t.tdk))).append(hex(SecurityUtil.calcChecksum(t.tdk)));
        reply.setValue(62, binary(keys.toString()));
        return APPROVED;
    }

    // 62域："1"+已收到的条数；应答：标志位（'0'无 '1'一包装完 '2'还有 '3'最后一包）+ 索引TLV
    private String paramIndex(List<String> all, boolean capk, IsoMessage request, IsoMessage reply) throws Refusal {
        String status = new String(HexCodec.hexDecode(value(request, 62)), StandardCharsets.US_ASCII);
        if (!status.matches("1\\d\\d") || Integer.parseInt(status.substring(1)) > all.size()) {
            throw new Refusal(FORMAT_ERROR, "62域终端状态不对: " + status);
        }
        List<String> offered = noParams ? Collections.<String>emptyList() : all;
        int from = Integer.parseInt(status.substring(1));
        int to = Math.min(from + perPacket, offered.size());
        char flag = offered.isEmpty() ? '0' : to < offered.size() ? '2' : from == 0 ? '1' : '3';
        StringBuilder index = new StringBuilder(hex(new byte[]{(byte) flag}));
        for (int i = from; i < to; i++) {
            Map<String, String> tags = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR,
                    offered.get(i)).getTlvTags();
            index.append(tlv("9F06", tags.get("9F06")));
            if (capk) {
                index.append(tlv("9F22", tags.get("9F22"))).append(tlv("DF05", tags.get("DF05")));
            }
        }
        reply.setValue(62, binary(index.toString()));
        return APPROVED;
    }

    // 按请求62域的标签找到那条参数，应答：标志位'1' + 参数TLV
    private String paramData(List<String> all, IsoMessage request, IsoMessage reply, String... keyTags) throws Refusal {
        Map<String, String> wanted = tlvTags(request);
        for (String entry : all) {
            Map<String, String> tags = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, entry)
                    .getTlvTags();
            boolean match = true;
            for (String tag : keyTags) {
                match &= tags.get(tag) != null && tags.get(tag).equals(wanted.get(tag));
            }
            if (match) {
                reply.setValue(62, binary("31" + entry.toUpperCase()));
                return APPROVED;
            }
        }
        throw new Refusal(HostTrades.NO_ORIGINAL, "没有该参数: " + wanted);
    }

    // ---------------------------------------------------------------- 工具

    private Properties loadSettings() throws IOException {
        InputStream in = PaymentHost.class.getResourceAsStream(SETTINGS);
        if (in == null) {
            throw new IllegalStateException("找不到设置 " + SETTINGS);
        }
        Properties settings = new Properties();
        try {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        rid = settings.getProperty("rsa.rid");
        rsaIndex = settings.getProperty("rsa.index");
        perPacket = Integer.parseInt(settings.getProperty("params.perPacket"));
        aids.addAll(numbered(settings, "aid."));
        capks.addAll(numbered(settings, "capk."));
        return settings;
    }

    private static List<String> numbered(Properties settings, String prefix) {
        TreeMap<Integer, String> sorted = new TreeMap<>();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                sorted.put(Integer.parseInt(name.substring(prefix.length())), settings.getProperty(name));
            }
        }
        return new ArrayList<>(sorted.values());
    }

    private static IsoMessage parse(byte[] frame) {
        try {
            return new MessageFactory().parseMessage(frame);
        } catch (Exception e) {
            return null;
        }
    }

    // TPDU和报文头之后的部分用TDK解密
    private static byte[] decrypt(byte[] tdk, byte[] frame) {
        int head = 11;
        if (frame.length <= head || (frame.length - head) % 8 != 0) {
            return null;
        }
        byte[] data = new byte[frame.length - head];
        System.arraycopy(frame, head, data, 0, data.length);
        try {
            data = SecurityUtil.decryptWithDESKey(tdk, data);
        } catch (GeneralSecurityException e) {
            return null;
        }
        byte[] clear = frame.clone();
        System.arraycopy(data, 0, clear, head, data.length);
        return clear;
    }

    private static Map<String, String> tlvTags(IsoMessage request) throws Refusal {
        try {
            Map<String, String> tags = request.getValue(62) == null ? null : request.getValue(62).getTlvTags();
            if (tags != null) {
                return tags;
            }
        } catch (IllegalArgumentException e) {
            // 落到下面的拒绝
        }
        throw new Refusal(FORMAT_ERROR, "62域应为TLV");
    }

    private static IsoField tlvField(Map<String, String> tags) {
        IsoField field = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        field.setTlvTags(tags);
        return field;
    }

    private static String tlv(String tag, String value) {
        int length = value.length() / 2;
        return tag + (length < 0x80 ? "" : "81") + String.format("%02X", length) + value;
    }

    static IsoField binary(String hex) {
        return new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, hex);
    }

    private static String unsignedHex(BigInteger n) {
        byte[] bytes = n.toByteArray();
        int skip = bytes[0] == 0 ? 1 : 0;
        return HexCodec.hexEncode(bytes, skip, bytes.length - skip);
    }

    static String hex(byte[] bytes) {
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }

    static String key(IsoMessage m) {
        return value(m, 42) + "|" + value(m, 41);
    }

    static String value(IsoMessage m, int fieldNo) {
        IsoField field = m.getValue(fieldNo);
        return field == null || field.getValue() == null ? "" : field.getValue();
    }

    static String sub(IsoMessage m, int fieldNo, int index) {
        IsoField field = m.getValue(fieldNo);
        List<IsoField> subFields = field == null ? null : field.getSubFields();
        return subFields == null || index >= subFields.size() ? "" : subFields.get(index).getValue();
    }

    static void copy(IsoMessage from, IsoMessage to, int... fieldNos) {
        for (int n : fieldNos) {
            if (from.getValue(n) != null) {
                to.setValue(n, from.getValue(n));
            }
        }
    }
}
