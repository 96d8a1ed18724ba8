/*
 * Opens the SZZT pinpad and collects an encrypted online PIN, reporting the outcome both to the
 * EMV kernel and to the caller through setResult. When the view is prepared, init opens the pinpad
 * held by KS8223KeysLoader. On success it starts a background thread that calls calculatePinBlock
 * for the account. The thread and the pinpad callback share the mPinpad and mEmvInterface fields
 * set in init.
 */
package com.brarenor.sdk.base.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

public class SZZTPinInput extends BaseInput {

    private PinPad mPinpad;
    private EmvInterface mEmvInterface;
    private DeviceManager mDeviceManager;

    @Override
    void onViewPrepared(View view, @Nullable Bundle savedInstanceState) {
        // The pinpad is opened each time the view is prepared, not when the object is created.
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_input, container, false);
    }


    /**
     * 打开键盘并开始输入密码
     */
    public void init() {
        mDeviceManager = DeviceManager.createInstance(getActivity().getApplication());
        mPinpad = getPinPad();
        // The EMV interface is read from a static on the reader wrapper, so it must already be set
        // there before the PIN callback reaches setOnlinePinEntered.
        mEmvInterface = KS8223MagCardReaderWrapper.mEmvInterface;
        // Key events are ignored; only the return code of open decides whether PIN entry starts.
        int open = mPinpad.open(new PinPad.OnSendKeyListerner() {
            @Override
            public void onSendKey(int i) {
            }
        });//打开键盘

        // A negative open code starts no PIN entry and sets no result.
        if (open >= 0) {
            PinpadCalculatePin();
        }
    }

    /**
     * 获取键盘
     */
    public PinPad getPinPad() {
        return KS8223KeysLoader.mPinpad;
    }

    /**
     * 联机获取pin
     */
    private void PinpadCalculatePin() {
        //联机获取PIN
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPinpad == null) {
                    mPinpad = getPinPad();
                }
                // 设置密码长度限制
                mPinpad.setPinLimit(new byte[]{0, 6});
                // 界面字符样式配置
                Bundle bd = new Bundle();
                bd.putInt("customViewType", 4);
                mPinpad.setPinViewStyle(bd);
                // An empty account never reaches the pinpad and ends with result code 2049.
                if (TextUtils.isEmpty(account)) {
                    setResult(2049, null);
                } else {
                    // The call returns at once; the outcome arrives later in onInputResult, with
                    // 30000 passed as the timeout argument.
                    mPinpad.calculatePinBlock(POSConfig.PIN_KEY_INDEX, account.getBytes(), 30000,
                            0, new PinPad.OnInputResultListener() {

                                @Override
                                public void onInputResult(int retCode, byte[] data) {
                                    Intent data1 = new Intent();
                                    // A negative retCode sets 2049 without informing the EMV
                                    // interface; any non-negative code ends with RESULT_OK.
                                    if (retCode >= 0) {
                                        if (retCode == 0) {//密码为空
                                            // An empty entry is reported as a zero-length PIN, and
                                            // the EMV interface gets code -5 with no data.
                                            byte[] pin = "".getBytes();
                                            //密码为空，pin置空
                                            data1.putExtra("PIN", pin);
                                            mEmvInterface.setOnlinePinEntered(-5, null, 0);
                                        } else {
                                            // Any positive retCode passes the returned block both
                                            // to the caller and to the EMV interface with length
                                            // 6.
                                            data1.putExtra("PIN", data);
                                            mEmvInterface.setOnlinePinEntered(0, data, 6);
                                        }
                                        setResult(Activity.RESULT_OK, data1);
                                    } else {
                                        setResult(2049, null);
                                    }
                                }
                            });
                }
            }
        }).start();
    }
}
