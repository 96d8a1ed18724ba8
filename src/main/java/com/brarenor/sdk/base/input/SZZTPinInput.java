package com.brarenor.sdk.base.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarenor.pos.szzt.KS8223KeysLoader;
import com.brarenor.pos.szzt.reader.KS8223MagCardReaderWrapper;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.R;
import com.szzt.sdk.device.DeviceManager;
import com.szzt.sdk.device.emv.EmvInterface;
import com.szzt.sdk.device.pinpad.PinPad;

/***
 * 基于 SZZT 设备密码键盘的密码输入实现
 */
@SuppressLint("ValidFragment")
public class SZZTPinInput extends BaseInput {

    private int type;
    //金额和卡类型，用于小额免密判断
    private String amount;
    private boolean creditCard;

    private EmvInterface mEmvInterface;
    private DeviceManager mDeviceManager;
    private PinPad mPinpad;


    public SZZTPinInput(int pType, String amount, boolean creditCard) {
        this.type = pType;
        this.amount = amount;
        this.creditCard = creditCard;
    }

    /**
     * Without a view, type 3 and a credit card with an amount of at most 50 returns RESULT_OK with
     * an empty PIN. The pin pad is never opened. The amount must parse as a float.
     */
    @Override
    void onViewPrepared(View view, @Nullable Bundle savedInstanceState) {
        //免密条件：type 为 3，金额不超过50，信用卡
        if (type == 3
                && Float.valueOf(amount) <= 50
                && creditCard) {
            Log.i("NoSecret", "进入免密程序处理");
            Log.i("NoSecret", "CardType : " + type);
            Intent intent = new Intent();
            byte[] pin = new byte[0];
            intent.putExtra("PIN", pin);
            setResult(Activity.RESULT_OK, intent);
        } else {
            init();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_input, container, false);
        return view;
    }

    public void init() {
        mDeviceManager = DeviceManager.createInstance(getActivity().getApplication());
        mPinpad = getPinPad();
        // The EMV interface comes from a shared static field, which the callback uses.
        mEmvInterface = KS8223MagCardReaderWrapper.mEmvInterface;
        int opened = mPinpad.open(new PinPad.OnSendKeyListerner() {
            @Override
            public void onSendKey(int i) {

            }
        });
        // The PIN is only requested when open returns a non-negative code. Otherwise this input
        // sets no result.
        if (opened >= 0) PinpadCalculatePin();
    }

    public PinPad getPinPad() {
        return KS8223KeysLoader.mPinpad;
    }

    /**
     * This runs on a new thread, so the result is set from the pin pad callback, not the main
     * thread.
     */
    private void PinpadCalculatePin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPinpad == null) mPinpad = getPinPad();

                mPinpad.setPinLimit(new byte[]{0, 4, 6, 12});
                Bundle bundle = new Bundle();
                bundle.putInt("customViewType", 4);
                mPinpad.setPinViewStyle(bundle);

                // An empty account ends with result code 2049 and no data. The pin pad is already
                // configured at this point.
                if (TextUtils.isEmpty(account)) {
                    setResult(2049, null);
                    return;
                }

                mPinpad.calculatePinBlock(POSConfig.PIN_KEY_INDEX, account.getBytes(),
                        30000, 0,
                        new PinPad.OnInputResultListener() {
                            @Override
                            public void onInputResult(int i, byte[] bytes) {
                                Intent intent = new Intent();
                                // A non-negative code is success. Zero is reported as an empty
                                // PIN, and the EMV kernel gets -5 with no bytes. Any other code
                                // passes the PIN block with length 6.
                                if (i >= 0) {
                                    //返回码为0时按空密码处理
                                    if (i == 0) {
                                        byte[] pin = new byte[0];
                                        intent.putExtra("PIN", pin);
                                        mEmvInterface.setOnlinePinEntered(-5, null, 0);
                                    } else {
                                        intent.putExtra("PIN", bytes);
                                        mEmvInterface.setOnlinePinEntered(0, bytes, 6);
                                    }
                                    setResult(Activity.RESULT_OK, intent);
                                } else {
                                    setResult(2049, null);
                                }
                            }
                        });
            }
        }).start();
    }

}
