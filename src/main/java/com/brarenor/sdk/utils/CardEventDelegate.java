/*
 * Ties the card reader to an Activity's life cycle: onCreate stores the callbacks, onResume opens
 * the reader, onPause cancels it and onDestroy drops the callbacks. Results from the screens the
 * reader starts come back through onActivityResult and are passed to the SDK card event handler as
 * Messages. The isOver flag, set once a successful result has been passed on, stops later resumes
 * from opening the reader again.
 */
package com.brarenor.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.sdk.CILSDK;

public class CardEventDelegate {
    private final static String TAG = "CardEventDelegate";

    /**
     * Never reset to false, so one delegate serves a single card read.
     */
    private boolean isOver = false;
    private ICardHandlerResult iCardHandlerResult;


    private IPosTransferListener iPosTransferListener;


    public void onCreate(@NonNull Activity activity, @NonNull ICardHandlerResult iCardHandlerResult, IPosTransferListener iPosTransferListener) {
        this.iCardHandlerResult = iCardHandlerResult;
        this.iPosTransferListener = iPosTransferListener;
    }

    public void onPause() {
        try {
            // Failures are logged, not passed to the caller.
            CILSDK.pos.cancelCardReader();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "关闭刷卡模块失败");
        }
    }

    public void onResume(@NonNull Activity activity) {
        openCardReader(activity);
    }

    public void onDestroy() {
        // After this, openCardReader finds no callback and does nothing.
        iPosTransferListener = null;
        iCardHandlerResult = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Message.obtain gives a message with what 0; request codes other than 16, 17 and 18
            // send it unchanged and still set isOver.
            Message msg = Message.obtain();
            switch (requestCode) {
                // Requests 16, 17 and 18 are handled the same way: the PIN bytes from the result
                // are sent with what 19.
                case 16: {
                    byte[] pin = data.getByteArrayExtra("PIN");
                    msg.what = 19;
                    msg.obj = pin;
                }
                break;
                case 17: {
                    byte[] pin = data.getByteArrayExtra("PIN");
                    msg.what = 19;
                    msg.obj = pin;
                }
                break;
                case 18: {
                    byte[] pin = data.getByteArrayExtra("PIN");
                    msg.what = 19;
                    msg.obj = pin;
                }
                break;
                default:
                    break;
            }
            unlock(msg);
            isOver = true;

        }

        // Result codes 2048 and 2049 send what 21 with no payload and leave isOver unchanged, so
        // the reader can open again on the next resume.
        if (resultCode == 2048 || resultCode == 2049) {
            Message msg = new Message();
            msg.what = 21;
            msg.obj = null;
            unlock(msg);
        }
    }

    private void unlock(Message msg) {
        try {
            CILSDK.pos.getCardEventHandler().unlock(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCardReader(Activity activity) {
        try {
            // The reader opens only when the connection is idle, no result has been passed on yet,
            // a callback exists and it returns a non-empty amount; that amount is passed to the
            // SDK.
            if (!CILSDK.pos.getConnection().isBusy() && !isOver && iCardHandlerResult != null && !TextUtils.isEmpty(iCardHandlerResult.getAmount())) {
                CILSDK.pos.openCardReader(iCardHandlerResult.getAmount(), iPosTransferListener);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Errors are shown as a short toast, with empty text when the exception has no
            // message.
            Toast.makeText(activity, e.getMessage() == null ? "" : e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
