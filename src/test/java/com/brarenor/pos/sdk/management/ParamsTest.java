/*
 * Tests parameter download and card BIN loading against the shared management standin. Parameter
 * download must fill the static payment-host and ISO settings in Config. It must be refused for a
 * terminal that is not activated, and it must fail with status 47 when the response signature is
 * wrong. Each setUp reconnects to the standin and sets the payment-host port the downloads should
 * return.
 */
package com.brarenor.pos.sdk.management;

import com.brarenor.pos.sdk.CILCardBinInfo;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Record;
import com.brarenor.pos.sdk.util.DBQueryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest {

    private static final String MER = "898310048990001";

    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = MgmtStandin.connect();
        // The tests below expect Config.SocketServer.PORT to come back as this value.
        server.setPaymentHostPort(47001);
    }

    @Test
    public void downloadParamsPointsSdkAtPaymentHost() throws Exception {
        assertEquals(0, CILSDK.activeSync(MER, "10000001", "").toBlocking().single().getStatus());
        // Cleared first so the assertion on HOST below shows that the download set it.
        Config.SocketServer.HOST = null;
        MgmtStandin.Result<CILResponse> params = new MgmtStandin.Result<>();
        CILSDK.downloadParams(MER, "10000001", params);
        assertEquals(0, params.await().getStatus());
        assertEquals("127.0.0.1", Config.SocketServer.HOST);
        assertEquals(47001, Config.SocketServer.PORT);
        // Terminal 10000001 downloads a 30000 timeout; the second terminal below gets 45000, so
        // the value follows the terminal that was loaded.
        assertEquals(30000, Config.SocketServer.TIMEOUT);
        assertEquals("6000030000", Config.IsoMsg.TPDU);
        assertEquals(MER, Config.IsoMsg.MERCHANT_ID);
        assertEquals("10000001", Config.IsoMsg.TERMINAL_ID);
        assertEquals("156", Config.IsoMsg.TRANS_CURR);
        assertEquals("10000001", CILSDK.getSystemParams().getTermCode());

        // 激活码激活后的同步下载，SN为空时用存下的虚拟SN
        CILResponse active = CILSDK.activeWithCodeSync("H6T4C2Z9", null).toBlocking().single();
        CILSDK.storeVirtualSN(active.getData().getSnCode());
        CILResponse sync = CILSDK.downloadParamsSync("898440348120002", "20000003", "").toBlocking().single();
        assertEquals(0, sync.getStatus());
        CILSDK.setSystemParams(sync.getData());
        assertEquals("20000003", Config.IsoMsg.TERMINAL_ID);
        assertEquals(45000, Config.SocketServer.TIMEOUT);
    }

    @Test
    public void downloadForUnboundTerminalIsRefused() throws Exception {
        MgmtStandin.Result<CILResponse> params = new MgmtStandin.Result<>();
        // Terminal 20000001 was never activated here, so the server answers ERR_SN with no data
        // and the SDK keeps no system params.
        CILSDK.downloadParams("898440348120002", "20000001", null, true, params);
        assertEquals(ManagementServer.ERR_SN, params.await().getStatus());
        assertEquals("终端未激活", params.value.getMessage());
        assertNull(params.value.getData());
        assertNull(CILSDK.getSystemParams());
    }

    @Test
    public void tamperedResponseSignatureGivesStatus47() throws Exception {
        assertEquals(0, CILSDK.activeSync(MER, "10000001", "").toBlocking().single().getStatus());
        MgmtStandin.Result<CILResponse> params = new MgmtStandin.Result<>();
        // The server is shared across test classes, so the finally resets the flag even when the
        // assertion fails.
        server.setSignWrongly(true);
        try {
            CILSDK.downloadParams(MER, "10000001", params);
            assertEquals(47, params.await().getStatus());
        } finally {
            server.setSignWrongly(false);
        }
        assertEquals("验签错误!", params.value.getMessage());
        // A response that fails signature checking leaves no system params installed.
        assertNull(CILSDK.getSystemParams());
    }

    @Test
    public void loadBinInfoGivesNewerRows() throws Exception {
        MgmtStandin.activateAndLoad(MER, "10000001");
        MgmtStandin.Result<CILCardBinInfo> bins = new MgmtStandin.Result<>();
        // Asks for BIN rows newer than the given yyyyMMddHHmmss stamp; two rows come back, with
        // the newest record date.
        CILSDK.loadBinInfo("20240301000000", false, bins);
        assertEquals(0, bins.await().getStatus());
        assertEquals("20240402160000", bins.value.getRecordDate());
        Record[] records = bins.value.getRecords();
        assertEquals(2, records.length);
        assertEquals("625965", records[0].getBin());
        assertEquals("623058", records[1].getBin());

        // 新行可写入卡BIN库
        assertEquals(2, DBQueryUtil.updateOrInsert(RuntimeEnvironment.getApplication(), records));
        // Lookup by a full card number whose prefix is the loaded BIN 625965.
        assertEquals("中信银行银联信用卡", DBQueryUtil.queryBankByNum(RuntimeEnvironment.getApplication(), "6259651234567890"));
    }
}
