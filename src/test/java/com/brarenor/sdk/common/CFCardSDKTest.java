package com.brarenor.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import com.brarenor.pos.PosFactory;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.HostStandin;
import com.brarenor.pos.sdk.management.MgmtStandin;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.ScreenTests;
import com.brarenor.sdk.base.input.PinInputActivity;
import com.brarenor.sdk.constant.Constants;
import com.google.gson.JsonObject;
import com.landicorp.emvkernel.EMVEngine;
import com.newland.mtype.module.common.cardreader.CardReaderImpl;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.pin.K21PininputImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ManagementServer;
import standin.PaymentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFCardSDKTest {
    private static final String MER = "898310048990001";
    // 卡上的 EMV 数据：AID、卡序列号、应用密文等
    private static final String EMV_TAGS = "4F08A000000333010101" + "5F340101" + "9F26081122334455667788"
            + "9F270180" + "9F100807010103A0000001" + "9F36020011" + "82027C00" + "8408A000000333010101";
    // 主机替身设置里的三张卡
    private static final Card SWIPED = new Card(CommonCardType.MSCARD, "6222021234567890123", "=30121011234567890",
            POSConfig.REQUEST_SWIPE_PIN);
    /**
     * Each card's last argument is the request code the card screen must use when starting the PIN
     * screen for that card kind, and enterPin checks it.
     */
    private static final Card INSERTED = new Card(CommonCardType.ICCARD, "6214831234567890", "=3012201123456789",
            POSConfig.REQUEST_ICCARD_PIN);
    private static final Card TAPPED = new Card(CommonCardType.RFCARD, "6259651234567890", "=3012201123456789",
            POSConfig.REQUEST_NFCCARD_PIN);

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void anUnknownActivationCodeEndsInOnError() throws Exception {
        MgmtStandin.connect();
        Progress progress = new Progress();
        CFCardSDK.activateDevice("Z9Z9Z9Z9", MER, "10000002", null, progress);
        progress.await();

        assertEquals(Collections.singletonList("正在激活设备…"), progress.messages);
        assertNull(progress.response);
        assertEquals("激活码无效", progress.error.getMessage());
    }

    @Test
    public void activationDownloadsParamsAndKeysAndIsRememberedAfterwards() throws Exception {
        PaymentHost host = HostStandin.connect();
        ManagementServer server = MgmtStandin.connect();
        server.setPaymentHostPort(host.getPort());
        Progress progress = new Progress();
        CFCardSDK.activateDevice("S8C5R2D7", MER, "10000004", "token-s", progress);
        progress.await();

        assertNull(progress.error);
        assertEquals(0, progress.response.getStatus());
        assertEquals(Arrays.asList("正在激活设备…", "正在下载参数…", "正在下载密钥…"), progress.messages);
        JsonObject terminal = server.terminal(MER, "10000004");
        // The platform record ties the terminal to the SDK's virtual SN and marks activation as
        // confirmed.
        assertEquals(CILSDK.getVirtualSN(), terminal.get("snCode").getAsString());
        assertTrue(terminal.get("activationConfirmed").getAsBoolean());
        assertEquals("10000004", CILSDK.getSystemParams().getTermCode());
        assertEquals(String.valueOf(host.getPort()), CILSDK.getSystemParams().getTransPort1());
        // 签到后主机下发的参数已交换
        assertFalse(((String) SharedPreferencesUtils.get(RuntimeEnvironment.getApplication(), "clientId", "")).isEmpty());

        // 再次激活：不再访问平台，按保存的结果直接回答
        Progress again = new Progress();
        // There is no await: the repeat call answers synchronously with status 0 and sends no
        // progress messages.
        CFCardSDK.activateDevice("S8C5R2D7", MER, "10000004", "token-s", again);
        assertEquals(0, again.response.getStatus());
        assertTrue(again.messages.isEmpty());
    }

    @Test
    public void consumeRevokeRefundAndBalanceWithAnInsertedCard() throws Exception {
        Caller caller = payOnN900();
        CFCardSDK.balanceOfBank(caller);
        // The balance comes back in getTransAmt. It is read before and after so the net change can
        // be checked.
        Trans before = pay(caller, INSERTED, Constants.BANK_BALANCE, 7, "PBI", null);

        CFCardSDK.consumeOfBank(caller, "12.34");
        Trans sale = pay(caller, INSERTED, Constants.BANK_CONSUME, 1, "PER", "12.34");
        CFCardSDK.revokeOfBank(caller, sale);
        pay(caller, INSERTED, Constants.BANK_CANCEL, 5, "PVR", "12.34");

        CFCardSDK.consumeOfBank(caller, "20.00");
        sale = pay(caller, INSERTED, Constants.BANK_CONSUME, 1, "PER", "20.00");
        CFCardSDK.refundOfBank(caller, sale.getRefNum(), sale.getTransDatetime(), "5.00");
        pay(caller, INSERTED, Constants.BANK_REFUND, 6, "CTH", "5.00");

        CFCardSDK.balanceOfBank(caller);
        Trans after = pay(caller, INSERTED, Constants.BANK_BALANCE, 7, "PBI", null);
        // The revoked 12.34 sale drops out, leaving 20.00 minus the 5.00 refund: 15.00 less than
        // before.
        assertEquals(new BigDecimal(before.getTransAmt()).subtract(new BigDecimal("15.00")),
                new BigDecimal(after.getTransAmt()));
    }

    @Test
    public void preAuthItsCancelCompletionAndCompletionCancelWithASwipedCard() throws Exception {
        Caller caller = payOnN900();
        CFCardSDK.preAuth(caller, "100.00");
        Trans auth = pay(caller, SWIPED, Constants.BANK_AUTH, 7, "PPA", "100.00");
        // Cancel and completion name the auth by its date-time and getRevAuthCode. The 70.00
        // completion is below the 80.00 authorised.
        CFCardSDK.preAuthCancel(caller, "100.00", auth.getTransDatetime(), auth.getRevAuthCode());
        pay(caller, SWIPED, Constants.BANK_AUTH_CANCEL, 7, "PNP", "100.00");

        CFCardSDK.preAuth(caller, "80.00");
        auth = pay(caller, SWIPED, Constants.BANK_AUTH, 7, "PPA", "80.00");
        CFCardSDK.preAuthComp(caller, "70.00", auth.getTransDatetime(), auth.getRevAuthCode());
        Trans completion = pay(caller, SWIPED, Constants.BANK_AUTH_COMP, 7, "ACR", "70.00");
        // A completion cancel takes the whole completion Trans, as a revoke takes the whole sale.
        CFCardSDK.preAuthCompCancel(caller, completion);
        pay(caller, SWIPED, Constants.BANK_AUTH_COMP_CANCEL, 7, "PCR", "70.00");
    }

    @Test
    public void dccSaleTurnedToEdcWithATappedCard() throws Exception {
        Caller caller = payOnN900();
        CFCardSDK.consumeOfBank(caller, "30.00");
        Trans sale = pay(caller, TAPPED, Constants.BANK_CONSUME, 1, "PER", "30.00");
        // dcc2edc takes the sale and answers with trans code PER2EDC for the same amount.
        CFCardSDK.dcc2edc(caller, sale);
        pay(caller, TAPPED, Constants.DCC_TO_EDC, 7, "PER2EDC", "30.00");
    }

    @Test
    public void cancellingThePinScreenEndsThePaymentWithResultError() throws Exception {
        Caller caller = payOnN900();
        CFCardSDK.consumeOfBank(caller, "12.34");

        CardScreen screen = new CardScreen(caller);
        assertTrue(CardReaderImpl.presentCard(SWIPED.kind, SWIPED.track2, null));
        // A null PIN cancels on the PIN screen. The card screen still finishes, and the caller
        // gets RESULT_ERROR with the trans type but no Trans.
        screen.enterPin(POSConfig.REQUEST_SWIPE_PIN, null);
        screen.finish();

        assertEquals(1, caller.requestCode);
        assertEquals(Constants.RESULT_ERROR, caller.resultCode);
        assertEquals(Constants.BANK_CONSUME, caller.data.getIntExtra(Constants.TRANS_TYPE, 0));
        assertNull(caller.data.getParcelableExtra(Constants.CONSUME_RESULT));
    }

    @Test
    public void onTheA8WithoutAPinScreenThePaymentEndsWithResultError() throws Exception {
        ShadowBuild.setModel("APOS A8");
        // Build.SERIAL is a static final field, so it is set by reflection before the Pos is built
        // for this model.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A8SN20240001");
        PosFactory.destroy();
        HostStandin.connect();
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        CFCardSDK.consumeOfBank(caller, "12.34");

        CardScreen screen = new CardScreen(caller);
        // On this model the card goes in through EMVEngine instead of the N900's CardReaderImpl.
        EMVEngine.presentCard(1, SWIPED.track2, null);
        screen.enterPin(POSConfig.REQUEST_SWIPE_PIN, null);
        screen.finish();

        assertEquals(Constants.RESULT_ERROR, caller.resultCode);
        assertEquals(Constants.BANK_CONSUME, caller.data.getIntExtra(Constants.TRANS_TYPE, 0));
    }

    // 连上支付主机替身并下载密钥，打开调用 CFCardSDK 的界面
    private static Caller payOnN900() throws Exception {
        ShadowBuild.setModel("N900");
        PosFactory.destroy();
        HostStandin.connect();
        // Keys must download with status 0 before any payment. Every test that pays starts here,
        // so the Pos is rebuilt for the N900 each time.
        assertEquals(0, CILSDK.downloadKeys().getStatus());
        // setup() leaves Caller resumed, ready to start the SDK's card screen for a result.
        return Robolectric.buildActivity(Caller.class).setup().get();
    }

    // 在卡交易界面上出示卡、输入PIN，返回调用方收到的交易结果
    private static Trans pay(Caller caller, Card card, int transType, int requestCode, String transCode, String amount)
            throws Exception {
        CardScreen screen = new CardScreen(caller);
        // CardScreen must be built before the card is presented, since it takes the card activity
        // the preceding SDK call started.
        assertTrue(CardReaderImpl.presentCard(card.kind, card.track2, card.emvTags));
        screen.enterPin(card.pinRequest, "123456");
        screen.finish();

        // Request codes seen here are 1 for consume, 5 for revoke, 6 for refund, and 7 for
        // balance, the pre-auth kinds and DCC.
        assertEquals(requestCode, caller.requestCode);
        assertEquals(Constants.RESULT_OK, caller.resultCode);
        assertEquals(transType, caller.data.getIntExtra(Constants.TRANS_TYPE, 0));
        Trans trans = caller.data.getParcelableExtra(Constants.CONSUME_RESULT);
        assertEquals("00", trans.getRespCode());
        assertEquals(transCode, trans.getTransCode());
        assertEquals(card.pan, trans.getCardNo());
        // Balance queries have no expected amount, so null skips that check.
        if (amount != null) {
            assertEquals(amount, trans.getTransAmt());
        }
        return trans;
    }

    /**
     * 调用 CFCardSDK 的应用界面，记下交回的结果
     */
    public static class Caller extends Activity {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * 扮演系统：打开 CFCardSDK 启动的卡交易界面，转去密码界面再回来，最后把结果交回调用方
     */
    private static class CardScreen {
        private final Caller caller;
        /**
         * This is the intent the SDK started from Caller; finish returns the card screen's result
         * against it.
         */
        private final ShadowActivity.IntentForResult started;
        private final ActivityController<CommonCardHandlerActivity> controller;

        CardScreen(Caller caller) {
            this.caller = caller;
            // getNextStartedActivityForResult removes the entry, so a later CardScreen in the same
            // test takes the activity started by the next SDK call.
            started = shadowOf(caller).getNextStartedActivityForResult();
            assertNotNull(started);
            controller = Robolectric.buildActivity(CommonCardHandlerActivity.class, started.intent).setup();
        }

        // 等卡界面请求密码，在密码界面上输入（null 为取消）
        void enterPin(int requestCode, String digits) throws Exception {
            final ShadowActivity card = shadowOf(controller.get());
            ScreenTests.awaitUi(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // peek does not remove the entry, so the get that follows still finds the PIN
                    // request.
                    return card.peekNextStartedActivityForResult() != null;
                }
            });
            ShadowActivity.IntentForResult pinRequest = card.getNextStartedActivityForResult();
            assertEquals(requestCode, pinRequest.requestCode);
            assertEquals(PinInputActivity.class.getName(), pinRequest.intent.getComponent().getClassName());
            // The card screen is paused before the PIN screen is built, as when the system puts
            // the PIN screen in front. resume below brings it back after the result.
            controller.pause();
            final PinInputActivity pin = Robolectric.buildActivity(PinInputActivity.class, pinRequest.intent).setup().get();
            // A8 没有密码界面，即刻结束
            if (!pin.isFinishing()) {
                assertTrue(K21PininputImpl.typePin(digits));
            }
            ScreenTests.awaitUi(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pin.isFinishing();
                }
            });
            // The PIN screen's code and intent are handed to the card screen the way the system
            // delivers onActivityResult.
            card.receiveResult(pinRequest.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
            controller.resume();
        }

        void finish() throws Exception {
            final CommonCardHandlerActivity activity = controller.get();
            ScreenTests.awaitUi(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            // The card screen is torn down the way the system would before the caller gets its
            // result.
            controller.pause().stop().destroy();
            shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    private static class Card {
        final CommonCardType kind;
        final String pan;
        final String track2;
        final String emvTags;
        final int pinRequest;

        Card(CommonCardType kind, String pan, String track2Rest, int pinRequest) {
            this.kind = kind;
            this.pan = pan;
            // track2 is the PAN followed by the rest. For example, SWIPED gives
            // 6222021234567890123=30121011234567890.
            this.track2 = pan + track2Rest;
            // Swiped cards carry no EMV data; chip and contactless cards share EMV_TAGS.
            this.emvTags = kind == CommonCardType.MSCARD ? null : EMV_TAGS;
            this.pinRequest = pinRequest;
        }
    }

    private static class Progress implements ProgressMessageCallback {
        /**
         * These are written from SDK callbacks and read by the polling test thread, hence a
         * copy-on-write list and volatile fields.
         */
        final List<String> messages = new CopyOnWriteArrayList<String>();
        volatile CILResponse response;
        volatile Exception error;

        @Override
        public void progress(String message) {
            messages.add(message);
        }

        @Override
        public void onResult(CILResponse result) {
            response = result;
        }

        @Override
        public void onError(Parcelable request, Exception e) {
            error = e;
        }

        void await() throws Exception {
            ScreenTests.awaitUi(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return response != null || error != null;
                }
            });
        }
    }
}
