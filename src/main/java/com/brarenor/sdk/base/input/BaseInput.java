/*
 * Base Fragment for PIN entry screens. onViewCreated captures the hosting Activity and the
 * input_pin view, then hands off to the subclass hook onViewPrepared. Subclasses report progress
 * by sending MSG_INPUT_LEN to mHandler, which redraws the mask on the main thread. They finish
 * through setResult, which posts the result onto the same handler, so the result is ordered
 * against pending mask updates.
 */
package com.brarenor.sdk.base.input;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.R;

/**
 * 密码输入界面的基类，由 PinInputActivity 承载，结果交回承载它的 Activity
 */
public abstract class BaseInput extends Fragment {
    /**
     * 已输入位数变化，arg1 为位数
     */
    static final int MSG_INPUT_LEN = 32;

    protected ImageView cancel;
    protected Activity inputActivity;
    //卡号，参与PIN块计算
    protected String account;
    protected int pikIndex = POSConfig.PIN_KEY_INDEX;

    private TextView inputPin;

    /**
     * Bound to the main looper so that messages sent from any thread can touch views. The inputPin
     * check drops updates that arrive before the view exists.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INPUT_LEN && inputPin != null) {
                // 按已输入的位数画出密码掩码
                StringBuilder sb = new StringBuilder();
                // arg1 of 0 clears the field, and arg1 of 4 shows four asterisks.
                for (int i = 0; i < msg.arg1; i++) {
                    sb.append('*');
                }
                inputPin.setText(sb.toString());
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputActivity = getActivity();
        inputPin = (TextView) view.findViewById(R.id.input_pin);
        // Runs after inputActivity and inputPin are set, so subclasses can rely on both.
        onViewPrepared(view, savedInstanceState);
    }

    abstract void onViewPrepared(View view, @Nullable Bundle savedInstanceState);

    protected void setResult(int code, Intent data) {
        setResult(code, data, false);
    }

    /**
     * 把结果交给承载的 Activity 并关闭它，可在任意线程调用
     *
     * @param finishNow 为 true 时不等界面上未处理的刷新，立即结束
     */
    protected void setResult(final int code, final Intent data, boolean finishNow) {
        final Activity activity = inputActivity;
        // Before onViewCreated has run there is no Activity, and the result is silently dropped.
        if (activity == null) {
            return;
        }
        Runnable result = new Runnable() {
            @Override
            public void run() {
                activity.setResult(code, data);
                activity.finish();
            }
        };
        if (finishNow) {
            // Jumping the queue finishes ahead of any mask redraws still pending; a plain post
            // lets them run first.
            mHandler.postAtFrontOfQueue(result);
        } else {
            mHandler.post(result);
        }
    }
}
