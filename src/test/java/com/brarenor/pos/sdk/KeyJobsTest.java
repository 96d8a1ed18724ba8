package com.brarenor.pos.sdk;

import android.content.Context;

import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.PaymentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 密钥下载、签到和IC卡参数下载，对着支付主机替身
 */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PaymentHost host;

    @Before
    public void setUp() throws Exception {
        host = HostStandin.connect();
    }

    @After
    public void tearDown() {
        // Without these resets, a host sending a wrong check value or no parameters would carry
        // over into the next test.
        host.setWrongCheckValue(false);
        host.setNoParams(false);
        CILSDK.destroy();
    }

    @Test
    public void downloadParamsWithProgressStoresTheKeysAndExchangesParameters() throws Exception {
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.downloadParamsWithProgress(result);

        assertNull(result.await().error);
        assertEquals(0, result.response.getStatus());
        // The exact list fixes both the order and the number of progress steps: twelve calls, from
        // 0 to 100, in a single run.
        assertEquals(Arrays.asList(0, 5, 15, 25, 35, 45, 50, 65, 75, 80, 90, 100), result.progress);
        // 虚拟POS的密钥加载器核对校验值后才存下主密钥和三把工作密钥
        for (int index : new int[]{POSConfig.MAIN_KEY_INDEX, POSConfig.PIN_KEY_INDEX, POSConfig.MAC_KEY_INDEX,
                POSConfig.MES_KEY_INDEX}) {
            assertFalse(storedKey(index).isEmpty());
        }
        // clientId is the merchant code followed by the terminal code: 898310048990001 then
        // 10000001.
        assertEquals(HostStandin.MER_CODE + HostStandin.TERM_CODE, SharedPreferencesUtils.get(context, "clientId", ""));
    }

    @Test
    public void aWrongCheckValueFromTheHostFailsTheKeyDownload() throws Exception {
        host.setWrongCheckValue(true);
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.downloadParamsWithProgress(result);

        Exception error = result.await().error;
        assertTrue(error instanceof IllegalArgumentException);
        assertEquals("CheckValue is not matched", error.getMessage());
        // The empty string is storedKey's default, so the main key was never written once the
        // check value failed.
        assertEquals("", storedKey(POSConfig.MAIN_KEY_INDEX));
    }

    @Test
    public void downloadKeysThenSignInBringsNewWorkKeysWhoseMacTheHostVerifies() throws Exception {
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        // The key from before sign-in is kept so it can be written back later, putting the
        // terminal out of step with the host.
        String mak = storedKey(POSConfig.MAC_KEY_INDEX);
        assertFalse(mak.isEmpty());
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.signIn(result);

        assertEquals(0, result.await().response.getStatus());
        // Sign-in must replace the MAC key, and the next balance inquiry being approved shows the
        // new key is the one the host uses.
        assertNotEquals(mak, storedKey(POSConfig.MAC_KEY_INDEX));
        assertEquals("00", balanceInquiry());
        // 终端的MAC密钥与主机不同步：MAC不符，主机拒绝
        SharedPrefsUtil.put(context, "NORMAL_KEY_" + POSConfig.MAC_KEY_INDEX, mak);
        assertEquals("A0", balanceInquiry());
    }

    @Test
    public void downloadIcAidParamsFetchesTheHostsListsInRounds() throws Exception {
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.downloadIcAidParams(result);

        assertEquals(0, result.await().response.getStatus());
        // 主机有4个AID（每包2个，分两轮），与随包的3个不同；保存的、交给密钥加载器的就是这些
        List<String> aids = ManageApi.getManageApi().getAIDList();
        assertEquals(4, aids.size());
        assertTrue(aids.get(3).startsWith("9F0608A000000333010106DF01"));
        List<String> capks = ManageApi.getManageApi().getICPublicKeyList();
        assertEquals(2, capks.size());
        assertTrue(capks.get(1).startsWith("9F0605A0000003339F220181DF0508"));
    }

    @Test
    public void downloadIcAidParamsFailsWhenTheHostHasNone() throws Exception {
        host.setNoParams(true);
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.downloadIcAidParams(result);

        // A host with no parameters to give surfaces as onError with this message.
        assertEquals("Input value should not be empty", result.await().error.getMessage());
        // Waits another 200 ms after the error so that a late onResult would show; the response
        // must still be null.
        HostStandin.idle(200);
        assertNull(result.response);
    }

    /**
     * Reads the key saved under NORMAL_KEY_ plus the index; the empty-string default means nothing
     * was stored.
     */
    private String storedKey(int index) {
        return (String) SharedPrefsUtil.get(context, "NORMAL_KEY_" + index, "");
    }

    /**
     * Sends a balance inquiry with card type 1, carrying only a card number and expiry, and
     * returns the host's response code; trans() turns any onError into an assertion failure.
     */
    private static String balanceInquiry() throws InterruptedException {
        CILRequest request = new CILRequest();
        request.setCardNum("6222021234567890123");
        request.setCardExpirationDate("3012");
        HostStandin.Result result = new HostStandin.Result();
        CILSDK.checkBalance(request, 1, result);
        return result.trans().getRespCode();
    }
}
