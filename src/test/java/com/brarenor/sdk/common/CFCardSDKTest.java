package com.brarenor.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.brarenor.pos.PosFactory;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.management.MgmtStandin;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.ScreenTests;
import com.brarenor.sdk.base.input.PinInputActivity;
import com.brarenor.sdk.constant.Constants;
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFCardSDKTest {
    private static final String MER = "898310048990001";
    private static final String PAN = "6222021234567890123";
    private static final String MAG_TRACK2 = PAN + "=30121011234567890";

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
    public void cancellingThePinScreenEndsThePaymentWithResultError() throws Exception {
        connectN900();
        ScreenTests.loadKeys(CILSDK.pos.getKeysLoader());
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        CFCardSDK.consumeOfBank(caller, "12.34");

        CardScreen screen = new CardScreen(caller);
        assertTrue(CardReaderImpl.presentCard(CommonCardType.MSCARD, MAG_TRACK2, null));
        screen.enterPin(POSConfig.REQUEST_SWIPE_PIN, null);
        screen.finish();

        assertEquals(1, caller.requestCode);
        assertEquals(Constants.RESULT_ERROR, caller.resultCode);
        assertEquals(Constants.BANK_CONSUME, caller.data.getIntExtra(Constants.TRANS_TYPE, 0));
        assertNull(caller.data.getParcelableExtra(Constants.CONSUME_RESULT));
    }

    private static void connectN900() {
        ShadowBuild.setModel("N900");
        PosFactory.destroy();
        CILSDK.connect(RuntimeEnvironment.getApplication());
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
        private final ShadowActivity.IntentForResult started;
        private final ActivityController<CommonCardHandlerActivity> controller;

        CardScreen(Caller caller) {
            this.caller = caller;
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
                    return card.peekNextStartedActivityForResult() != null;
                }
            });
            ShadowActivity.IntentForResult pinRequest = card.getNextStartedActivityForResult();
            assertEquals(requestCode, pinRequest.requestCode);
            assertEquals(PinInputActivity.class.getName(), pinRequest.intent.getComponent().getClassName());
            controller.pause();
            final PinInputActivity pin = Robolectric.buildActivity(PinInputActivity.class, pinRequest.intent).setup().get();
            assertTrue(K21PininputImpl.typePin(digits));
            ScreenTests.awaitUi(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pin.isFinishing();
                }
            });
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
            controller.pause().stop().destroy();
            shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    private static class Progress implements ProgressMessageCallback {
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
