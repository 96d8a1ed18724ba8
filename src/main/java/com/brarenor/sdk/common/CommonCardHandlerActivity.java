/*
 * Runs one card transaction chosen by the TRANS_TYPE extra. CardEventDelegate drives card reading,
 * with every lifecycle call forwarded to it. It calls back onEventStart to show a progress dialog,
 * sendPinRequest to open PinInputActivity, and onCardEventFinished once the card is read.
 * cardReaderHandler then builds a CILRequest and dispatches it to the matching CILSDK call. Every
 * outcome, whether SDK result, SDK error, read failure or unsupported type, ends in finishWith,
 * which sets the result and closes the activity on the UI thread.
 */
package com.brarenor.sdk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.brarenor.pos.CardType;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.sdk.base.input.PinInputActivity;
import com.brarenor.sdk.constant.Constants;
import com.brarenor.sdk.utils.CILPayUtil;
import com.brarenor.sdk.utils.CardEventDelegate;
import com.brarenor.sdk.utils.ICardHandlerResult;

/**
 * 卡交易界面：读卡、请求密码、按 TRANS_TYPE 发起交易，
 * 结果以 Constants.RESULT_OK / RESULT_ERROR 返回，Intent 带 TRANS_TYPE 和交易结果 Trans（CONSUME_RESULT）
 */
public class CommonCardHandlerActivity extends Activity implements ICardHandlerResult, IPosTransferListener {
    private static final String TAG = "CommonCardHandler";

    /**
     * Owns the card-reading flow; PIN results reach it only through the forwarded
     * onActivityResult.
     */
    private final CardEventDelegate cardEventDelegate = new CardEventDelegate();
    private int transType;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields UNKNOWN, which reaches the default branches: the amount comes
        // from CONSUME_AMOUNT and the transaction fails as unsupported.
        transType = getIntent().getIntExtra(Constants.TRANS_TYPE, Constants.UNKNOWN);
        // The activity is passed in every position, since it implements both ICardHandlerResult
        // and IPosTransferListener.
        cardEventDelegate.onCreate(this, this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cardEventDelegate.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardEventDelegate.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cardEventDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Called on the UI thread, runOnUiThread runs at once, so the dialog is dismissed before
        // the window goes away.
        waitLoadingDismiss();
        cardEventDelegate.onDestroy();
        super.onDestroy();
    }

    /**
     * 原交易（撤销、预授权完成撤销、DCC转EDC）
     */
    private Trans getOriginTrans() {
        // Null when the caller supplied no original transaction.
        return getIntent().getParcelableExtra(Constants.SWIPED_DISPLAY_DATA);
    }

    @Override
    public String getAmount() {
        // Cancels take the original amount, refunds take TRADE_AMOUNT, balance queries take no
        // amount, and every other type, including consume and pre-auth, reads CONSUME_AMOUNT.
        switch (transType) {
            case Constants.BANK_CANCEL:
            case Constants.BANK_AUTH_COMP_CANCEL:
            case Constants.DCC_TO_EDC:
                Trans trans = getOriginTrans();
                return trans == null ? null : trans.getTransAmt();
            case Constants.BANK_REFUND:
                return getIntent().getStringExtra(Constants.TRADE_AMOUNT);
            case Constants.BANK_BALANCE:
                //查余额没有金额
                return Constants.AMOUNT_IS_NONE;
            default:
                return getIntent().getStringExtra(Constants.CONSUME_AMOUNT);
        }
    }

    @Override
    public void cardReaderHandler(boolean makeInputCode, int cardInputMode, CardInfo cardInfo) {
        CILRequest request = new CILRequest();
        request.setCardNum(cardInfo.getCardNumber());
        request.setCardExpirationDate(cardInfo.getCardExpirationDate());
        request.setSecondTrack(cardInfo.getTrack2());
        request.setField55(cardInfo.getField55());
        request.setCardSequenceNumber(cardInfo.getSequenceSerialNum());
        // The PIN block is attached only when the card event produced one; see
        // onCardEventFinished.
        if (makeInputCode) {
            request.setPinEmv(cardInfo.getPinBins());
        }
        request.setAmount(getAmount());

        // This callback may fire off the UI thread. Both paths end in finishWith, which moves the
        // work to the UI thread.
        Callback<CILResponse> callback = new Callback<CILResponse>() {
            @Override
            public void onResult(CILResponse result) {
                // The result code comes from CILPayUtil.isTransSuccess. The Trans is returned in
                // either case, so callers can inspect a declined response.
                finishWithTrans(result == null ? null : result.getTrans());
            }

            @Override
            public void onError(Parcelable request, Exception e) {
                cardHandlerError(e);
            }
        };

        Trans origin = getOriginTrans();
        switch (transType) {
            case Constants.BANK_CONSUME:
                CILSDK.consume(request, cardInputMode, callback);
                break;
            case Constants.BANK_CANCEL:
                setOrigin(request, origin);
                CILSDK.revokeConsume(request, cardInputMode, callback);
                break;
            case Constants.BANK_REFUND:
                // A refund takes the reference number and date from intent extras rather than from
                // an original Trans.
                request.setReferenceNumber(getIntent().getStringExtra(Constants.reference));
                request.setTransDatetime(getIntent().getStringExtra(Constants.TRADE_DATE));
                CILSDK.returnConsume(request, cardInputMode, callback);
                break;
            case Constants.BANK_BALANCE:
                CILSDK.checkBalance(request, cardInputMode, callback);
                break;
            case Constants.BANK_AUTH:
                CILSDK.preAuth(request, cardInputMode, callback);
                break;
            case Constants.BANK_AUTH_CANCEL:
                // Pre-auth cancel and completion both need the date and authorization code of the
                // pre-auth, passed as extras.
                request.setTransDatetime(getIntent().getStringExtra(Constants.TRADE_DATE));
                request.setRevAuthCode(getIntent().getStringExtra(Constants.REV_AUTH_CODE));
                CILSDK.revokePreAuth(request, cardInputMode, callback);
                break;
            case Constants.BANK_AUTH_COMP:
                request.setTransDatetime(getIntent().getStringExtra(Constants.TRADE_DATE));
                request.setRevAuthCode(getIntent().getStringExtra(Constants.REV_AUTH_CODE));
                CILSDK.preAuthComplete(request, cardInputMode, callback);
                break;
            case Constants.BANK_AUTH_COMP_CANCEL:
                setOrigin(request, origin);
                CILSDK.revokePreAuthComplete(request, cardInputMode, callback);
                break;
            case Constants.DCC_TO_EDC:
                // The DCC conversion copies the original's identifiers, then its currencies,
                // billing amount and transaction code. This SDK call takes no card input mode.
                setOrigin(request, origin);
                request.setTransCurr(origin.getTransCurr());
                request.setBillingCurr(origin.getBillingCurr());
                request.setBillingAmt(origin.getBillingAmt());
                request.setOriginTransCode(origin.getTransCode());
                CILSDK.dccToEdc(request, callback);
                break;
            default:
                // Unknown types never reach the SDK and end with RESULT_ERROR and no Trans.
                cardHandlerError(new Exception("不支持的交易类型：" + transType));
                break;
        }
    }

    /**
     * 原交易的参考号、授权码、批次号、流水号和日期
     */
    private static void setOrigin(CILRequest request, Trans origin) {
        // Overwrites any reference, auth code, batch, trace and date already on the request, so it
        // is called before the type-specific setters.
        request.setReferenceNumber(origin.getRefNum());
        request.setRevAuthCode(origin.getRevAuthCode());
        request.setBatchNum(origin.getBatchNum());
        request.setTraceNum(origin.getTraceNum());
        request.setTransDatetime(origin.getTransDatetime());
    }

    @Override
    public void waitLoadingShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created lazily once and reused. It cannot be cancelled, so Back cannot hide it
                // mid-transaction.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(CommonCardHandlerActivity.this);
                    loadingDialog.setMessage("交易处理中，请稍候…");
                    loadingDialog.setCancelable(false);
                }
                // Showing a dialog on a finishing activity would attach a window that is about to
                // go away.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void waitLoadingDismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void cardHandlerError(Exception e) {
        Log.e(TAG, "卡交易失败", e);
        // RESULT_ERROR with a null CONSUME_RESULT tells the caller that no transaction response
        // exists.
        finishWith(Constants.RESULT_ERROR, null);
    }

    private void finishWithTrans(Trans trans) {
        finishWith(CILPayUtil.isTransSuccess(trans) ? Constants.RESULT_OK : Constants.RESULT_ERROR, trans);
    }

    private void finishWith(final int resultCode, final Trans trans) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread here, so the dismissal happens before finish().
                waitLoadingDismiss();
                Intent data = new Intent();
                data.putExtra(Constants.TRANS_TYPE, transType);
                data.putExtra(Constants.CONSUME_RESULT, trans);
                setResult(resultCode, data);
                finish();
            }
        });
    }

    @Override
    public void onEventStart() {
        waitLoadingShow();
    }

    @Override
    public void sendPinRequest(final String pan) {
        // The card type is read on the calling thread, before posting, so the request code matches
        // the card that asked for the PIN.
        final int cardType = CILSDK.pos.getCardEventHandler().getCardType();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CommonCardHandlerActivity.this, PinInputActivity.class);
                intent.putExtra(PinInputActivity.ACCOUNT, pan);
                // Shows the same amount that getAmount sends with the transaction, for example
                // null for balance queries.
                intent.putExtra(PinInputActivity.AMOUNT, getAmount());
                intent.putExtra(PinInputActivity.CARD_TYPE, cardType);
                startActivityForResult(intent, pinRequestCode(cardType));
            }
        });
    }

    /**
     * 按卡类型取请求码，CardEventDelegate 据此把PIN交回读卡流程
     */
    private static int pinRequestCode(int cardType) {
        // IC and NFC cards get their own codes; every other type, including magnetic swipe, uses
        // the swipe code.
        switch (cardType) {
            case CardType.IC_CARD:
                return POSConfig.REQUEST_ICCARD_PIN;
            case CardType.NFC_CARD:
                return POSConfig.REQUEST_NFCCARD_PIN;
            default:
                return POSConfig.REQUEST_SWIPE_PIN;
        }
    }

    @Override
    public void onCardEventFinished(boolean success, CardInfo info) {
        // A read that is unsuccessful or has no data ends with RESULT_ERROR before any SDK call.
        if (!success || info == null) {
            cardHandlerError(new Exception("读卡失败"));
            return;
        }
        byte[] pin = info.getPinBins();
        // A null or empty PIN block means no PIN is sent, and the card type is used as the input
        // mode.
        cardReaderHandler(pin != null && pin.length > 0, info.getCardType(), info);
    }

    @Override
    public void onError(Exception e) {
        cardHandlerError(e);
    }
}
