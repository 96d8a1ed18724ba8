// 替身：支付主机替身与管理平台替身共用的交易流水（同一进程中运行时共享一份）
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 每条流水的键与 com.brarenor.pos.sdk.model.Trans 的JSON字段名相同：
 * merCode, termCode, transCode, cardNo, batchNum, traceNum, refNum, revAuthCode, transAmt（如"12.34"）,
 * transCurr, transDate（yyyyMMddHHmmss）, transDatetime（MMddHHmmss）, respCode, processflag, revFlag,
 * cardBrand, cardType, scanCodeId, originTraceNum, compInfoA2（商户号）, compInfoA3（终端号）；另有 outOrderNum（商户订单号）。
 * 条目不可改，原交易被撤销时整条换掉。
 */
public class Ledger {

    private static final List<Map<String, String>> entries = new CopyOnWriteArrayList<>();

    public static void add(Map<String, String> entry) {
        entries.add(entry);
    }

    public static void replace(Map<String, String> entry, Map<String, String> replacement) {
        entries.set(entries.indexOf(entry), replacement);
    }

    public static List<Map<String, String>> entries() {
        return entries;
    }
}
