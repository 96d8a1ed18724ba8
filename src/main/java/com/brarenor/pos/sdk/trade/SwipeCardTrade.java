/*
 * Builds ISO 8583 field values for card trades that carry track 2 data, card number, expiry date
 * and an optional PIN block, then sends them through the matching SdkTransactionApi call.
 * cardTrade checks its three inputs, fills the fields shared by every trade type, adds the fields
 * for its type and hands off to a private helper. Each helper registers a listener that turns a
 * successful response into a CILResponse built from a Trans, and on error rebuilds the sent
 * request for the caller. The recordMessage and request fields of the instance hold that request,
 * so each error callback reads what the latest call on this instance stored.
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
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;

public class SwipeCardTrade implements TradeApi {

    /**
     * All-zero batch and serial number, sent in F61.1 and F61.2 by refund, pre-auth completion and
     * pre-auth cancel, which name the original trade by reference number, auth code or trade date.
     */
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Four-zero trade date, sent in F61.3 only by the pre-auth cancel request.
     */
    public static final String ORIGNALTRDEDATE = "0000";
    private static final String TAG = "SwipeCardTrade";
    /**
     * Record returned by most SDK calls; the error listeners call getRequest on it when they fire.
     */
    private RecordMessage recordMessage;
    /**
     * Holds the IsoMessage that checkBalance and refund return directly. Their error listeners
     * pass it straight to assembleCILRequest.
     */
    private IsoMessage request;

    /**
     * Every path through this method calls the callback without a null check, so a non-null
     * callback is a precondition. A null card, transaction info or API is reported through onError
     * with a null request before anything is sent.
     */
    @Override
    public void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, SdkTransactionApi
            transactionApi, Callback<CILResponse> transactionApiListener) {
        // The map is created before the null checks, but it is filled only after all three checks
        // pass.
        HashMap <String, String> params = new HashMap <>();
        if (posCardInfo == null) {
            Log.e(TAG, "posCardInfo为空");
            transactionApiListener.onError(null, new Exception("posCardInfo is null"));
            return;
        }
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo is null"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi is null"));
            return;
        }
        final byte[] secondTrack = posCardInfo.getTrack2();
        final String amount = transactionInfo.getAmount();
        final String transactionType = transactionInfo.getTransactionType();
        final String originalTradeDate = transactionInfo.getOriginalTradeDate();
        final String cardExpirationDate = posCardInfo.getCardExpirationDate();
        final String cardNumber = posCardInfo.getCardNumber();
        final String referenceNumber = transactionInfo.getReferenceNumber();
        final String transDate = transactionInfo.getTransDate();
        final String revAuthCode = transactionInfo.getRevAuthCode();
        final String batchNum = transactionInfo.getBatchNum();
        final String traceNum = transactionInfo.getTraceNum();
        final String posTnputStyle = transactionInfo.getPosTnputStyle();

        final byte[] pinEmv = posCardInfo.getPinBins();
        // F52 is set only when a non-empty PIN block is present. Its bytes are hex-encoded, so 8
        // bytes become 16 hex characters.
        if (pinEmv != null && pinEmv.length != 0) {
            final String pinhex = HexCodec.hexEncode(pinEmv, 0, pinEmv.length);
            params.put("F52_PIN", pinhex);
        }
        if (cardNumber != null) {
            params.put("F2_CARD_NUM", cardNumber);
        }
        if (secondTrack != null) {
            // The track 2 bytes are decoded as ASCII text over their full length into F35.
            params.put("F35_TRACK2", AsciiCodec.decodeToString(secondTrack, 0,
                    secondTrack.length));
        }
        // F4 is left out when amount is null or empty; otherwise it holds the amount formatted
        // with the configured currency exponent.
        if (!TextUtils.isEmpty(amount)) {
            params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount, Config.IsoMsg
                    .CURR_EXPONENT));
        }
        // F14 and C2 are put even when null. HashMap accepts null values, so the key is still
        // present.
        params.put("F14_EXPIRATION_DATE", cardExpirationDate);
        params.put("C2", transactionInfo.getOrderId());

        // F22 is added only when the input style is non-empty.
        if (!TextUtils.isEmpty(posTnputStyle)) {
            params.put("F22_POS_INPUT_STYLE", posTnputStyle);
        }
        // Location and version entries go into every request whatever its type, including null
        // values.
        params.put("longitude", transactionInfo.getLongitude());
        params.put("latitude", transactionInfo.getLatitude());
        params.put("version_number", transactionInfo.getVersionNumber());
        // A type that matches no case sends nothing and never calls the callback.
        switch (transactionType) {
            case "CONSUME_TYPE":
                swipeSale(params, transactionApi, transactionApiListener);
                break;
            case "BACKOUT_TYPE":
                // A sale void names the original trade by reference number and by its batch and
                // trace number. F38 is added only for a non-empty auth code, so an empty code
                // leaves the key out instead of sending an empty value.
                params.put("F37_REF_ID", referenceNumber);
                if (!TextUtils.isEmpty(revAuthCode)) {
                    params.put("F38_AUTH_CODE", revAuthCode);
                }
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                swipeBackOut(params, transactionApi, transactionApiListener);
                break;
            case "REFUND_TYPE":
                // The refund fields are added inside swipeReFund, which takes the reference number
                // and transDate as the original trade's identifiers.
                swipeReFund(params, referenceNumber, transDate, transactionApi,
                        transactionApiListener);
                break;
            case "BALANCE_TYPE":
                swipeCheckBalance(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_TYPE":
                swipePreAuth(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_CANCEL_TYPE":
                // PreAuthCancel adds F38 and the zeroed F61 fields before sending.
                PreAuthCancel(params, revAuthCode, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_TYPE":
                // preAuthComplete adds F38, zeroed batch and serial, and the original trade date
                // before sending.
                preAuthComplete(params, originalTradeDate, revAuthCode, transactionApi,
                        transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_CANCEL_TYPE":
                // A completion void sets its fields here, with F38 always included. The reference
                // number goes under the key F37_RET_REF_NUM, while backout and refund use
                // F37_REF_ID.
                params.put("F37_RET_REF_NUM", referenceNumber);
                params.put("F38_AUTH_CODE", revAuthCode);
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                params.put("F61_3_TRADE_DATE", transDate);
                preAuthCompleteCancel(params, transactionApi, transactionApiListener);
                break;
        }
    }

    /**
     * Sends the sale and keeps the returned record in recordMessage for the error listener.
     */
    private void swipeSale(HashMap <String, String> param, SdkTransactionApi transactionApi,
                           final Callback <CILResponse> transactionApiListener) {
        recordMessage = transactionApi.sale(param, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);
            }
        });
    }

    /**
     * Uses the same response and error handling as swipeSale, through the preAuth call.
     */
    private void swipePreAuth(HashMap <String, String> param, SdkTransactionApi transactionApi,
                              final Callback <CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuth(param, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);
            }
        });
    }

    /**
     * Reached only through PreAuthCancel, after F38 and all three F61 fields are set.
     */
    private void swipePreAuthCancel(HashMap <String, String> params, SdkTransactionApi
            transactionApi, final Callback <CILResponse>
                                            transactionApiListener) {
        recordMessage = transactionApi.preAuthCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);
            }
        });
    }

    /**
     * Reached only through preAuthComplete, after the three-argument set38AND61FIELDS has added
     * the auth code and original date.
     */
    private void swipePreAuthComplete(HashMap <String, String> params, SdkTransactionApi
            transactionApi, final Callback <CILResponse>
                                              transactionApiListener) {
        recordMessage = transactionApi.preAuthComplete(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);
            }

        });
    }

    /**
     * Reached through preAuthCompleteCancel with every field already set in cardTrade.
     */
    private void swipePreAuthCompleteCancel(HashMap <String, String> params, SdkTransactionApi
            transactionApi, final Callback <CILResponse>
                                                    transactionApiListener) {
        recordMessage = transactionApi.preAuthCompleteCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);

            }
        });
    }

    /**
     * checkBalance returns an IsoMessage, not a record, so the result goes into request and the
     * error path passes it on without calling getRequest.
     */
    private void swipeCheckBalance(HashMap <String, String> params, SdkTransactionApi
            transactionApi, final Callback <CILResponse>
                                           transactionApiListener) {
        request = transactionApi.checkBalance(params, new TransactionApiListener() {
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
     * Backout is sent as saleCancel with the reference, auth code and F61 fields already added in
     * cardTrade.
     */
    private void swipeBackOut(HashMap <String, String> params, SdkTransactionApi transactionApi,
                              final Callback <CILResponse> transactionApiListener) {
        recordMessage = transactionApi.saleCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));

            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()),
                        ex);
            }
        });
    }

    /**
     * Adds F37 and F61 to the shared map before sending. For reference R and date D, the map gains
     * F37_REF_ID=R, F61_1 and F61_2 set to 000000, and F61_3=D.
     */
    private void swipeReFund(HashMap <String, String> params, String referenceNumber, String
            tradeDate, SdkTransactionApi transactionApi, final Callback <CILResponse>
                                     transactionApiListener) {
        params.put("F37_REF_ID", referenceNumber);
        params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        params.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        params.put("F61_3_TRADE_DATE", tradeDate);
        // As with checkBalance, refund returns an IsoMessage, which is stored in request for the
        // error path.
        request = transactionApi.refund(params, new TransactionApiListener() {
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
     * The fields are set through the three-argument overload, which takes the date before the auth
     * code. For auth code A and date D, F38=A, F61.1 and F61.2 are 000000, and F61.3=D.
     */
    private void preAuthComplete(HashMap <String, String> params, String originalTradeDate,
                                 String authCode, SdkTransactionApi
                                         transactionApi, Callback <CILResponse> transactionApiListener) {
        set38AND61FIELDS(params, originalTradeDate, authCode);
        swipePreAuthComplete(params, transactionApi, transactionApiListener);
    }

    /**
     * The auth code key is fixed here, and only the trade date varies; batch and serial always
     * come from ORIGNALBITCHNUM.
     */
    private void set38AND61FIELDS(HashMap <String, String> params, String originalTradeDate,
                                  String authCode) {
        params.put("F38_AUTH_CODE", authCode);
        params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        params.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        params.put("F61_3_TRADE_DATE", originalTradeDate);
    }


    /**
     * Thin wrapper, because cardTrade has already added every field a completion void needs.
     */
    private void preAuthCompleteCancel(HashMap <String, String> params, SdkTransactionApi
            transactionApi, Callback <CILResponse>
                                               transactionApiListener) {
        swipePreAuthCompleteCancel(params, transactionApi, transactionApiListener);
    }

    /**
     * Uses the five-argument overload. For auth code A, the map gains F38_AUTH_CODE=A, F61_1 and
     * F61_2 set to 000000, and F61_3 set to 0000.
     */
    private void PreAuthCancel(HashMap <String, String> params, String authCode, SdkTransactionApi
            transactionApi, Callback <CILResponse>
                                       transactionApiListener) {
        set38AND61FIELDS(params, authCode, "F38_AUTH_CODE", ORIGNALBITCHNUM,
                ORIGNALTRDEDATE);
        swipePreAuthCancel(params, transactionApi, transactionApiListener);
    }

    /**
     * The caller chooses the key for the auth code. The one batch value is written to both F61.1
     * and F61.2, and the date goes to F61.3.
     */
    private void set38AND61FIELDS(HashMap <String, String> params, String authCode, String f38,
                                  String orignalbitchnum, String orignaltrdedate) {
        params.put(f38, authCode);
        params.put("F61_1_BATCH_NO", orignalbitchnum);
        params.put("F61_2_SERIAL_NO", orignalbitchnum);
        params.put("F61_3_TRADE_DATE", orignaltrdedate);
    }
}
