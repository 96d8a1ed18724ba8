/*
 * Sends card-swipe transactions through an SdkTransactionApi: sale, void, refund, balance inquiry,
 * pre-authorization, pre-authorization cancel, completion and completion cancel. cardTrade checks
 * its inputs and fills a map with field keys common to every type, taken from the card and
 * transaction data (card number, decoded track 2, formatted amount, expiry). It then adds the
 * fields that type needs and passes the map to one private helper per type. Each helper makes one
 * api call whose listener turns a response into a Trans inside a CILResponse, or on failure passes
 * the assembled request and the exception to the caller's Callback. The value each call returns is
 * stored in an instance field so that the error path can read it, which means concurrent trades on
 * one instance share that field.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;

public class SwipeCardTrade implements TradeApi {

    private static final String TAG = "SwipeCardTrade";
    /**
     * Zero-filled value written to both the F61 batch and serial entries for refund,
     * pre-authorization cancel and pre-authorization completion.
     */
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Four-character zero date, sent as the F61 trade date only for pre-authorization cancel.
     */
    public static final String ORIGNALTRDEDATE = "0000";
    /**
     * Holds the IsoMessage returned by checkBalance and refund, the only two calls that return a
     * message rather than a RecordMessage.
     */
    private IsoMessage request;
    /**
     * Holds the RecordMessage returned by every other call; its request is rebuilt for the caller
     * when an error arrives.
     */
    private RecordMessage recordMessage;

    /**
     * The inputs are checked in the order card info, transaction info, then api; the first null is
     * reported through onError with a null request and nothing is sent.
     */
    @Override
    public void cardTrade(CardInfo posCardInfo, final TransactionInfo transactionInfo,
                          final SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        HashMap<String, String> params = new HashMap<>();
        if (posCardInfo == null) {
            Log.e(TAG, "posCardInfo为空");
            transactionApiListener.onError(null, new Exception("posCardInfo为空"));
            return;
        }
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
            return;
        }
        byte[] track2 = posCardInfo.getTrack2();
        String amount = transactionInfo.getAmount();
        String transactionType = transactionInfo.getTransactionType();
        String originalTradeDate = transactionInfo.getOriginalTradeDate(); // used
        // for
        // preauthcomplete
        String cardExpirationDate = posCardInfo.getCardExpirationDate();
        String cardNumber = posCardInfo.getCardNumber();
        String referenceNumber = transactionInfo.getReferenceNumber(); // used
        // for
        // refund
        String transDate = transactionInfo.getTransDate();
        String revAuthCode = transactionInfo.getRevAuthCode(); // used for
        // completecanel
        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();



        // The card number and track 2 are added only when present, so a transaction can carry
        // either one or both.
        if (cardNumber != null) {
            params.put("F2_CARD_NUM", cardNumber);
        }
        if (track2 != null) {
            // The whole track 2 byte array is decoded as ASCII text.
            String track2String = AsciiCodec.decodeToString(track2, 0, track2.length);
            params.put("F35_TRACK2", track2String);
        }

        // A null or empty amount leaves out F4, for example for a balance inquiry; otherwise the
        // amount is passed through AmountUtil.formattedAmount.
        if (!TextUtils.isEmpty(amount)) {
            params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount));
        }

        // The expiry date is always added, even when it is null, because HashMap accepts null
        // values.
        params.put("F14_EXPIRATION_DATE", cardExpirationDate);

        // A null transaction type throws NullPointerException from this String switch; an
        // unrecognised type sends nothing and never calls the listener.
        switch (transactionType) {
            case "CONSUME_TYPE":
                swipeSale(params, transactionApi, transactionApiListener);
                break;
            case "BACKOUT_TYPE":
                // The void carries the original reference number, batch number and trace number;
                // the authorization code is added only when it is not empty.
                params.put("F37_REF_ID", referenceNumber); // 撤销特有
                if (!TextUtils.isEmpty(revAuthCode)) {
                    params.put("F38_AUTH_CODE", revAuthCode); // 撤销特有
                }
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                swipeBackOut(params, transactionApi, transactionApiListener);
                break;
            case "REFUND_TYPE":
                // The reference number and transaction date are passed to the helper, which adds
                // them together with the zero-filled F61 batch and serial numbers.
                swipeReFund(params, referenceNumber, transDate, transactionApi, transactionApiListener);
                break;
            case "BALANCE_TYPE":
                swipeCheckBalance(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_TYPE":
                swipePreAuth(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_CANCEL_TYPE":
                // Only the authorization code is passed on; the helper adds F38 and the
                // zero-filled F61 entries itself.
                PreAuthCancel(params, revAuthCode, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_TYPE":
                preAuthComplete(params, originalTradeDate, revAuthCode, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_CANCEL_TYPE":
                // The completion cancel puts the reference number under the key F37_RET_REF_NUM
                // rather than F37_REF_ID, and it puts F38 even when the authorization code is
                // null.
                params.put("F37_RET_REF_NUM", referenceNumber);
                params.put("F38_AUTH_CODE", revAuthCode);
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                params.put("F61_3_TRADE_DATE", transDate);
                preAuthCompleteCancel(params, transactionApi, transactionApiListener);
                break;
            default:
                break;
        }

    }

    /**
     * The helpers all follow the same pattern: one api call, with a listener that converts the
     * response with isoMessageToTrans and passes it on, or reports the stored request together
     * with the exception.
     */
    private void swipeSale(HashMap<String, String> param, SdkTransactionApi transactionApi,
                           final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.sale(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                // recordMessage is read when the error arrives, so a later trade on the same
                // instance may already have replaced it.
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void swipePreAuth(HashMap<String, String> param, SdkTransactionApi transactionApi,
                              final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuth(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    /**
     * Reached only through PreAuthCancel, which adds the pre-authorization cancel fields first.
     */
    private void swipePreAuthCancel(HashMap<String, String> param, SdkTransactionApi transactionApi,
                                    final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthCancel(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    /**
     * Reached only through preAuthComplete, which first adds the authorization code and the F61
     * entries.
     */
    private void swipePreAuthComplete(HashMap<String, String> param,
                                      SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthComplete(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });

    }

    /**
     * The map arrives with all of its completion-cancel fields already set by cardTrade.
     */
    private void swipePreAuthCompleteCancel(HashMap<String, String> param,
                                            SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthCompleteCancel(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void swipeCheckBalance(HashMap<String, String> param, SdkTransactionApi transactionApi,
                                   final Callback<CILResponse> transactionApiListener) {
        // checkBalance returns an IsoMessage, so it is kept in request, and the error path passes
        // it to assembleCILRequest directly.
        request = transactionApi.checkBalance(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
            }
        });
    }

    /**
     * Sends the void with the fields that cardTrade added for the BACKOUT_TYPE case.
     */
    private void swipeBackOut(HashMap<String, String> param, SdkTransactionApi transactionApi,
                              final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.saleCancel(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });

    }

    /**
     * For a trade id of R and a trade time of T, this adds F37_REF_ID=R, F61_1="000000",
     * F61_2="000000" and F61_3=T before calling refund.
     */
    private void swipeReFund(HashMap<String, String> param, String tradeId, String tradetime,
                             SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        param.put("F37_REF_ID", tradeId); // 退货特有
        param.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        param.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        param.put("F61_3_TRADE_DATE", tradetime);
        request = transactionApi.refund(param, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
            }
        });
    }

    /**
     * Example: with an original date D and an authorization code A, the map gets F38_AUTH_CODE=A,
     * zero-filled batch and serial numbers, and F61_3_TRADE_DATE=D.
     */
    private void preAuthComplete(HashMap<String, String> param, String originalTradeDate,
                                 String revAuthCode, SdkTransactionApi transactionApi,
                                 final Callback<CILResponse> transactionApiListener) {
        set38AND61FIELDS(param, originalTradeDate, revAuthCode);
        swipePreAuthComplete(param, transactionApi, transactionApiListener);
    }

    /**
     * The three-argument overload always writes F38_AUTH_CODE and takes the trade date from its
     * caller.
     */
    private void set38AND61FIELDS(HashMap<String, String> param, String originalTradeDate,
                                  String revAuthCode) {
        param.put("F38_AUTH_CODE", revAuthCode);

        param.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        param.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        param.put("F61_3_TRADE_DATE", originalTradeDate);

    }

    /**
     * Adds nothing itself, because cardTrade has already filled in the completion-cancel fields.
     */
    private void preAuthCompleteCancel(HashMap<String, String> param,
                                       SdkTransactionApi transactionApi,
                                       final Callback<CILResponse> transactionApiListener) {
        swipePreAuthCompleteCancel(param, transactionApi, transactionApiListener);
    }

    /**
     * Worked through: F38_AUTH_CODE becomes revAuthCode, F61_1 and F61_2 become "000000", and
     * F61_3 becomes "0000".
     */
    private void PreAuthCancel(HashMap<String, String> param, String revAuthCode,
                               SdkTransactionApi transactionApi,
                               final Callback<CILResponse> transactionApiListener) {
        set38AND61FIELDS(param, revAuthCode, "F38_AUTH_CODE", ORIGNALBITCHNUM, ORIGNALTRDEDATE);
        swipePreAuthCancel(param, transactionApi, transactionApiListener);
    }

    /**
     * The five-argument overload writes revAuthCode under whatever key is passed in as field, and
     * uses its last two arguments for the F61 values.
     */
    private void set38AND61FIELDS(HashMap<String, String> param, String revAuthCode,
                                  String field, String orignalbitchnum, String orignaltrdedate) {
        param.put(field, revAuthCode);
        param.put("F61_1_BATCH_NO", orignalbitchnum);
        param.put("F61_2_SERIAL_NO", orignalbitchnum);
        param.put("F61_3_TRADE_DATE", orignaltrdedate);
    }

}
