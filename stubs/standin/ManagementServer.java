// 替身：管理平台（HTTP），服务器不可得，按SDK的调用写成
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 管理平台替身：SmartPosSevice 声明的 merServPlat/... 接口，POST JSON，请求与应答都带 signature 头
 * （报文UTF-8字节的SHA-256，小写十六进制）。状态取自 /standin/management.json，交易类查询取自 Ledger。
 * 命令行：java standin.ManagementServer [端口，0为任意空闲端口] [支付主机端口]
 */
public class ManagementServer {

    public static final int OK = 0;
    public static final int ERR_BODY = 1;          // 报文格式错误或缺少字段
    public static final int ERR_CODE = 10;         // 激活码无效
    public static final int ERR_CODE_USED = 11;    // 激活码已使用
    public static final int ERR_TERM = 12;         // 商户号或终端号错误
    public static final int ERR_BOUND = 13;        // 终端已绑定其他设备
    public static final int ERR_SN = 14;           // 终端未激活或序列号不符
    public static final int ERR_SIGN = 47;         // 验签错误

    private static final String SETTINGS = "/standin/management.json";
    private static final List<String> QR_CODES = Arrays.asList("BPA", "BPP", "BVD", "BTH", "BVE", "BPI");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int wantedPort;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean signWrongly;

    // 以下状态由 this 加锁保护
    private String payHostIp;
    private int payHostPort;
    private JsonObject terminalDefaults;
    private final Map<String, JsonObject> merchants = new LinkedHashMap<>();
    private final Map<String, JsonObject> terminals = new LinkedHashMap<>();
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private final List<JsonObject> bins = new ArrayList<>();
    private int snSeq;

    public ManagementServer(int port) {
        this.wantedPort = port;
        loadSettings();
    }

    public static void main(String[] args) throws IOException {
        ManagementServer server = new ManagementServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setPaymentHostPort(Integer.parseInt(args[1]));
        }
        System.out.println(server.start());
    }

    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mgmt-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** 下发参数中的支付主机端口（支付主机替身的端口运行时才知道） */
    public synchronized void setPaymentHostPort(int port) {
        payHostPort = port;
    }

    /** 为真时应答的签名故意算错，供客户端验签失败的路径使用 */
    public void setSignWrongly(boolean wrongly) {
        signWrongly = wrongly;
    }

    /** 终端当前状态的副本（绑定的SN、deviceToken、是否已通知激活完成等） */
    public synchronized JsonObject terminal(String merCode, String termCode) {
        JsonObject term = terminals.get(merCode + "|" + termCode);
        return term == null ? null : term.deepCopy();
    }

    private void loadSettings() {
        InputStream in = ManagementServer.class.getResourceAsStream(SETTINGS);
        if (in == null) {
            throw new IllegalStateException("找不到配置 " + SETTINGS);
        }
        JsonObject s;
        try {
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        JsonObject host = s.getAsJsonObject("paymentHost");
        payHostIp = host.get("ip").getAsString();
        if (!"127.0.0.1".equals(payHostIp)) {
            throw new IllegalStateException("支付主机地址只能是127.0.0.1");
        }
        payHostPort = host.get("port").getAsInt();
        terminalDefaults = s.getAsJsonObject("terminalDefaults");
        for (JsonElement e : s.getAsJsonArray("merchants")) {
            merchants.put(e.getAsJsonObject().get("merCode").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : s.getAsJsonArray("terminals")) {
            JsonObject t = e.getAsJsonObject();
            if (!merchants.containsKey(str(t, "merCode"))) {
                throw new IllegalStateException("终端的商户不存在：" + t);
            }
            terminals.put(str(t, "merCode") + "|" + str(t, "termCode"), t);
        }
        for (JsonElement e : s.getAsJsonArray("activationCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (!terminals.containsKey(str(c, "merCode") + "|" + str(c, "termCode"))) {
                throw new IllegalStateException("激活码的终端不存在：" + c);
            }
            codes.put(str(c, "code"), c);
        }
        for (JsonElement e : s.getAsJsonArray("cardBins")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("recUpdateTm", parseTime(str(b, "recUpdateTm")));
            bins.add(b);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("merServPlat/");
            String name = at < 0 ? "" : path.substring(at + "merServPlat/".length());
            JsonObject answer;
            int httpStatus = 200;
            if (!"POST".equals(exchange.getRequestMethod())) {
                httpStatus = 405;
                answer = result(ERR_BODY, "只支持POST");
            } else {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String sign = exchange.getRequestHeaders().getFirst("signature");
                JsonObject req = parseObject(body);
                if (sign == null || !sign.equals(sha256(body))) {
                    answer = result(ERR_SIGN, "验签错误!");
                } else if (req == null) {
                    answer = result(ERR_BODY, "报文格式错误");
                } else {
                    try {
                        answer = dispatch(name, req);
                    } catch (Refusal r) {
                        answer = result(r.status, r.getMessage());
                    }
                    if (answer == null) {
                        httpStatus = 404;
                        answer = result(ERR_BODY, "接口不存在");
                    }
                }
            }
            String text = gson.toJson(answer);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("signature", sha256(signWrongly ? text + "#" : text));
            exchange.sendResponseHeaders(httpStatus, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject dispatch(String name, JsonObject req) throws Refusal {
        switch (name) {
            case "intellectTerm/activeCode.json":
                return activeCode(req);
            case "intellectTerm/getMerName.json":
                return merName(req);
            case "intellectTerm/active.json":
                return active(req);
            case "intellectTerm/notifyActived.json":
                return notifyActived(req);
            case "intellectTerm/loadTermInfo.json":
                return termInfo(req);
            case "intellectTerm/updateDeviceToken.json":
                return updateToken(req);
            case "intellectTerm/loadBINInfo.json":
                return binInfo(req);
            case "trans/findTrans.json":
                return findTrans(req);
            case "trans/findTransSumInfo.json":
                return sumInfo(req);
            case "trans/getTransSettle.json":
                return settle(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 终端管理

    private JsonObject activeCode(JsonObject req) throws Refusal {
        String hashed = str(req, "activeCode");
        if (hashed.isEmpty()) {
            throw new Refusal(ERR_BODY, "激活码不能为空");
        }
        JsonObject code = null;
        for (JsonObject c : codes.values()) {
            if (sha256(str(c, "code")).equalsIgnoreCase(hashed)) {
                code = c;
            }
        }
        if (code == null) {
            throw new Refusal(ERR_CODE, "激活码无效");
        }
        if (code.has("snCode")) {
            throw new Refusal(ERR_CODE_USED, "激活码已使用，一台终端能且仅能成功激活一次");
        }
        JsonObject term = terminals.get(str(code, "merCode") + "|" + str(code, "termCode"));
        String sn = String.format(Locale.ROOT, "V%s%04d", str(term, "termCode"), ++snSeq);
        code.addProperty("snCode", sn);
        term.addProperty("snCode", sn);
        term.addProperty("model", str(req, "model"));
        if (!str(req, "deviceToken").isEmpty()) {
            term.addProperty("deviceToken", str(req, "deviceToken"));
        }
        JsonObject data = termIds(term);
        data.addProperty("snCode", sn);
        return ok("激活成功", data);
    }

    private JsonObject merName(JsonObject req) throws Refusal {
        JsonObject code = codes.get(str(req, "activeCode"));
        if (code == null) {
            throw new Refusal(ERR_CODE, "激活码无效");
        }
        JsonObject data = termIds(terminals.get(str(code, "merCode") + "|" + str(code, "termCode")));
        data.addProperty("engMerName", str(merchants.get(str(code, "merCode")), "engMerName"));
        return ok("查询成功", data);
    }

    private JsonObject active(JsonObject req) throws Refusal {
        JsonObject term = terminal(req);
        String sn = str(req, "snCode");
        if (sn.isEmpty()) {
            throw new Refusal(ERR_BODY, "序列号不能为空");
        }
        if (term.has("snCode") && !sn.equals(str(term, "snCode"))) {
            throw new Refusal(ERR_BOUND, "终端已激活");
        }
        term.addProperty("snCode", sn);
        if (!str(req, "deviceToken").isEmpty()) {
            term.addProperty("deviceToken", str(req, "deviceToken"));
        }
        JsonObject data = termIds(term);
        data.addProperty("snCode", sn);
        return ok("激活成功", data);
    }

    private JsonObject notifyActived(JsonObject req) throws Refusal {
        JsonObject term = terminal(req);
        if (!term.has("snCode")) {
            throw new Refusal(ERR_SN, "终端未激活");
        }
        if (!str(req, "snCode").isEmpty()) {
            boundTerminal(req);
        }
        term.addProperty("activationConfirmed", true);
        return ok("通知成功", null);
    }

    private JsonObject termInfo(JsonObject req) throws Refusal {
        JsonObject term = boundTerminal(req);
        JsonObject data = termIds(term);
        data.addProperty("engMerName", str(merchants.get(str(term, "merCode")), "engMerName"));
        data.addProperty("snCode", str(term, "snCode"));
        for (String key : terminalDefaults.keySet()) {
            data.addProperty(key, term.has(key) ? str(term, key) : str(terminalDefaults, key));
        }
        data.addProperty("transIp1", payHostIp);
        data.addProperty("transPort1", Integer.toString(payHostPort));
        return ok("下载成功", data);
    }

    private JsonObject updateToken(JsonObject req) throws Refusal {
        JsonObject term = terminal(req);
        String token = str(req, "deviceToken");
        if (token.isEmpty()) {
            throw new Refusal(ERR_BODY, "deviceToken不能为空");
        }
        term.addProperty("deviceToken", token);
        return ok("上传成功", null);
    }

    private JsonObject binInfo(JsonObject req) throws Refusal {
        boundTerminal(req);
        String date = str(req, "recordDate");
        long since = date.isEmpty() ? Long.MIN_VALUE : parseTime(date);
        long newest = since;
        JsonArray records = new JsonArray();
        for (JsonObject b : bins) {
            long tm = b.get("recUpdateTm").getAsLong();
            if (tm > since) {
                records.add(b.deepCopy());
                newest = Math.max(newest, tm);
            }
        }
        JsonObject answer = result(OK, "下载成功");
        answer.addProperty("recordDate", records.size() == 0 ? date : formatTime(newest, "yyyyMMddHHmmss"));
        answer.add("records", records);
        return answer;
    }

    // ---------------------------------------------------------------- 交易查询（取自Ledger）

    private JsonObject findTrans(JsonObject req) throws Refusal {
        JsonObject term = boundTerminal(req);
        String outOrderNum = str(req, "outOrderNum");
        String since = formatTime(System.currentTimeMillis() - 30L * 24 * 3600 * 1000, "yyyyMMddHHmmss");
        List<Integer> hits = new ArrayList<>();
        List<Map<String, String>> ledger = new ArrayList<>(Ledger.entries());
        for (int i = 0; i < ledger.size(); i++) {
            Map<String, String> e = ledger.get(i);
            if (!ofTerminal(e, term) || value(e, "transDate").compareTo(since) < 0) {
                continue;
            }
            boolean match;
            if (!outOrderNum.isEmpty()) {
                // 按订单号查询时 txnType 恒为0，不作过滤
                match = outOrderNum.equals(value(e, "outOrderNum"));
            } else {
                match = matches(req, "traceNum", e) && matches(req, "batchNum", e)
                        && matches(req, "refNum", e) && ofType(e, intOf(req, "txnType"));
            }
            if (match) {
                hits.add(i);
            }
        }
        final List<Map<String, String>> all = ledger;
        Collections.sort(hits, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int c = value(all.get(b), "transDate").compareTo(value(all.get(a), "transDate"));
                return c != 0 ? c : b - a;
            }
        });
        int page = Math.max(intOf(req, "page"), 1);
        int size = intOf(req, "size");
        size = size <= 0 || size > 50 ? 50 : size;
        JsonArray txn = new JsonArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
            txn.add(toTrans(ledger.get(hits.get(i)), hits.get(i) + 1));
        }
        JsonObject answer = result(OK, "查询成功");
        answer.add("txn", txn);
        return answer;
    }

    private JsonObject sumInfo(JsonObject req) throws Refusal {
        JsonObject term = boundTerminal(req);
        String today = formatTime(System.currentTimeMillis(), "yyyyMMdd");
        int type = intOf(req, "txnType");
        String[][] groups = {
                {"trans", "PER", "ACR"}, {"backTrans", "PVR", "CTH", "PCR"},
                {"sctTrans", "BPA", "BPP"}, {"sctBackTrans", "BVD", "BTH", "BVE"}, {"tipsTrans", "TTD"}};
        int[] counts = new int[groups.length];
        BigDecimal[] sums = new BigDecimal[groups.length];
        Arrays.fill(sums, BigDecimal.ZERO);
        String batch = "";
        for (Map<String, String> e : Ledger.entries()) {
            if (!ofTerminal(e, term) || !value(e, "transDate").startsWith(today) || !succeeded(e) || !ofType(e, type)) {
                continue;
            }
            batch = value(e, "batchNum");
            for (int g = 0; g < groups.length; g++) {
                if (Arrays.asList(groups[g]).indexOf(value(e, "transCode")) > 0) {
                    counts[g]++;
                    sums[g] = sums[g].add(amount(e));
                }
            }
        }
        JsonObject data = new JsonObject();
        for (int g = 0; g < groups.length; g++) {
            data.addProperty(groups[g][0] + "Count", Integer.toString(counts[g]));
            data.addProperty(groups[g][0] + "AmtSum", sums[g].setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        data.addProperty("termBatchId", batch);
        return ok("查询成功", data);
    }

    private JsonObject settle(JsonObject req) throws Refusal {
        JsonObject term = boundTerminal(req);
        String batch = str(req, "termBatchId");
        if (batch.isEmpty()) {
            throw new Refusal(ERR_BODY, "批次号不能为空");
        }
        JsonArray list = new JsonArray();
        long sumId = Long.parseLong(batch.replaceAll("\\D", "0"));
        List<Map<String, String>> ledger = new ArrayList<>(Ledger.entries());
        for (int i = 0; i < ledger.size(); i++) {
            Map<String, String> e = ledger.get(i);
            // 已撤销的原交易（revFlag 2）不结算
            if (!ofTerminal(e, term) || !batch.equals(value(e, "batchNum")) || !succeeded(e)
                    || "2".equals(value(e, "revFlag"))) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("id", (long) (i + 1));
            s.addProperty("acctNum", mask(value(e, "cardNo")));
            s.addProperty("beforeTransCode", value(e, "transCode"));
            s.addProperty("afterTransCode", value(e, "afterTransCode"));
            s.addProperty("cardBrand", value(e, "cardBrand"));
            s.addProperty("cardType", value(e, "cardType"));
            s.addProperty("respAuthCode", value(e, "revAuthCode"));
            s.addProperty("termTraceNum", value(e, "traceNum"));
            s.addProperty("transAmt", amount(e).abs().setScale(2, RoundingMode.HALF_UP).toPlainString());
            s.addProperty("transSettleSumId", sumId);
            list.add(s);
        }
        JsonObject data = termIds(term);
        data.addProperty("termBatchId", batch);
        data.add("transSettleList", list);
        return ok("查询成功", data);
    }

    private JsonObject toTrans(Map<String, String> e, long id) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        for (Map.Entry<String, String> kv : e.entrySet()) {
            if (!"cardType".equals(kv.getKey())) {
                t.addProperty(kv.getKey(), kv.getValue());
            } else if (kv.getValue() != null && kv.getValue().matches("\\d+")) {
                t.addProperty("cardType", Integer.parseInt(kv.getValue()));
            }
        }
        return t;
    }

    private static boolean succeeded(Map<String, String> e) {
        String resp = value(e, "respCode");
        return "00".equals(resp) || ("09".equals(resp) && "0".equals(value(e, "processflag")));
    }

    private static boolean ofType(Map<String, String> e, int txnType) {
        boolean qr = QR_CODES.contains(value(e, "transCode"));
        return txnType == -1 || (txnType == 1) == qr;
    }

    private static boolean ofTerminal(Map<String, String> e, JsonObject term) {
        return str(term, "merCode").equals(value(e, "merCode")) && str(term, "termCode").equals(value(e, "termCode"));
    }

    private static boolean matches(JsonObject req, String key, Map<String, String> e) {
        return str(req, key).isEmpty() || str(req, key).equals(value(e, key));
    }

    private static BigDecimal amount(Map<String, String> e) {
        String amt = value(e, "transAmt");
        return amt.isEmpty() ? BigDecimal.ZERO : new BigDecimal(amt);
    }

    private static String mask(String pan) {
        return pan.length() <= 10 ? pan : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    // ---------------------------------------------------------------- 工具

    private JsonObject terminal(JsonObject req) throws Refusal {
        JsonObject term = terminals.get(str(req, "merCode") + "|" + str(req, "termCode"));
        if (term == null) {
            throw new Refusal(ERR_TERM, "商户号或终端号错误");
        }
        return term;
    }

    /** 终端存在且请求的SN就是终端绑定的SN */
    private JsonObject boundTerminal(JsonObject req) throws Refusal {
        JsonObject term = terminal(req);
        if (!term.has("snCode")) {
            throw new Refusal(ERR_SN, "终端未激活");
        }
        if (!str(term, "snCode").equals(str(req, "snCode"))) {
            throw new Refusal(ERR_SN, "设备序列号与终端不符");
        }
        return term;
    }

    private JsonObject termIds(JsonObject term) {
        JsonObject data = new JsonObject();
        data.addProperty("merCode", str(term, "merCode"));
        data.addProperty("merName", str(merchants.get(str(term, "merCode")), "merName"));
        data.addProperty("termCode", str(term, "termCode"));
        return data;
    }

    private static JsonObject result(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, JsonObject data) {
        JsonObject o = result(OK, message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return str(o, key).isEmpty() ? 0 : Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String value(Map<String, String> e, String key) {
        String v = e.get(key);
        return v == null ? "" : v;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long parseTime(String yyyyMMddHHmmss) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
            f.setLenient(false);
            return f.parse(yyyyMMddHHmmss).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("时间格式应为yyyyMMddHHmmss：" + yyyyMMddHHmmss);
        }
    }

    private static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(millis));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String sha256(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 业务拒绝：以HTTP 200和非0状态应答 */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
