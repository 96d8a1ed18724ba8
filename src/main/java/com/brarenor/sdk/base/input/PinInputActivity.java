/*
 * Hosts the device-specific PIN entry fragment. It reads the account from the launching intent and
 * picks a BaseInput by the POS type reported by CILSDK.pos. It then hands that input the account
 * and adds it over the activity's content view.
 */
package com.brarenor.sdk.base.input;

import android.app.Activity;
import android.os.Bundle;

import com.brarenor.pos.PosType;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.model.Record;
import com.brarenor.pos.sdk.util.CardBinDBHelper;

import java.io.IOException;

/**
 * 密码输入界面：N900 用 NewLandPinInput，KS8223 用 SZZTPinInput。
 * 结果：RESULT_OK 带 "PIN"（加密的PIN块，免密或空密码时为空数组），出错 2048，取消 2049
 */
public class PinInputActivity extends Activity {
    private static final String TAG = "PinInputActivity";

    public static final String ACCOUNT = "account";
    public static final String AMOUNT = "amount";
    public static final String CARD_TYPE = "card_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(ACCOUNT);
        BaseInput input;
        if (CILSDK.pos.getType() == PosType.KS8223) {
            // The card type extra defaults to 0 when it is absent.
            input = new SZZTPinInput(getIntent().getIntExtra(CARD_TYPE, 0), getIntent().getStringExtra(AMOUNT),
                    isCreditCard(account));
        } else if (CILSDK.pos.getType() == PosType.N900) {
            input = new NewLandPinInput();
        } else {
            // 其他设备没有密码输入界面
            setResult(2048);
            finish();
            return;
        }
        input.account = account;
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, input).commit();
        }
    }

    /**
     * 按卡BIN判断是否信用卡，用于小额免密
     */
    private boolean isCreditCard(String account) {
        if (account == null) {
            return false;
        }
        // createDataBase copies card_bin.db from assets only if it is not already present. A copy
        // failure is logged and treated as not a credit card.
        CardBinDBHelper helper = new CardBinDBHelper(this, "card_bin.db");
        try {
            helper.createDataBase();
        } catch (IOException e) {
            CILLog.e(TAG, e);
            return false;
        }
        helper.openDataBase();
        Record record = helper.queryByBin(account);
        // Only a found record whose credit flag is "1" counts. No match, or any other flag, gives
        // false.
        return record != null && "1".equals(record.getCreditFlag());
    }
}
