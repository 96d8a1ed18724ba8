/*
 * Checks the SDK's bill queries, bill statistics and batch settlement against four ledger entries
 * on the management standin. The ledger is seeded once, on the first setUp: three entries from
 * today in batch 000001 and one from yesterday in batch 000002 with response code "51". Every
 * setUp connects the SDK to the standin and activates and loads terminal TERM first. The bill
 * assertions compare comma-joined trace numbers, so both membership and order are checked. Async
 * calls also check that their callback ran on the main thread.
 */
package com.brarenor.pos.sdk.management;

import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    private static final String MER = "898310048990001";
    private static final String TERM = "10000002";
    /**
     * Static so that only the first setUp of this class seeds the ledger; the exact trace lists
     * asserted below expect each entry once.
     */
    private static boolean seeded;

    @Before
    public void setUp() throws Exception {
        MgmtStandin.connect();
        MgmtStandin.activateAndLoad(MER, TERM);
        if (!seeded) {
            seeded = true;
            // Locale.ROOT keeps the digits ASCII; appending a time such as "090000" gives the
            // yyyyMMddHHmmss form that entry() expects.
            String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
            String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
            // Codes starting with "B" get a scan-code id and no card number in entry(), so 000012
            // is the only scan entry; the order ORD-A, ORD-B, empty serves the order-number
            // lookups.
            Ledger.add(entry("PER", "000011", "000001", "090000000011", "12.34", today + "090000", "00", "ORD-A"));
            Ledger.add(entry("BPA", "000012", "000001", "091500000012", "8.00", today + "091500", "00", "ORD-B"));
            Ledger.add(entry("PVR", "000013", "000001", "093000000013", "12.34", today + "093000", "00", ""));
            // Yesterday's entry, the only one in batch 000002 and the only one with a response
            // other than "00".
            Ledger.add(entry("PER", "000009", "000002", "180000000009", "5.00", yesterday + "180000", "51", ""));
        }
    }

    @Test
    public void billPagesByTypeAndOrderNumber() throws Exception {
        MgmtStandin.Result<CILResponse> cards = new MgmtStandin.Result<>();
        // Arguments are page, page size and type: type 0 yields the three entries whose codes do
        // not start with "B", newest first.
        CILSDK.getBillsAsync(1, 10, 0, cards);
        assertEquals("000013,000011,000009", traces(cards.await()));
        assertTrue(cards.onMainThread);
        // Index 1 of the card page is trace 000011, seeded with amount 12.34.
        assertEquals("12.34", cards.value.getTxn()[1].getTransAmt());

        MgmtStandin.Result<CILResponse> qr = new MgmtStandin.Result<>();
        // Type 1 yields only the scan entry 000012.
        CILSDK.getBillsAsync(1, 10, 1, false, qr);
        assertEquals("000012", traces(qr.await()));

        // Type -1 covers all four entries; with page size 2, page 1 holds the two newest (000013,
        // 000012) and page 2 the next two (000011, 000009), so pages are numbered from 1.
        assertEquals("000013,000012", traces(CILSDK.getBillsSync(1, 2, -1).toBlocking().single()));
        assertEquals("000011,000009", traces(CILSDK.getBillsSync(2, 2, -1).toBlocking().single()));

        MgmtStandin.Result<CILResponse> order = new MgmtStandin.Result<>();
        // Looks up by the outOrderNum given in entry(); entries seeded with an empty order number
        // must not match.
        CILSDK.getBillsAsync("ORD-B", order);
        assertEquals("000012", traces(order.await()));
        assertTrue(order.onMainThread);
        assertEquals("000011", traces(CILSDK.getBillsSync("ORD-A").toBlocking().single()));
    }

    @Test
    public void billLookupsAndStatistics() throws Exception {
        MgmtStandin.Result<CILResponse> trace = new MgmtStandin.Result<>();
        CILSDK.getBillByTraceNum("000011", trace);
        assertEquals("000011", traces(trace.await()));
        assertTrue(trace.onMainThread);

        MgmtStandin.Result<CILResponse> rrn = new MgmtStandin.Result<>();
        CILSDK.getBillByRefNumAsync("091500000012", false, rrn);
        assertEquals("000012", traces(rrn.await()));

        MgmtStandin.Result<CILResponse> batch = new MgmtStandin.Result<>();
        CILSDK.getBillByBatchNumAsync("000002", false, batch);
        assertEquals("000009", traces(batch.await()));

        MgmtStandin.Result<CILResponse> stat = new MgmtStandin.Result<>();
        // With type -1 the expected figures fit the seed: one 12.34 entry counts as a transaction,
        // the other 12.34 entry as a back transaction, and 8.00 is the one scan entry; yesterday's
        // 5.00 entry appears in none of them.
        CILSDK.getBillStatAsync(-1, stat);
        CILResponse.Info sum = stat.await().getData();
        assertTrue(stat.onMainThread);
        assertEquals("1", sum.getTransCount());
        assertEquals("12.34", sum.getTransAmtSum());
        assertEquals("1", sum.getBackTransCount());
        assertEquals("8.00", sum.getSctTransAmtSum());
    }

    @Test
    public void settlementOfBatch() throws Exception {
        MgmtStandin.Result<CILResponse> settle = new MgmtStandin.Result<>();
        // Settling batch 000001 lists its three entries in trace order, each with its code and
        // amount; the batch 000002 entry is left out.
        CILSDK.transSettleAsync("000001", settle);
        CILResponse.Info data = settle.await().getData();
        assertTrue(settle.onMainThread);
        assertEquals("000001", data.getTermBatchId());
        assertEquals(TERM, data.getTermCode());
        StringBuilder codes = new StringBuilder();
        for (TransSettle s : data.getTransSettleList()) {
            codes.append(s.getBeforeTransCode()).append(s.getTermTraceNum()).append('=').append(s.getTransAmt()).append(' ');
        }
        assertEquals("PER000011=12.34 BPA000012=8.00 PVR000013=12.34 ", codes.toString());
    }

    private static String traces(CILResponse response) {
        // Fails with the server's message unless the status is 0, then joins trace numbers with
        // commas and no trailing separator, e.g. "000013,000012".
        assertEquals(response.getMessage(), 0, response.getStatus());
        StringBuilder sb = new StringBuilder();
        for (Trans t : response.getTxn()) {
            sb.append(sb.length() > 0 ? "," : "").append(t.getTraceNum());
        }
        return sb.toString();
    }

    /**
     * Builds one ledger row as a string map for TERM under MER; the date is yyyyMMddHHmmss and
     * transDatetime drops its year, so "yyyyMMdd090000" becomes "MMdd090000".
     */
    private static Map<String, String> entry(String code, String trace, String batch, String rrn, String amount,
                                             String date, String resp, String outOrderNum) {
        Map<String, String> e = new HashMap<>();
        e.put("merCode", MER);
        e.put("termCode", TERM);
        e.put("transCode", code);
        // The "B" prefix decides scan versus card: scan rows get an empty card number, a scan-code
        // id and brand WXP; card rows the reverse with brand CUP.
        e.put("cardNo", code.startsWith("B") ? "" : "6222021234567890123");
        e.put("scanCodeId", code.startsWith("B") ? "134567890123456789" : "");
        e.put("cardBrand", code.startsWith("B") ? "WXP" : "CUP");
        e.put("cardType", "0");
        e.put("traceNum", trace);
        e.put("batchNum", batch);
        e.put("refNum", rrn);
        // Derived from the trace so each row's code differs, e.g. "000011" gives "A00011".
        e.put("revAuthCode", "A" + trace.substring(1));
        e.put("transAmt", amount);
        e.put("transCurr", "CNY");
        e.put("transDate", date);
        e.put("transDatetime", date.substring(4));
        e.put("respCode", resp);
        // processflag is "0" for an approved "00" response and "3" for any other code.
        e.put("processflag", "00".equals(resp) ? "0" : "3");
        e.put("revFlag", "0");
        e.put("outOrderNum", outOrderNum);
        return e;
    }
}
