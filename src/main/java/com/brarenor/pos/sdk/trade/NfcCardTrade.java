/*
 * Turns a contactless card read and its transaction details into a map of field values keyed by
 * field number (F2, F35, F55 and so on), then submits it through the matching SdkTransactionApi
 * call. cardTrade checks its inputs and fills the fields every type shares. It then dispatches on
 * the transaction type string to one private method per type, and some of those rewrite the field
 * 61 entries first. Each success result is converted with TransactionUtils.isoMessageToTrans and
 * passed to the caller's Callback. Each failure is reported along with a request rebuilt from the
 * message kept in an instance field.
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
 * An instance holds only the message of its most recent submission, so an error callback reads
 * whatever these fields hold when it fires.
 */
public class NfcCardTrade implements TradeApi {

	private static final String TAG = "NfcCardTrade";
	/**
	 * Set from the RecordMessage returned by sale, preAuth, preAuthCancel, preAuthComplete,
	 * preAuthCompleteCancel and saleCancel; their onError handlers take the failed request from
	 * it.
	 */
	private RecordMessage recordMessage;
	/**
	 * Set from the IsoMessage returned by checkBalance and refund, which their onError handlers
	 * pass on directly instead of calling getRequest.
	 */
	private IsoMessage request;

	/**
	 * Six zeros written into the batch and serial entries of field 61 by refund, pre-authorization
	 * cancel and pre-authorization completion.
	 */
	public static final String ORIGNALBITCHNUM = "000000";
	/**
	 * Four-zero trade date that pre-authorization cancel writes into field 61.
	 */
	public static final String ORIGNALTRDEDATE = "0000";

	@Override
	public void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, final SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
		// A missing input is reported through onError with a null request, and the method returns
		// before any field is built or sent.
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

		// Built once and handed to exactly one dispatch method below, which may overwrite entries
		// before the map goes to the SdkTransactionApi call.
		final HashMap<String, String> params = new HashMap<String, String>();
		String amount = transactionInfo.getAmount();
		String transactionType = transactionInfo.getTransactionType();
		String orderTradeDate = transactionInfo.getOriginalTradeDate();
		String referenceNumber = transactionInfo.getReferenceNumber();
		String transDate = transactionInfo.getTransDate();
		String revAuthCode = transactionInfo.getRevAuthCode();
		String batchNum = transactionInfo.getBatchNum();
		String traceNum = transactionInfo.getTraceNum();
		// The raw amount string is formatted with the configured currency exponent before it goes
		// into field 4.
		params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
		// The same reference number is stored under two F37 keys, F37_REF_ID here and
		// F37_RET_REF_NUM further down.
		params.put("F37_REF_ID", referenceNumber);
		params.put("F38_AUTH_CODE", revAuthCode);
		params.put("F61_1_BATCH_NO", batchNum);
		params.put("F61_2_SERIAL_NO", traceNum);
		params.put("F61_3_TRADE_DATE", transDate);
		params.put("F37_RET_REF_NUM", referenceNumber);

		byte[] pinEmv = posCardInfo.getPinBins();// pin
		String cardNumber = posCardInfo.getCardNumber();// 卡号
		String cardExpirationDate = posCardInfo.getCardExpirationDate();// 卡的有效期
		String cardSequenceNumber = posCardInfo.getSequenceSerialNum();// 卡序列号
		String field55 = posCardInfo.getField55();
		byte[] secondTrack = posCardInfo.getTrack2();// 2磁道数据

		params.put("F2_CARD_NUM", cardNumber);
		params.put("F55_IC_CARD", field55);
		params.put("F14_EXPIRATION_DATE", cardExpirationDate);
		params.put("F23_CARD_SERIAL", StringUtils.padLeft(cardSequenceNumber, 3, "0"));

		// Field 52 is added only when PIN data exists; a null or zero-length block leaves the key
		// absent rather than empty.
		if (pinEmv != null && !(pinEmv.length == 0)) {
			String pinhex = HexCodec.hexEncode(pinEmv, 0, pinEmv.length);// PIN加密的16进制数据

			params.put("F52_PIN", pinhex);
		}

		// 二磁道数据转为16进制字符串，分隔符D替换为=，最长37位
		String track2 = ISOUtils.hexString(secondTrack).replace('D', '=');
		// Example: 20 bytes of track data give 40 hex characters, of which only the first 37 are
		// kept.
		if (track2.length() > 37) {
			track2 = track2.substring(0, 37);
		}

		params.put("F35_TRACK2", track2);

		// 订单编号
		params.put("C2", transactionInfo.getOrderId());
		// 经纬度
		params.put("longitude", transactionInfo.getLongitude());
		params.put("latitude", transactionInfo.getLatitude());
		// 版本号
		params.put("version_number", transactionInfo.getVersionNumber());

		// A type not listed here falls to default, so no request is sent and neither callback is
		// invoked.
		switch (transactionType) {
		case "CONSUME_TYPE":

			nfcSale(params, transactionApi, transactionApiListener);
			break;
		case "BACKOUT_TYPE":

			nfcBackout(params, transactionApi, transactionApiListener);

			break;

		case "REFUND_TYPE":

			nfcRefund(params, transactionApi, transactionApiListener);

			break;
		case "BALANCE_TYPE":

			nfcCheckBalance(params, transactionApi, transactionApiListener);
			break;
		case "PREAUTH_TYPE":
			nfcPreAuth(params, transactionApi, transactionApiListener);
			break;
		case "PREAUTH_CANCEL_TYPE":
			nfcPreAuthCancel(params, transactionApi, transactionApiListener);
			break;
		case "PREAUTH_COMPLETE_TYPE":
			// Only pre-authorization completion receives the original trade date, which replaces
			// the current transaction date in field 61.
			nfcPreAuthComplete(params, orderTradeDate, transactionApi, transactionApiListener);
			break;
		case "PREAUTH_COMPLETE_CANCEL_TYPE":
			nfcPreAuthCompleteCancel(params, transactionApi, transactionApiListener);
			break;
		default:
			break;
		}
	}

	/**
	 * 消费接口
	 * 
	 * @param params
	 * @param transactionApi
	 * @param transactionApiListener
	 */
	private void nfcSale(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
		// The returned record is kept in the field so that onError can hand the caller the request
		// that failed.
		recordMessage = transactionApi.sale(params, new TransactionApiListener() {
			@Override
			public void onResult(IsoMessage response) {
				// Null goes where QRQueryHandler passes the field 39 response code.
				Trans trans = TransactionUtils.isoMessageToTrans(response, null);
				transactionApiListener.onResult(new CILResponse(trans));
			}

			@Override
			public void onError(Exception ex) {
				transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
			}
		});
	}

	/**
	 * 预授权
	 */
	private void nfcPreAuth(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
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

	/**
	 * 预授权撤销
	 */
	private void nfcPreAuthCancel(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {

		// Batch and serial are zeroed and the date is set to 0000, discarding the field 61 values
		// copied from transactionInfo.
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

	/**
	 * 预授权完成撤销
	 */
	private void nfcPreAuthCompleteCancel(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {

		// Unlike cancel and completion, completion cancel sends the batch, serial and date taken
		// from transactionInfo unchanged.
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

	/**
	 * 预授权完成
	 */
	private void nfcPreAuthComplete(HashMap<String, String> params, String orderTradeDate,
			SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
		// Batch and serial become 000000, while the date comes from the original trade date rather
		// than the current transaction date.
		set61FIELDS(params, orderTradeDate);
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

	/**
	 * 查询余额
	 */
	private void nfcCheckBalance(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
		// checkBalance returns the request message itself, so onError passes it to
		// assembleCILRequest without going through a record.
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
	 * 撤销接口
	 * 
	 * @param params
	 * @param transactionApi
	 * @param transactionApiListener
	 */
	private void nfcBackout(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
		// Sale cancel sends field 61 exactly as copied from transactionInfo: the original batch,
		// serial and date.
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

	/**
	 * 刷卡退货
	 * 
	 * @param params
	 * @param transactionApi
	 * @param transactionApiListener
	 */
	private void nfcRefund(HashMap<String, String> params, SdkTransactionApi transactionApi,
			final Callback<CILResponse> transactionApiListener) {
		// Batch and serial are zeroed, but unlike set61FIELDS the trade date from transactionInfo
		// is left in place.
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
	 * 
	 * @param params
	 * @param originalTradeDate
	 */
	private void set61FIELDS(HashMap<String, String> params, String originalTradeDate) {

		// Overwrites all three field 61 entries, so it must run before the map is submitted.
		params.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
		params.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
		params.put("F61_3_TRADE_DATE", originalTradeDate);
	}
}
