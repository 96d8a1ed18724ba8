/*
 * Runs device activation for the card SDK and launches card transactions. activateDevice chains
 * four asynchronous steps with RxJava flatMaps: activation by code, system-parameter download, key
 * download and a server notification. Each step continues only when the previous response has
 * status 0; otherwise it becomes an error that skips the remaining steps. Success of the last step
 * sets three SharedPreferences flags, two of which let a later call return at once. The other
 * static methods each build an Intent for CommonCardHandlerActivity with a TRANS_TYPE and that
 * transaction's extras, then start it for a result from the calling Activity.
 */
package com.brarenor.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.GsonUtils;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.sdk.R;
import com.brarenor.sdk.constant.Constants;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no instance state; activation progress is persisted under the SharedPreferences keys below
 * and through CILSDK.
 */
public class CFCardSDK {
    private final static String TAG = "CFCardSDK";
    private static final String NEW_ACTIVATION_TAG = "ACTIVATION_TAG";
    /**
     * Public so other code can read the same flag; it is written on successful activation but is
     * not checked by activateDevice's early return.
     */
    public static final String HAD_DOWNLOAD_SYSTEM_PARAMS = "HAD_DOWNLOAD_SYSTEM_PARAMS";
    private static final String HAD_ACTIVATED = "had activated";
    /**
     * The stored preference key is this literal text, not the constant's name.
     */
    private static final String HAD_DOWNLOAD_KEYS = "CIL_INIT_SUCCESS";

    /**
     * Reports through callback: progress strings along the way, onResult with the final response,
     * or onError(null, exception) on failure. callback may be null at every point, and deviceToken
     * may be null, as the shorter overload passes.
     */
    public static void activateDevice(@NonNull final String activeCode, @NonNull final String merCode, @NonNull final String termCode, final String deviceToken, final ProgressMessageCallback callback) {
        // CILSDK.context must be set before this call, otherwise this line throws a
        // NullPointerException.
        final Context ctx = CILSDK.context.getApplicationContext();
        boolean hadActivated = (boolean) SharedPreferencesUtils.get(ctx, HAD_ACTIVATED, false);
        boolean hadDownloaded = (boolean) SharedPreferencesUtils.get(ctx, HAD_DOWNLOAD_KEYS, false);
        Log.d(TAG, String.format(Locale.getDefault(), "hadActivated = %b,hadDownloaded = %b", hadActivated, hadDownloaded));
        // Both flags must be true to skip the chain; a device with only the activation flag set
        // runs all four steps again. The "OK" result is delivered synchronously on the caller's
        // thread.
        if (hadActivated && hadDownloaded) {
            if (callback != null) {
                callback.onResult(new CILResponse(0, "OK"));
            }
            return;
        }
        // Final success handler, run on the main thread because of observeOn. It receives the
        // notifyActived response, and only a status-0 response sets the flags; any other response
        // still goes to onResult unchanged, so callers must check its status.
        Action1<CILResponse> action1 = new Action1<CILResponse>() {

            @Override
            public void call(CILResponse cilResponse) {
                Log.d(TAG, GsonUtils.toJson(cilResponse));
                if (cilResponse != null && cilResponse.getStatus() == 0) {
                    SharedPreferencesUtils.put(ctx, HAD_ACTIVATED, true);
                    SharedPreferencesUtils.put(ctx, HAD_DOWNLOAD_KEYS, true);
                    SharedPreferencesUtils.put(ctx, HAD_DOWNLOAD_SYSTEM_PARAMS, true);
                }
                if (callback != null) {
                    callback.onResult(cilResponse);
                }
            }

        };

        // Receives every failure: sendError results for a null or nonzero response and exceptions
        // thrown inside a step. Only the message is kept in a new Exception, so the original type
        // and stack trace never reach the callback, and the response argument is null.
        Action1<Throwable> throwableAction1 = new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Exception e = new Exception(throwable.getMessage());
                CILLog.e(TAG, e);
                if (callback != null) {
                    callback.onError(null, e);
                }
            }

        };

        if (callback != null) {
            // This first progress message is sent synchronously on the calling thread, before the
            // chain is subscribed.
            callback.progress(ctx.getString(R.string.str_pos_activation_tip));
        }

        // Step two needs status 0 and non-null data from activation. It stores the returned SN
        // code as the virtual SN and passes that SN with the caller's merCode and termCode to the
        // parameter download. A null response fails with a resource message; a nonzero one fails
        // with its own message.
        Func1<CILResponse, Observable<CILResponse>> func1 = new Func1<CILResponse, Observable<CILResponse>>() {

            @Override
            public Observable<CILResponse> call(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getStatus() == 0 && cilResponse.getData() != null) {
                    CILResponse.Info data = cilResponse.getData();
                    CILSDK.storeVirtualSN(data.getSnCode());
                    if (callback != null) {
                        callback.progress(ctx.getString(R.string.str_pos_activation_tip3));
                    }
                    return CILSDK.downloadParamsSync(merCode, termCode, data.getSnCode());
                }
                return sendError(cilResponse == null ? ctx.getString(R.string.str_pos_activation_tip2) : cilResponse.getMessage());
            }

        };

        // Step three saves the downloaded parameters with setSystemParams, which func3 reads back,
        // so this step must come first. The key download sits inside Observable.create so it runs
        // only on subscription, and any exception it throws becomes onError.
        Func1<CILResponse, Observable<CILResponse>> func2 = new Func1<CILResponse, Observable<CILResponse>>() {

            @Override
            public Observable<CILResponse> call(CILResponse response) {
                if (response != null && response.getStatus() == 0 && response.getData() != null) {
                    CILSDK.setSystemParams(response.getData());
                    return Observable.create(new Observable.OnSubscribe<CILResponse>() {

                        @Override
                        public void call(Subscriber<? super CILResponse> subscriber) {
                            if (callback != null) {
                                callback.progress(ctx.getString(R.string.str_pos_activation_tip4));
                            }
                            try {
                                CILResponse response = CILSDK.downloadKeys();
                                subscriber.onNext(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }

                    });

                }

                return sendError(response == null ? ctx.getString(R.string.str_pos_activation_tip2) : response.getMessage());
            }

        };

        // Step four checks only the status, not the data. Merchant and terminal codes come from
        // the stored system parameters, not from this method's arguments; if those parameters are
        // gone, it fails with a fixed message.
        Func1<CILResponse, Observable<CILResponse>> func3 = new Func1<CILResponse, Observable<CILResponse>>() {

            @Override
            public Observable<CILResponse> call(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getStatus() == 0) {
                    CILResponse.Info data = CILSDK.getSystemParams();
                    if (data == null) {
                        return sendError("本地数据已经被清除，请联系客服");
                    }
                    return CILSDK.notifyActived(data.getMerCode(), data.getTermCode());
                }
                return sendError(cilResponse == null ? ctx.getString(R.string.str_pos_activation_tip2) : cilResponse.getMessage());
            }

        };

        // activate -> download params -> download keys -> notify server
        Observable<CILResponse> o = CILSDK.activeWithCodeSync(activeCode, deviceToken);
        // subscribeOn(io) starts the subscription on an IO thread, and observeOn affects only what
        // follows it. The two final handlers therefore run on the main thread, while progress
        // calls inside the steps run on whichever thread emits.
        o.flatMap(func1).flatMap(func2).flatMap(func3).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(action1, throwableAction1);
    }

    /**
     * Convenience overload that passes a null device token.
     */
    public static void activateDevice(@NonNull String activeCode, @NonNull String merCode, @NonNull String termCode, ProgressMessageCallback callback) {
        activateDevice(activeCode, merCode, termCode, null, callback);
    }

    /**
     * Nothing happens until subscription, then a plain Throwable carrying the message is
     * signalled; flatMap forwards it straight to the error handler.
     */
    private static Observable<CILResponse> sendError(final String error) {
        return Observable.create(new Observable.OnSubscribe<CILResponse>() {
            @Override
            public void call(Subscriber<? super CILResponse> subscriber) {
                subscriber.onError(new Throwable(error));
            }
        });
    }

    /**
     * The amount is passed as the string extra "consume_amount" with request code 1. Only an
     * Activity context starts anything; any other context returns with no effect, and the result
     * arrives in that Activity's onActivityResult.
     */
    public static void consumeOfBank(@NonNull final Context context, @NonNull String amount) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_CONSUME);
        intent.putExtra("consume_amount", amount);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * The Trans goes in as an extra, which requires Trans to be Parcelable or Serializable;
     * request code 5.
     */
    public static void revokeOfBank(@NonNull final Context context, @NonNull Trans trans) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_CANCEL);
        intent.putExtra("swiped_display_data", trans);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 5);
        }
    }

    /**
     * The refund is identified by reference number, trade date and amount, all passed as strings;
     * request code 6.
     */
    public static void refundOfBank(@NonNull final Context context, @NonNull String refNum, @NonNull String tradeDate, @NonNull String tradeAmount) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_REFUND);
        intent.putExtra("reference", refNum);
        intent.putExtra("TRADE_DATE", tradeDate);
        intent.putExtra("TRADE_AMOUNT", tradeAmount);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 6);
        }
    }

    /**
     * Carries only the transaction type; request code 7, the value every launcher after this one
     * also uses.
     */
    public static void balanceOfBank(@NonNull final Context context) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_BALANCE);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

    /**
     * Reuses the "consume_amount" key that consumeOfBank uses for the amount.
     */
    public static void preAuth(@NonNull final Context context, @NonNull String amount) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_AUTH);
        intent.putExtra("consume_amount", amount);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

    /**
     * Sends the amount, trade date and authorization code of the pre-authorization being
     * cancelled.
     */
    public static void preAuthCancel(@NonNull final Context context, @NonNull String amount, @NonNull String tradeDate, @NonNull String revAuthCode) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_AUTH_CANCEL);
        intent.putExtra("consume_amount", amount);
        intent.putExtra("TRADE_DATE", tradeDate);
        intent.putExtra("REV_AUTH_CODE", revAuthCode);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

    /**
     * Uses the same extras as preAuthCancel and differs only in TRANS_TYPE.
     */
    public static void preAuthComp(@NonNull final Context context, @NonNull String amount, @NonNull String tradeDate, @NonNull String revAuthCode) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_AUTH_COMP);
        intent.putExtra("consume_amount", amount);
        intent.putExtra("TRADE_DATE", tradeDate);
        intent.putExtra("REV_AUTH_CODE", revAuthCode);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

    /**
     * Sends the stored Trans under "swiped_display_data", the same key revokeOfBank uses.
     */
    public static void preAuthCompCancel(@NonNull final Context context, @NonNull Trans trans) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.BANK_AUTH_COMP_CANCEL);
        intent.putExtra("swiped_display_data", trans);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

    /**
     * Sends the Trans under the same key, with the DCC_TO_EDC type.
     */
    public static void dcc2edc(@NonNull final Context context, @NonNull Trans trans) {
        Intent intent = new Intent(context, CommonCardHandlerActivity.class);
        intent.putExtra("TRANS_TYPE", Constants.DCC_TO_EDC);
        intent.putExtra("swiped_display_data", trans);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 7);
        }
    }

}
