/*
 * Tests PinInputActivity on two pin pads. On the N900 the screen labels its digit keys in the
 * order the stub pad gives, and the test presses them through K21PininputImpl; on the KS8223 the
 * digits come from PinPad.setTypedPin. connect picks the model and loads the test keys through
 * CILSDK, open starts the screen with account, amount and card type extras, and awaitFinished
 * waits for it to finish and returns its result. A typed PIN comes back as an encrypted block in
 * the PIN extra. An empty PIN gives an empty array, a cancel gives result code 2049, and a pad
 * error gives 2048.
 */
package com.brarenor.sdk.base.input;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brarenor.pos.CardType;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.szzt.KS8223Connection;
import com.brarenor.pos.szzt.reader.KS8223MagCardReaderWrapper;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.R;
import com.brarenor.sdk.ScreenTests;
import com.newland.mtype.module.common.pin.K21PininputImpl;
import com.szzt.sdk.device.pinpad.PinPad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinInputTest {
    private static final String PAN = "6225881234567890123";
    // 622588 开头、16 位的是卡BIN库里的信用卡，622202 开头、19 位的是借记卡
    private static final String CREDIT_PAN = "6225880123456786";
    private static final String DEBIT_PAN = "6222021234567890123";

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void newLandPadShowsTheDeviceKeyOrderCountsTheDigitsAndReturnsTheEncryptedPin() throws Exception {
        connect("N900");
        // The key views are in a fixed order and only their labels change between openings, so
        // index i of shown is the label of keys[i].
        int[] keys = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv0};
        String before = "";
        for (int opening = 0; opening < 2; opening++) {
            PinInputActivity activity = open(PAN, "12.34", CardType.MSC_CARD);
            // 键上的数字按密码键盘每次新给出的随机顺序排列；持卡人按显示着 1-6 的键（键盘按键的位置认数字）
            StringBuilder shown = new StringBuilder();
            for (int key : keys) {
                shown.append(((TextView) activity.findViewById(key)).getText());
            }
            // Each opening must show a new order: the first is compared with the empty string, the
            // second with the first.
            assertNotEquals(before, shown.toString());
            before = shown.toString();
            int[] pressed = new int[6];
            for (int i = 0; i < 6; i++) {
                // '1' + i is the character code of digits 1 to 6, so indexOf finds the key view
                // showing each digit; this works only because each label is one character. For
                // example, if shown is "7392041856", '1' is at index 6, so the tag of keys[6] is
                // pressed.
                pressed[i] = Integer.parseInt((String) activity.findViewById(keys[before.indexOf('1' + i)]).getTag());
            }
            assertTrue(K21PininputImpl.pressKeys(pressed));

            ShadowActivity result = awaitFinished(activity);
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            byte[] pin = result.getResultIntent().getByteArrayExtra("PIN");
            // The result is compared after clearing it with the test keys, so the screen returns
            // the pad's encrypted block, not clear digits.
            assertEquals(TestKeys.expectedPinBlock("123456", PAN), TestKeys.clearPinBlock(pin));
            // Six presses must show six masking asterisks.
            assertEquals("******", ((TextView) activity.findViewById(R.id.input_pin)).getText().toString());
        }
    }

    @Test
    public void newLandPadAnswersCancelWith2049AndAPadErrorWith2048() throws Exception {
        connect("N900");
        PinInputActivity cancelled = open(PAN, "12.34", CardType.MSC_CARD);
        // typePin(null) makes the stub pad report a cancel, which the screen returns as 2049.
        assertTrue(K21PininputImpl.typePin(null));
        assertEquals(2049, awaitFinished(cancelled).getResultCode());

        // 所设 PIN 密钥索引上没有密钥时键盘报错
        int pinKeyIndex = POSConfig.PIN_KEY_INDEX;
        // With the PIN key index moved, the pad fails and the screen returns 2048 with no result
        // intent. The finally block restores the saved index so later tests find the PIN key.
        CILSDK.setTingKeyIndex(POSConfig.MAIN_KEY_INDEX, POSConfig.MAC_KEY_INDEX, 0x30, POSConfig.MES_KEY_INDEX);
        try {
            ShadowActivity failed = awaitFinished(open(PAN, "12.34", CardType.MSC_CARD));
            assertEquals(2048, failed.getResultCode());
            assertNull(failed.getResultIntent());
        } finally {
            CILSDK.setTingKeyIndex(POSConfig.MAIN_KEY_INDEX, POSConfig.MAC_KEY_INDEX, pinKeyIndex, POSConfig.MES_KEY_INDEX);
        }
    }

    @Test
    public void szztPadSkipsThePinOnlyForSmallContactlessCreditPayments() throws Exception {
        connect("KS8223");
        // 免密时不碰键盘：键盘上按的是取消
        PinPad.setTypedPin(null);
        ShadowActivity free = awaitFinished(open(CREDIT_PAN, "50.00", CardType.NFC_CARD));
        assertEquals(Activity.RESULT_OK, free.getResultCode());
        assertEquals(0, free.getResultIntent().getByteArrayExtra("PIN").length);

        PinPad.setTypedPin("123456");
        // 50.00 was skipped but 50.01 is not. The debit card and the inserted credit card each
        // need a PIN at only 12.34, so the skip needs a credit card, a contactless read and the
        // amount limit all at once.
        ShadowActivity large = awaitFinished(open(CREDIT_PAN, "50.01", CardType.NFC_CARD));
        assertEquals(TestKeys.expectedPinBlock("123456", CREDIT_PAN),
                TestKeys.clearPinBlock(large.getResultIntent().getByteArrayExtra("PIN")));

        ShadowActivity debit = awaitFinished(open(DEBIT_PAN, "12.34", CardType.NFC_CARD));
        assertEquals(TestKeys.expectedPinBlock("123456", DEBIT_PAN),
                TestKeys.clearPinBlock(debit.getResultIntent().getByteArrayExtra("PIN")));

        ShadowActivity inserted = awaitFinished(open(CREDIT_PAN, "12.34", CardType.IC_CARD));
        assertEquals(TestKeys.expectedPinBlock("123456", CREDIT_PAN),
                TestKeys.clearPinBlock(inserted.getResultIntent().getByteArrayExtra("PIN")));
    }

    @Test
    public void szztPadReturnsThePinBlockAnEmptyPinOrCancel() throws Exception {
        connect("KS8223");
        PinPad.setTypedPin("123456");
        ShadowActivity typed = awaitFinished(open(PAN, "88.00", CardType.MSC_CARD));
        assertEquals(Activity.RESULT_OK, typed.getResultCode());
        assertEquals(TestKeys.expectedPinBlock("123456", PAN),
                TestKeys.clearPinBlock(typed.getResultIntent().getByteArrayExtra("PIN")));

        // 直接按确认：空密码
        PinPad.setTypedPin("");
        ShadowActivity empty = awaitFinished(open(PAN, "88.00", CardType.MSC_CARD));
        assertEquals(Activity.RESULT_OK, empty.getResultCode());
        assertEquals(0, empty.getResultIntent().getByteArrayExtra("PIN").length);

        // A null typed PIN is a cancel on the KS8223 pad too, giving 2049.
        PinPad.setTypedPin(null);
        assertEquals(2049, awaitFinished(open(PAN, "88.00", CardType.MSC_CARD)).getResultCode());
    }

    private static void connect(String model) throws Exception {
        // The model must be set before connect builds the Pos. destroy drops any Pos from an
        // earlier test so a new one is made for this model.
        ShadowBuild.setModel(model);
        PosFactory.destroy();
        CILSDK.connect(RuntimeEnvironment.getApplication());
        TestKeys.load(CILSDK.pos.getKeysLoader());
        if ("KS8223".equals(model)) {
            // 读卡器打开时设置，PIN 结果要交给它
            KS8223MagCardReaderWrapper.mEmvInterface = ((KS8223Connection) CILSDK.pos.getConnection()).getEmvInterface();
        }
    }

    private static PinInputActivity open(String account, String amount, int cardType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinInputActivity.class);
        intent.putExtra(PinInputActivity.ACCOUNT, account);
        intent.putExtra(PinInputActivity.AMOUNT, amount);
        intent.putExtra(PinInputActivity.CARD_TYPE, cardType);
        return Robolectric.buildActivity(PinInputActivity.class, intent).setup().get();
    }

    private static ShadowActivity awaitFinished(final Activity activity) throws Exception {
        ScreenTests.awaitUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the screen calls finish, by which point its result
                // code and intent are set for the shadow to read.
                return activity.isFinishing();
            }
        });
        return shadowOf(activity);
    }
}
