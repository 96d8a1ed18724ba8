/*
 * Runs chip-card (IC) transactions. cardTrade checks its three inputs and copies amount,
 * reference, authorization, batch, trace and date from TransactionInfo, plus card number, expiry,
 * sequence number, field 55 data, PIN block and track 2 from CardInfo, into a map keyed by ISO
 * 8583 field names. It then picks one private method by transaction type. That method may adjust
 * the field 61 entries and calls the matching SdkTransactionApi operation with a listener. On
 * success the listener converts the response IsoMessage into a Trans wrapped in CILResponse. On
 * error it rebuilds the sent request from the handle stored in the recordMessage or request field.
 */
package com.brarenor.pos.sdk.trade;

import android.util.Log;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.StringUtils;
import com.brarenor.pos.sdk.util.TransactionUtils;
import com.newland.mtype.util.ISOUtils;

import java.util.HashMap;

/**
 * ic 交易入口
 */

public class IcCardTrade implements TradeApi {

    private static final String TAG = "IcCardTrade";
    /**
     * Six zeros used as both the batch number and the serial number in field 61 for refund and for
     * pre-authorization cancel and completion.
     */
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Four zeros used as the field 61 trade date for pre-authorization cancel only.
     */
    public static final String ORIGNALTRDEDATE = "0000";

    /**
     * Set by sale, preAuth, preAuthCancel, preAuthComplete, preAuthCompleteCancel and saleCancel.
     * The error handlers read this field, not a local variable, so they see whatever the most
     * recent call on this instance stored.
     */
    private RecordMessage recordMessage;
    /**
     * Holds the IsoMessage returned by checkBalance and refund. Their error handlers pass it
     * straight to assembleCILRequest.
     */
    private IsoMessage request;

    @Override
    public void cardTrade(CardInfo posCardInfo, final TransactionInfo transactionInfo,
                          SdkTransactionApi transactionApi,
                          final Callback<CILResponse> transactionApiListener) {
        // Each failed check reports through onError with a null request and returns before any map
        // is built or any API is called.
        if (posCardInfo == null) {
            Log.e(TAG, "posCardInfo为空");
            transactionApiListener.onError(null,new Exception("posCardInfo is null"));
            return;
        }
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null,new Exception("transactionInfo is null"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null,new Exception("transactionApi is null"));
            return;
        }

        // One fresh map per call. The per-type methods below add to it and overwrite entries in it
        // before it is handed to the API.
        HashMap<String, String> params = new HashMap<>();
        String amount = transactionInfo.getAmount();//交易金额
        String transactionType = transactionInfo.getTransactionType();//交易类型
        String originalTradeDate = transactionInfo.getOriginalTradeDate();//原始交易日期
        String referenceNumber = transactionInfo.getReferenceNumber();//检索参考号
        String transDate = transactionInfo.getTransDate();//交易日期
        String revAuthCode = transactionInfo.getRevAuthCode();//授权码
        String batchNum = transactionInfo.getBatchNum();//批次号
        String traceNum = transactionInfo.getTraceNum();//流水号
        //1.params赋值
        params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
        params.put("F37_REF_ID", referenceNumber);
        params.put("F38_AUTH_CODE", revAuthCode);
        params.put("F61_1_BATCH_NO", batchNum);
        params.put("F61_2_SERIAL_NO", traceNum);
        params.put("F61_3_TRADE_DATE", transDate);
        // The reference number is stored under two keys, F37_REF_ID and F37_RET_REF_NUM, with the
        // same value.
        params.put("F37_RET_REF_NUM", referenceNumber);
        byte[] pinEmv = posCardInfo.getPinBins();//密码场Emv
        String cardNumber = posCardInfo.getCardNumber();
        String cardExpirationDate = posCardInfo.getCardExpirationDate();//有效期
        String cardSequenceNumber = posCardInfo.getSequenceSerialNum();//卡序列NO
        String field55 = posCardInfo.getField55();//ic卡55域
        byte[] secondTrack = posCardInfo.getTrack2();//二轨
        params.put("F2_CARD_NUM", cardNumber);
        params.put("F55_IC_CARD", field55);
        params.put("F14_EXPIRATION_DATE", cardExpirationDate);
        // The card sequence number goes through StringUtils.padLeft with width 3 and fill "0"
        // before it becomes F23.
        params.put("F23_CARD_SERIAL", StringUtils.padLeft(cardSequenceNumber, 3, "0"));
        // F52_PIN is added only for a non-null, non-empty PIN block, hex-encoded over the whole
        // array. Otherwise the key is absent.
        if (pinEmv != null && pinEmv.length != 0) {
            String pinhex = HexCodec.hexEncode(pinEmv, 0, pinEmv.length);
            params.put("F52_PIN", pinhex);
        }
        if (secondTrack != null) {
            // Track 2 bytes become a hex string, and each 'D' digit becomes '='. An empty array
            // still yields an empty F35_TRACK2 entry.
            String track2 = ISOUtils.hexString(secondTrack).replace('D', '=');
            // Track 2 data is at most 37 characters, so a longer hex string, for example one with
            // a padding nibble, is cut to its first 37 characters.
            if (track2.length() > 37) {
                track2 = track2.substring(0, 37);
            }
            params.put("F35_TRACK2", track2);
        }

        // These extra keys are put even when their values are null. HashMap accepts null values.
        params.put("C2", transactionInfo.getOrderId());
        params.put("longitude", transactionInfo.getLongitude());
        params.put("latitude", transactionInfo.getLatitude());
        params.put("version_number", transactionInfo.getVersionNumber());

        // A Java switch on a String throws NullPointerException for null. Any value that matches
        // no case falls to default, so no request is sent and the callback is never called.
        switch (transactionType) {
            case "CONSUME_TYPE"://消费
                icCardSale(params, transactionApi, transactionApiListener);
                break;
            case "BACKOUT_TYPE"://撤销
                icCardBackOut(params, transactionApi, transactionApiListener);
                break;
            case "REFUND_TYPE"://退货
                icCardRefund(params, transactionApi, transactionApiListener);
                break;
            case "BALANCE_TYPE"://查询余额
                icCardCheckBalance(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_TYPE"://预授权
                icCardPreAuth(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_CANCEL_TYPE"://预授权撤销
                icCardPreAuthCancel(params, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_TYPE"://预授权完成
                // This is the only branch that also passes the original trade date from
                // TransactionInfo.
                icCardPreAuthComplete(params, originalTradeDate, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_CANCEL_TYPE"://预授权完成（请求）撤消
                icCardPreAuthCompleteCancel(params, transactionApi, transactionApiListener);
                break;
            default:
                break;
        }
    }

    /**
     * Public, unlike the other per-type methods. The params map is sent as cardTrade built it, so
     * batch, serial and date come straight from TransactionInfo.
     */
    public void icCardSale(HashMap<String, String> params, SdkTransactionApi transactionApi,
                           final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.sale(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                // The second argument to isoMessageToTrans is null on every path in this class.
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                // Rebuilds the request for the caller from the stored RecordMessage, so the
                // failure can be reported together with what was sent.
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    /**
     * Sends a pre-authorization with the map unchanged and stores the returned RecordMessage for
     * the error path.
     */
    private void icCardPreAuth(HashMap<String, String> params, SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuth(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void icCardPreAuthCancel(HashMap<String, String> params, SdkTransactionApi transactionApi,
                                     final Callback<CILResponse> transactionApiListener) {
        // Field 61 becomes batch "000000", serial "000000" and trade date "0000", replacing the
        // values from TransactionInfo.
        set61FIELDS(params, ORIGNALTRDEDATE);
        recordMessage = transactionApi.preAuthCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void icCardPreAuthComplete(HashMap<String, String> params, String originalTradeDate,
                                       SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // set61FIELDS below writes the batch again. It then zeroes the serial and replaces the
        // trade date with originalTradeDate. For example, batch "000123" with originalTradeDate
        // "0612" goes out as "000000", "000000", "0612".
        params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        set61FIELDS(params, originalTradeDate);
        recordMessage = transactionApi.preAuthComplete(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void icCardPreAuthCompleteCancel(HashMap<String, String> params, SdkTransactionApi transactionApi,
                                             final Callback<CILResponse> transactionApiListener) {
        // Unlike pre-authorization cancel, this keeps the batch, serial and trade date taken from
        // TransactionInfo.
        recordMessage = transactionApi.preAuthCompleteCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void icCardCheckBalance(HashMap<String, String> params, SdkTransactionApi transactionApi,
                                    final Callback<CILResponse> transactionApiListener) {
        // checkBalance returns an IsoMessage rather than a RecordMessage, so it is stored in
        // request and used without getRequest.
        request = transactionApi.checkBalance(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                // Passes the stored IsoMessage itself, not one read out of a RecordMessage.
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
            }
        });
    }

    /**
     * A sale void sends the original batch, trace and date from TransactionInfo unchanged, and the
     * reference number under both F37 keys.
     */
    private void icCardBackOut(HashMap<String, String> params, SdkTransactionApi transactionApi,
                               final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.saleCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception ex) {
                transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
            }
        });
    }

    private void icCardRefund(HashMap<String, String> params, SdkTransactionApi transactionApi,
                              final Callback<CILResponse> transactionApiListener) {
        // Zeroes batch and serial but keeps F61_3_TRADE_DATE as the transDate put by cardTrade.
        params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        params.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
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
     * Overwrites all three field 61 sub-entries in the caller's map, in place. Whatever cardTrade
     * put there before is lost.
     */
    private void set61FIELDS(HashMap<String, String> params, String originalTradeDate) {
        params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        params.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        params.put("F61_3_TRADE_DATE", originalTradeDate);
    }
}
