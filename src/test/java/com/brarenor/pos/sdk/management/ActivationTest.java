package com.brarenor.pos.sdk.management;

import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final String MER = "898310048990001";

    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = MgmtStandin.connect();
    }

    @Test
    public void activationCodeBindsVirtualSnOnce() throws Exception {
        MgmtStandin.Result<CILResponse> info = new MgmtStandin.Result<>();
        // An activation code first resolves to its merchant and terminal, here the merchant's
        // terminal 10000003.
        CILSDK.getMerchantInfo("K7Q2M9X4", info);
        assertEquals(0, info.await().getStatus());
        assertEquals("上海测试便利店", info.value.getData().getMerName());
        assertEquals("10000003", info.value.getData().getTermCode());

        MgmtStandin.Result<CILResponse> active = new MgmtStandin.Result<>();
        CILSDK.activeWithCode("K7Q2M9X4", "token-a", active);
        // await returns the value, so sn is the SN bound by this activation; both the SDK's device
        // SN and the server's record must hold it.
        String sn = active.await().getData().getSnCode();
        assertEquals(0, active.value.getStatus());
        assertEquals(sn, CILSDK.getDeviceSN());
        assertEquals(sn, server.terminal(MER, "10000003").get("snCode").getAsString());

        MgmtStandin.Result<CILResponse> again = new MgmtStandin.Result<>();
        CILSDK.activeWithCode("K7Q2M9X4", again);
        // Using the same code a second time is refused with ERR_CODE_USED and leaves the bound SN
        // unchanged.
        assertEquals(ManagementServer.ERR_CODE_USED, again.await().getStatus());
        assertEquals(sn, CILSDK.getDeviceSN());

        // 带SN的通知：SN须是激活时绑定的虚拟SN
        assertEquals(0, CILSDK.notifyActived(MER, "10000003").toBlocking().single().getStatus());
        // The sync notification marks the terminal as confirmed on the server.
        assertTrue(server.terminal(MER, "10000003").get("activationConfirmed").getAsBoolean());

        // The sync variant returns an observable, and toBlocking().single() waits for its single
        // reply. This second code belongs to another merchant and terminal, whose record then
        // holds the new SN and token-b.
        CILResponse sync = CILSDK.activeWithCodeSync("P3W8N5R6", "token-b").toBlocking().single();
        assertEquals(0, sync.getStatus());
        assertEquals(sync.getData().getSnCode(),
                server.terminal("898440348120002", "20000002").get("snCode").getAsString());
        assertEquals("token-b", server.terminal("898440348120002", "20000002").get("deviceToken").getAsString());
    }

    @Test
    public void merchantAndTerminalActivationAndToken() throws Exception {
        MgmtStandin.Result<CILResponse> active = new MgmtStandin.Result<>();
        CILSDK.active(MER, "10000001", active);
        assertEquals(0, active.await().getStatus());
        // Activating by merchant and terminal code binds the SDK's current device SN.
        assertEquals(CILSDK.getDeviceSN(), active.value.getData().getSnCode());
        assertEquals(0, CILSDK.activeSync(MER, "10000001", "token-c").toBlocking().single().getStatus());

        MgmtStandin.Result<CILResponse> token = new MgmtStandin.Result<>();
        CILSDK.uploadDeviceToken(MER, "10000001", "token-d", token);
        assertEquals(0, token.await().getStatus());
        // The uploaded token replaces the one stored on the terminal record.
        assertEquals("token-d", server.terminal(MER, "10000001").get("deviceToken").getAsString());

        MgmtStandin.Result<CILResponse> notified = new MgmtStandin.Result<>();
        CILSDK.notifyActived(MER, "10000001", true, notified);
        assertEquals(0, notified.await().getStatus());
        // This notification's callback arrives on the main thread.
        assertTrue(notified.onMainThread);

        // 拒绝原样带着状态和消息回来
        MgmtStandin.Result<CILResponse> unknown = new MgmtStandin.Result<>();
        CILSDK.active(MER, "19999999", unknown);
        // Terminal 19999999 is unknown to the server, so it is refused with ERR_TERM.
        assertEquals(ManagementServer.ERR_TERM, unknown.await().getStatus());
        assertEquals("商户号或终端号错误", unknown.value.getMessage());
    }

    @Test
    public void unknownActivationCodeIsRefused() throws Exception {
        MgmtStandin.Result<CILResponse> active = new MgmtStandin.Result<>();
        CILSDK.activeWithCode("ZZ00ZZ00", active);
        assertEquals(ManagementServer.ERR_CODE, active.await().getStatus());
        assertEquals("激活码无效", active.value.getMessage());
        // A refused code binds nothing, so no virtual SN is stored.
        assertEquals("", CILSDK.getVirtualSN());
    }
}
