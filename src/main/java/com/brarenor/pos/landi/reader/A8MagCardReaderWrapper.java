/*
 * Turns the callbacks of the Landi EMV kernel into one CardInfo result for an A8TransListener. The
 * constructor loads two JSON arrays of hex TLV strings from shared preferences: one holds AID
 * parameter sets and the other holds CA public keys. The kernel then drives the callbacks in
 * order. onInitEMV registers the AIDs. onCardChecked records the card type and reports
 * magnetic-stripe data straight away. onFinalSelect chooses a flow and pushes terminal parameters,
 * and onReadRecord installs the matching CA key. onOnlineProcess and onEndProcess build field 55
 * and report the card. The callbacks share cardInfo, checkType and pinblock, and a handler thread
 * fills pinblock from PIN messages.
 */
package com.brarenor.pos.landi.reader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.landi.A8TransListener;
import com.brarenor.pos.landi.AidParameter;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.TLV;
import com.landicorp.android.eptapi.utils.TLVList;
import com.landicorp.emvkernel.EMVEngine;
import com.landicorp.emvkernel.data.CAPublicKey;
import com.landicorp.emvkernel.data.CVMMethod;
import com.landicorp.emvkernel.data.CandidateAID;
import com.landicorp.emvkernel.data.CardRecord;
import com.landicorp.emvkernel.data.FinalData;
import com.landicorp.emvkernel.data.MagCardData;
import com.landicorp.emvkernel.data.OfflinePinVerifyResult;
import com.landicorp.emvkernel.data.TransData;
import com.landicorp.emvkernel.util.ByteUtil;
import com.landicorp.emvkernel.util.TLVData;
import com.landicorp.emvkernel.util.TLVDataList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;

/**
 * The kernel calls back into this class through EMVEventHandler. Each callback either answers the
 * engine with responseEvent or only logs, so the kernel moves forward only where a response is
 * sent.
 */
public class A8MagCardReaderWrapper implements EMVEngine.EMVEventHandler {
	private static final String TAG = "A8MagCardReaderWrapper";
	
	/**
	 * Flow codes that setTLVList branches on. onFinalSelect sets one of them from checkType and
	 * the kernel ID.
	 */
	private static final int FLOW_EMV = 1;
	private static final int FLOW_PBOC_ECASH = 2;
	private static final int FLOW_PBOC = 3;
	private static final int FLOW_QPBOC = 4;
	private static final int FLOW_PAYWAVE = 5;
	private static final int FLOW_PAYPASS = 6;
	private static final int FLOW_BALANCE = 8;
	private static final int FLOW_ICCLOG = 9;

	/**
	 * Sent as DF19 at the head of every flow's first parameter list. defaultTmCap is an empty
	 * array and is sent as DF1A next to it.
	 */
	private byte[] defaultTmType = {0x22};
	private byte[] defaultTmCap = {};
	
	private Context context;
	private EMVEngine emvEngine;
	
	
	private CardInfo cardInfo;
	private A8TransListener listener;
	
	/**
	 * Each entry is a hex TLV string. aidList entries carry 9F06 (the AID), DF01 (the selection
	 * flag) and the per-AID limits and TACs. ridList entries carry 9F06 (the RID), 9F22 (the
	 * index) and the key fields DF02 to DF05.
	 */
	private List<String> aidList = new ArrayList<String>();
	private List<String> ridList = new ArrayList<String>();
	
	/**
	 * Written by the PIN handler: the posted bytes on message 19, or an empty array on message 21.
	 * parseTransData copies it into cardInfo.
	 */
	private byte[] pinblock;
	private boolean isCanceled;
	/**
	 * Starts with zero permits. Each PIN message handled releases exactly one permit.
	 */
	private Semaphore semaphore;
	
	private HandlerThread handlerThread;
	private Handler pinEventHandler;
	
	private int checkType;
	
	/**
	 * The messages run on their own looper thread named pinEventHandler, not on the thread that
	 * posts them. Because of this, pinblock and isCanceled are written from that thread.
	 */
	private void initHandler() {
		handlerThread = new HandlerThread("pinEventHandler");
		handlerThread.start();
	    
		pinEventHandler = new Handler(handlerThread.getLooper(),new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 19: // PIN entered
	                    pinblock = (byte[])msg.obj;
	                    
	                    isCanceled = false;
	                    semaphore.release();
					break;
				case 21: // PIN input canceled
					pinblock = new byte[0];
	                    isCanceled = true;
	                    semaphore.release();
					break;
				}
				// Runs after both cases and also for any other message code. In that last case it
				// stores whatever pinblock already holds.
				cardInfo.setPinBins(pinblock);
				
				// Returning false tells Handler the message is not fully consumed, so the
				// Handler's own handleMessage is still invoked.
				return false;
			}
		});
	}
	
	/**
	 * Code that collects the PIN posts messages 19 or 21 to this handler to hand the result back.
	 */
	public Handler getPinEventHandler(){
		return this.pinEventHandler;
	}
	
	/**
	 * Replaces only the listener. The card state and the loaded AID and key lists stay as they
	 * are.
	 */
	public void init(A8TransListener listener) {
		this.listener = listener;
	}
	
	public A8MagCardReaderWrapper(Context context, EMVEngine emvEngine, A8TransListener listener) {
		this.context = context;
		this.emvEngine = emvEngine;
		this.listener = listener;
		
		// The semaphore is created before initHandler starts the thread, so a message handled
		// right away finds it set.
		this.semaphore = new Semaphore(0);
		
		this.initHandler();
		this.initData();
	}
	
	/**
	 * If the preference is missing, the default "" makes the JSONArray constructor throw. The
	 * exception is caught and the list stays empty. A failure while parsing the AID array also
	 * skips the key array, because both loops share one try block.
	 */
	private void initData() {
		try {
	    	String aidsInfo = (String) SharedPrefsUtil.get(this.context, "CIL_APPLICATION_IDS", "");
	    	JSONArray array = new JSONArray(aidsInfo);
			for (int index = 0; index < array.length(); index++) {
				String aid = (String)array.get(index);
				this.aidList.add(aid);
			}
			
			String ridsInfo = (String) SharedPrefsUtil.get(this.context, "CIL_PUBLIC_KEYS", "");
			JSONArray rearray = new JSONArray(ridsInfo);
			for (int index = 0; index < rearray.length(); index++) {
				String rid = (String)rearray.get(index);
				this.ridList.add(rid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//--------------------- 接口方法  -----------------------
	
	@Override
	public void onInitEMV() {
		Log.d(TAG, "onInitEMV");


		// Every stored AID is registered. A DF01 byte equal to 0 marks it for partial selection.
		// An entry missing 9F06 or DF01 throws here and stops the remaining registrations.
		for (String aidEn : this.aidList) {
			TLVDataList tlvList = TLVDataList.fromBinary(aidEn);
			String aid = tlvList.getTLV("9F06").getValue();
			boolean partSlt =  tlvList.getTLV("DF01").getByteValue() == 00 ? true : false;
			// register the AID with the kernel
			this.emvEngine.manageAID(
					1,
					aid, 
					partSlt);
		}
		
	}

	@Override
	public void onWaitCard(int waitCardType) {
		Log.d(TAG, "onWaitCard");

	}

	@Override
	public void onCardChecked(int type, MagCardData magCard) {
		listener.onEventStart();
		
		Log.d(TAG, "onCardChecked");

		if (null == cardInfo) {
			cardInfo = new CardInfo();
		}
		
		switch (type) {
		case 0:
			cardInfo.setCardType(2);
			break;
		case 1:
			cardInfo.setCardType(3);
			break;
		case 3:
			cardInfo.setCardType(1);
			break;
		}
		
		// When magnetic-stripe data is present, the card is reported at once with its PAN, expiry
		// and track 2. No kernel data is waited for.
		if (null != magCard) {
			cardInfo.setCardNumber(magCard.getPAN());
			cardInfo.setCardExpirationDate(magCard.getExpireDate());
			cardInfo.setTrack2(magCard.getTrack2().getBytes());
			
			listener.onResult(cardInfo);
		} 
		
		// Kept for onFinalSelect, where type 0 forces the contact EMV flow whatever the kernel ID
		// is.
		this.checkType = type;
	}

	@Override
	public void onAppSelect(List<CandidateAID> candidateAIDSList) {
		Log.d(TAG, "onAppSelect");

		
		// Always answers with the first candidate as tag 4F and never asks the user to choose. An
		// empty list throws IndexOutOfBoundsException.
		TLV tlv = TLV.fromData("4F", candidateAIDSList.get(0).getAID());
		emvEngine.responseEvent(tlv.toString());
	}

	@Override
	public void onFinalSelect(FinalData selectedAID) {
		Log.d(TAG, "onFinalSelect");
		
		// A kernel ID other than 2, 3 or 7 leaves flow at 0. setTLVList then sends nothing, but
		// the response below is still given.
		int flow = 0;
		if (this.checkType == 0) {
			flow = FLOW_EMV;
		} else {
			byte kernelId = selectedAID.getKernelID();
			switch (kernelId) {
			case 2:
				flow = FLOW_PAYPASS;
				break;
			case 3:
				flow = FLOW_PAYWAVE;
				break;
			case 7:
				flow = FLOW_QPBOC;
				break;
			}
		}
		
		// Without a matching parameter set the process is stopped and the listener gets a failure.
		// No response is sent in that case.
		AidParameter aidParam = getAidParameter(selectedAID.getAID());
		if (aidParam == null) {
			emvEngine.stopProcess();
			
			listener.onFail(new Exception("no aid parameter"));
			return;
		} else {
			setTLVList(flow, aidParam);
			
			// Answers the selection with these tags, each with an empty value, and this lets the
			// kernel continue to read the card.
			TLVDataList tlvNext = new TLVDataList();
			tlvNext.addTLV(TLVData.fromData("5F24", new byte[]{}));
			tlvNext.addTLV(TLVData.fromData("5F34", new byte[]{}));
			tlvNext.addTLV(TLVData.fromData("5A", new byte[]{}));
			tlvNext.addTLV(TLVData.fromData("5F30", new byte[]{}));
	    	tlvNext.addTLV(TLVData.fromData("9F42", new byte[]{}));
	    	tlvNext.addTLV(TLVData.fromData("9F4E", new byte[]{}));
	    	tlvNext.addTLV(TLVData.fromData("9F03", new byte[]{}));
	    	tlvNext.addTLV(TLVData.fromData("9F33", new byte[]{}));
			emvEngine.responseEvent(tlvNext.toString());
		}
	}

	@Override
	public void onReadRecord(CardRecord cardRecord) {
		Log.d(TAG, "onReadRecord");
		
		byte[] aid = cardRecord.getAID();
		byte idx = cardRecord.getPubKIndex(); 
		byte[] pbkID = makePublicKeyId(aid, idx);
	
		if (null == cardInfo) {
			cardInfo = new CardInfo();
		}
		// 卡有效期
		cardInfo.setCardExpirationDate(ByteUtil.bcd2Ascii(cardRecord.getExpiry()));
		// 设置卡号
		String cardNo = ByteUtil.bytes2HexString(cardRecord.getPAN());
		if (!TextUtils.isEmpty(cardNo)) {
			cardInfo.setCardNumber(HexCodecUtil.filterNumber(cardNo)); 
		}	

		loadPublickey(pbkID);
		
		// Resumes the kernel even when no matching key was found or setCAPubKey failed.
		emvEngine.responseEvent(null);
	}

	@Override
	public void onCardHolderVerify(CVMMethod cvmMethod) {
		Log.d(TAG, "onCardHolderVerify");
		StringBuilder sb = new StringBuilder();
		sb.append("onCardHolderVerify: ").append(cvmMethod.getCVM()).append("");
		// Only codes 1 and 2 answer the kernel, each with an empty tag 99. Every other code is
		// just logged.
		switch (cvmMethod.getCVM()) {
		case 0:
			sb.append("CVM_NOCVM");
			break;
		case 1:
		{
			sb.append("CVM_PIN_ONLINE, pin times: " + cvmMethod.getPINTimes());
			this.emvEngine.responseEvent(TLV.fromData("99", new byte[]{}).toString());
			break;
		}
		case 2:
		{
			/**
			 * 不支持明文密码和密文密码的处理，修改第二参数为bypass
			 */
			sb.append("CVM_ENCPIN_BYPASS");
			this.emvEngine.responseEvent(TLV.fromData("99", new byte[]{}).toString());
			break;
		}
		// cases 3 to 6 fall through into the default entry
		case 3:
			sb.append("CVM_NOBYPASS");
		case 4:
			sb.append("CVM_NOPIN");
		case 5:
			sb.append("CVM_SIG");
		case 6:
			sb.append("CVM_FAIL");
		default:
			sb.append("CVM_" + cvmMethod.getCVM());
			break;
		case 17:
			sb.append("CVM_CERT certType: " + cvmMethod.getCertType());
			break;
		}
		
		sb.append(".");
		
		Log.d(TAG,sb.toString());
		
	}

	@Override
	public void onOnlineProcess(TransData transData) {
		Log.d(TAG, "onOnlineProcess");
		
		if (cardInfo.getCardType() != 1) {
			this.parseTransData(transData);
		}
	}

	@Override
	public void onEndProcess(int resultCode, TransData transData) {
		Log.d(TAG, "onEndProcess " + resultCode);
		
		// The same parse as the online step, but it also tolerates cardInfo being null. A card
		// that goes online and then ends can therefore be reported twice.
		if (cardInfo != null && cardInfo.getCardType() != 1) {
			this.parseTransData(transData);
		} 
		
	}

	@Override
	public void onVerifyOfflinePin(int flag, byte[] random, CAPublicKey publicKey,
			OfflinePinVerifyResult result) {
		Log.d(TAG, "onVerifyOfflinePin");

		
		result.setResult(1);
		result.setSW(0);
		
	}

	@Override
	public void onObtainData(int command, byte[] data) {
		Log.d(TAG, "onObtainData");

		
	}

	@Override
	public void onSendOut(int command, byte[] data) {
		Log.d(TAG, "onSendOut");

		
	}
	
	/**
	 * Builds field 55 from a fixed tag list, in list order, and fills cardInfo. Null transaction
	 * data, null TLV data or an empty PAN each report failure through onFail and return before
	 * onResult is called.
	 */
	private void parseTransData(final TransData transData) {
		
		if (transData == null) {
			listener.onFail(new Exception(""));

			return;
		}
		

        // Tags missing from the card data are skipped. The one exception is 9F27, which is derived
        // from 9F10 when that tag exists.
        String[] keySet = new String[]{
        		"8A", "91", "55", "82", "9A", "9C", "9F03",
        		"9F10", "9F26", "9F27", "9F36", "9F37", "95", "9B"};
        List<String> list = Arrays.asList(keySet);
        
    	// f55 后台
    	TLVDataList datalist2 = new TLVDataList();
		byte[] tlvData = transData.getTLVData();
		if (tlvData == null) {
			listener.onFail(new Exception(""));
			return;
		}
		
    	TLVDataList tlvList = TLVDataList.fromBinary(tlvData);
		for (String tag: list) {
			TLVData tlvData2 = tlvList.getTLV(tag);
			String value = tlvData2 == null ? "" : tlvData2.getValue();
			
			Log.i(TAG, tag + "--->" + value);
			// 9F27缺失时由9F10推算
			if("9F27".equals(tag) && tlvData2 == null)
			{
				TLVData tlvdata9F10 = tlvList.getTLV("9F10");
				if(tlvdata9F10 != null) {
					byte[] byte9f10 = BytesUtil.hexString2Bytes(tlvdata9F10.getValue());
					byte[] byte9F27 = new byte[1];
					// Takes bits 5 and 4 of the fifth 9F10 byte and shifts them left by two. For
					// example 0x20 becomes 0x80 and 0x10 becomes 0x40. 9F10 must be at least five
					// bytes long, or an index exception is thrown.
					byte9F27[0] = (byte)(( byte9f10[4] & 0x30) << 2);
					datalist2.addTLV(TLVData.fromData(tag, byte9F27));
				}
			}
			if (tlvData2 != null)
			{
				// Copies the raw value bytes under the original tag, so the value is not run
				// through hex text a second time.
				datalist2.addTLV(TLVData.fromData(tlvData2.getTag(), tlvData2.getBytesValue()));
			}
		}
		Log.i(TAG, "F55: " + datalist2.toString() + "     " + datalist2.size());
		Log.i(TAG, "9F10: " + tlvList.getTLV("9F10"));
		Log.i(TAG, "9F26: " + tlvList.getTLV("9F26"));

		
		if (cardInfo == null) {
			cardInfo = new CardInfo();
		}

		String pan = null;
		
		if(transData.getPAN()!= null)
		{
			pan = ByteUtil.bytes2HexString(transData.getPAN());
		}
		
		if (TextUtils.isEmpty(pan)) {
			listener.onFail(new Exception("no cardnumber"));
			
			return;
		}

		// 设置卡号
		cardInfo.setCardNumber(HexCodecUtil.filterNumber(pan));
		// pinblock
		cardInfo.setPinBins(pinblock);
		// 卡序列号
		cardInfo.setSequenceSerialNum(HexCodecUtil.toHex(transData.getPanSn()));
		// f55
		cardInfo.setField55(datalist2.toString());
		// f35
		if(tlvList.getTLV("57") != null)
		{
			cardInfo.setTrack2(tlvList.getTLV("57").getBytesValue());

			String track2 = tlvList.getTLV("57").getValue();
			if (!TextUtils.isEmpty(track2)) {
				String [] data = track2.split("D");
				cardInfo.setCardExpirationDate(data[1].substring(0, 4));
			}
		}
		// 5F24 is applied after track 2, so when both are present the 5F24 expiry wins.
		if (tlvList.getTLV("5F24") != null) {
			cardInfo.setCardExpirationDate(tlvList.getTLV("5F24").getValue());
		}
		listener.onResult(cardInfo);
	}
	
	/**
	 * Sends each flow's parameter lists to the engine under list IDs 0, 222, 7, 3 or 2. The flows
	 * differ in which lists they send and which tags they include. FLOW_BALANCE calls getBalance
	 * and sends no parameters.
	 */
	private void setTLVList(int flow, AidParameter aidParam) {
		if (flow == FLOW_EMV)
		{
			TLVList tlvs1 = new TLVList();
			
		  	tlvs1.addTLV(TLV.fromData("DF19", defaultTmType));
		  	tlvs1.addTLV(TLV.fromData("DF1A", defaultTmCap));
		  	
		  	if (aidParam.getTmCapAd() != null) {
		  		tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
		  	}
		  	
		  	tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
		  	tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
		  	tlvs1.addTLV(TLV.fromData("9F1B", aidParam.getFloorLmt()));
		  	
		  	this.emvEngine.setTLVList(0, tlvs1.toString());
		  	
		  	TLVList tlvs2 = new TLVList();
		  	tlvs2.addTLV(TLV.fromData("DF23", aidParam.getTACDenial()));
		  	tlvs2.addTLV(TLV.fromData("DF24", aidParam.getTACOnline()));
		  	tlvs2.addTLV(TLV.fromData("DF25", aidParam.getTACDefault()));
		  	// Only this flow pads the limit with two zero bytes in front. For example 00 00 10 00
		  	// becomes 00 00 00 00 10 00. The other flows pass getLmt unchanged.
		  	tlvs2.addTLV(TLV.fromData("DF21", BytesUtil.merage(new byte[][]{{0x00, 0x00}, aidParam.getLmt()})));
		  	tlvs2.addTLV(TLV.fromData("DF26", aidParam.getPercent()));
		  	tlvs2.addTLV(TLV.fromData("DF27", aidParam.getMaxPercent()));
		  	
		  	this.emvEngine.setTLVList(222, tlvs2.toString());
		  	
		} else if (flow == FLOW_PBOC_ECASH){
			TLVList tlvs1 = new TLVList();
			
			tlvs1.addTLV(TLV.fromData("DF19", defaultTmType));
			tlvs1.addTLV(TLV.fromData("DF1A", defaultTmCap));
			
			if (aidParam.getTmCapAd() != null) {
				tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
			}
			
			tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
			tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
			tlvs1.addTLV(TLV.fromData("9F1B", aidParam.getFloorLmt()));
			
			this.emvEngine.setTLVList(0, tlvs1.toString());
			
			TLVList tlvs2 = new TLVList();
			tlvs2.addTLV(TLV.fromData("DF23", aidParam.getTACDenial()));
			tlvs2.addTLV(TLV.fromData("DF24", aidParam.getTACOnline()));
			tlvs2.addTLV(TLV.fromData("DF25", aidParam.getTACDefault()));
			tlvs2.addTLV(TLV.fromData("DF21", aidParam.getLmt()));
			tlvs2.addTLV(TLV.fromData("DF26", aidParam.getPercent()));
			tlvs2.addTLV(TLV.fromData("DF27", aidParam.getMaxPercent()));
			
			this.emvEngine.setTLVList(222, tlvs2.toString());
			
			TLVList tlvs3 = new TLVList();
			tlvs3.addTLV(TLV.fromData("DF79", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("9F7B", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("DF78", aidParam.getEcLimt()));
			
		  	this.emvEngine.setTLVList(7, tlvs3.toString());
		  	
		} else if (flow == FLOW_PBOC) {
			TLVList tlvs1 = new TLVList();
			
		  	tlvs1.addTLV(TLV.fromData("DF19", defaultTmType));
		  	tlvs1.addTLV(TLV.fromData("DF1A", defaultTmCap));
		  	
		  	if (aidParam.getTmCapAd() != null) {
		  		tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
		  	}
		  	
		  	tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
		  	tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
		  	tlvs1.addTLV(TLV.fromData("9F1B", aidParam.getFloorLmt()));
		  	
		  	this.emvEngine.setTLVList(0, tlvs1.toString());
		  	
		  	TLVList tlvs2 = new TLVList();
			tlvs2.addTLV(TLV.fromData("DF23", aidParam.getTACDenial()));
			tlvs2.addTLV(TLV.fromData("DF24", aidParam.getTACOnline()));
			tlvs2.addTLV(TLV.fromData("DF25", aidParam.getTACDefault()));
			tlvs2.addTLV(TLV.fromData("DF21", aidParam.getLmt()));
			tlvs2.addTLV(TLV.fromData("DF26", aidParam.getPercent()));
			tlvs2.addTLV(TLV.fromData("DF27", aidParam.getMaxPercent()));
			
			this.emvEngine.setTLVList(222, tlvs2.toString());
			
			TLVList tlvs3 = new TLVList();
			tlvs3.addTLV(TLV.fromData("DF79", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("9F7B", new byte[]{}));
			// The contactless limit, CVM limit and floor limit go to list 7 under the DFDF37 to
			// DFDF39 tags. getAidParameter fills the first two only when DFDF29 and DFDF30 are
			// present.
			tlvs3.addTLV(TLV.fromData("DFDF37", aidParam.getRfLimt())); // Limt
			tlvs3.addTLV(TLV.fromData("DFDF38", aidParam.getRfCVMLimt())); // CVM
			tlvs3.addTLV(TLV.fromData("DFDF39", aidParam.getFloorLmt())); // FloorLimt
		  	
			this.emvEngine.setTLVList(7, tlvs3.toString());
		  	
		} else if (flow == FLOW_QPBOC) {
			TLVList tlvs1 = new TLVList();
			
		  	tlvs1.addTLV(TLV.fromData("DF19", this.defaultTmType));
		  	tlvs1.addTLV(TLV.fromData("DF1A", this.defaultTmCap));
		  	
		  	if (aidParam.getTmCapAd() != null) {
		  		tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
		  	}
		  	
		  	tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
		  	tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
		  	
		  	this.emvEngine.setTLVList(0, tlvs1.toString());
		  	
		  	TLVList tlvs2 = new TLVList();
		  	// A fixed value of three zero bytes is sent for 9F59.
		  	tlvs2.addTLV(TLV.fromData("9F59", ByteUtil.hexString2Bytes("00 00 00")));
		  	tlvs2.addTLV(TLV.fromData("DFDF37", aidParam.getRfLimt()));
		  	tlvs2.addTLV(TLV.fromData("DFDF38", aidParam.getRfCVMLimt()));
		  	tlvs2.addTLV(TLV.fromData("DFDF39", aidParam.getFloorLmt()));
			
		  	this.emvEngine.setTLVList(7, tlvs2.toString());
			
		} else if (flow == FLOW_PAYWAVE) {
			TLVList tlvs1 = new TLVList();
			
			tlvs1.addTLV(TLV.fromData("DF19", this.defaultTmType));
			tlvs1.addTLV(TLV.fromData("DF1A", this.defaultTmCap));
			
			if (aidParam.getTmCapAd() != null) {
				tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
			}
			
			tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
			tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
			
			this.emvEngine.setTLVList(0, tlvs1.toString());
			
			TLVList tlvs2 = new TLVList();
			// These tags go to lists 3 and 222 with empty values, and none of them comes from
			// aidParam.
			tlvs2.addTLV(TLV.fromData("DF19", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DF1A", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF27", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF24", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF20", new byte[]{}));
			
			this.emvEngine.setTLVList(3, tlvs2.toString());
			
			TLVList tlvs3 = new TLVList();
			
			tlvs3.addTLV(TLV.fromData("DF26", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("DF27", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("9F1A", new byte[]{}));
			
			this.emvEngine.setTLVList(222, tlvs3.toString());
			
		} else if (flow == FLOW_PAYPASS) {
			TLVList tlvs1 = new TLVList();
			
			tlvs1.addTLV(TLV.fromData("DF19", this.defaultTmType));
			tlvs1.addTLV(TLV.fromData("DF1A", this.defaultTmCap));
			
			if (aidParam.getTmCapAd() != null) {
				tlvs1.addTLV(TLV.fromData("DF20", aidParam.getTmCapAd()));
			}
			
			tlvs1.addTLV(TLV.fromData("DF1B", new byte[]{}));
			tlvs1.addTLV(TLV.fromData("DF1D", new byte[]{}));
			tlvs1.addTLV(TLV.fromData("9F1B", aidParam.getFloorLmt()));

			this.emvEngine.setTLVList(0, tlvs1.toString());
			
			TLVList tlvs2 = new TLVList();
			tlvs2.addTLV(TLV.fromData("DF23", aidParam.getTACDenial()));
			tlvs2.addTLV(TLV.fromData("DF24", aidParam.getTACOnline()));
			tlvs2.addTLV(TLV.fromData("DF25", aidParam.getTACDefault()));
			tlvs2.addTLV(TLV.fromData("DF21", aidParam.getLmt()));
			tlvs2.addTLV(TLV.fromData("DF26", aidParam.getPercent()));
			tlvs2.addTLV(TLV.fromData("DF27", aidParam.getMaxPercent()));
			
			tlvs2.addTLV(TLV.fromData("DF19", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DF1A", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF27", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF24", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DFDF20", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("9F1A", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DF22", new byte[]{}));
			tlvs2.addTLV(TLV.fromData("DF28", new byte[]{}));
			
			// One list carries both the AID limits and TACs and a set of empty-valued tags. List 2
			// below gets only empty values.
			this.emvEngine.setTLVList(222, tlvs2.toString());
			
			TLVList tlvs3 = new TLVList();
			tlvs3.addTLV(TLV.fromData("DFDF30", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("DFDF31", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("9F16", new byte[]{}));
			tlvs3.addTLV(TLV.fromData("DFDF17", new byte[]{}));
			
			this.emvEngine.setTLVList(2, tlvs3.toString());
			
		} else if (flow == FLOW_BALANCE){
			this.emvEngine.getBalance();
		}
	}
	
	/**
	 * Returns the first stored entry that matches. A match is either equal to the selected AID,
	 * ignoring case, or has DF01 equal to 0 with its AID found inside the selected AID's hex. For
	 * example, A000000333 with DF01 00 matches A000000333010101. Returns null when nothing
	 * matches.
	 */
	private AidParameter getAidParameter(byte[] aidSlted) {
		AidParameter aidRet = null;
		
		TLVDataList aidPara = null;
		
		for (String aidEn : this.aidList) {
			aidPara = TLVDataList.fromBinary(aidEn);
			String aid = aidPara.getTLV("9F06").getValue();
			
			if (aid.equalsIgnoreCase(BytesUtil.bytes2HexString(aidSlted))
					|| (aidPara.getTLV("DF01").getByteValue() == 00 && BytesUtil.bytes2HexString(aidSlted).contains(aid))) {
				break;
			}
			
			// Cleared on each miss, so after the loop aidPara is non-null only when the break was
			// taken.
			aidPara = null;
		}
		
		if (aidPara != null) {
			aidRet = new AidParameter();
			
			aidRet.setAID(aidPara.getTLV("9F06").getBytesValue());
			// Stored as 1 when the DF01 byte is 0, and as 0 otherwise.
			aidRet.setPartSelect((byte)(aidPara.getTLV("DF01").getByteValue() == 00 ? 1 : 0));
			// The application version is taken from whichever of 9F08 or 9F09 the entry yields
			// first.
			aidRet.setAppVerNo(aidPara.getTLVs("9F08", "9F09").getTLV(0).getBytesValue());
			aidRet.setTACDefault(aidPara.getTLV("DF11").getBytesValue());
			aidRet.setTACOnline(aidPara.getTLV("DF12").getBytesValue());
			aidRet.setTACDenial(aidPara.getTLV("DF13").getBytesValue());
			aidRet.setFloorLmt(aidPara.getTLV("9F1B").getBytesValue());
			aidRet.setLmt(aidPara.getTLV("DF15").getBytesValue());
			aidRet.setMaxPercent(aidPara.getTLV("DF16").getBytesValue());
			aidRet.setPercent(aidPara.getTLV("DF17").getBytesValue());
			aidRet.setDDOL(aidPara.getTLV("DF14").getBytesValue());
			aidRet.setTmCap(aidPara.getTLV("9F33").getBytesValue());
			// The e-cash and contactless limits are optional tags, read as GBK-encoded numbers.
			// When a tag is absent its setter is not called.
			if (aidPara.contains("FF01")) {
				aidRet.setEcLimt(aidPara.getTLV("FF01").getGBKNumberValue());
			}
			
			if (aidPara.contains("DFDF28")) {
				aidRet.setRfFloorLmt(aidPara.getTLV("DFDF28").getGBKNumberValue());
			}
			
			if (aidPara.contains("DFDF29")) {
				aidRet.setRfLimt(aidPara.getTLV("DFDF29").getGBKNumberValue());
			}
			
			if (aidPara.contains("DFDF30")) {
				aidRet.setRfCVMLimt(aidPara.getTLV("DFDF30").getGBKNumberValue());
			}
			
		}
		
		return aidRet;
	}
	
	/**
	 * 根据RID与Index生成key的Id
	 */
	private byte[] makePublicKeyId(byte[] rid, byte index) {
		byte[] keyId = new byte[6];
		System.arraycopy(rid, 0, keyId, 0, 5);
		keyId[5] = index;
		return keyId;
	}
	
	/**
	 * Takes the first key entry whose RID and index give the same six-byte ID, then installs a
	 * copy of it in the engine. Returns "" when no entry matches, the engine code as text when
	 * setCAPubKey returns a non-zero value, and null on success.
	 */
	private String loadPublickey(byte[] rid2) {
    	CAPublicKey caPublicKey = null;
    	for (String ridEn : this.ridList) {
    		TLVDataList ridPara = TLVDataList.fromBinary(ridEn);
    		byte[] rid = ridPara.getTLV("9F06").getBytesValue();
    		byte irid = ridPara.getTLV("9F22").getByteValue();
    		
    		if (!Arrays.equals(rid2, makePublicKeyId(rid, irid))) {
    			continue;
    		}
    		
    		caPublicKey = new CAPublicKey();
    		
    		caPublicKey.setRid(ridPara.getTLV("9F06").getBytesValue());
    		caPublicKey.setIndex(ridPara.getTLV("9F22").getByteValue());
    		caPublicKey.setExpDate(ridPara.getTLV("DF05").getBCDValue());
    		caPublicKey.setMod(ridPara.getTLV("DF02").getBytesValue());
    		caPublicKey.setExp(ridPara.getTLV("DF04").getBytesValue());
    		caPublicKey.setHash(ridPara.getTLV("DF03").getBytesValue());
    		// A hash flag of 0 is set on every key loaded here.
    		caPublicKey.setHashFlag((byte)0);
    		
    		break;
    	}
        if(null == caPublicKey){
        	return "";
        }
        
        CAPublicKey pubkInfo = new CAPublicKey();
        			pubkInfo.setExp(caPublicKey.getExp());
        			pubkInfo.setExpDate(caPublicKey.getExpDate());
        			pubkInfo.setHash(caPublicKey.getHash());
        			pubkInfo.setHashFlag(caPublicKey.getHashFlag());
        			pubkInfo.setIndex(caPublicKey.getIndex());
        			pubkInfo.setMod(caPublicKey.getMod());
        			pubkInfo.setRid(caPublicKey.getRid());
        			
        			// The kernel receives a new CAPublicKey filled field by field from the parsed
        			// entry. The object built in the loop is not passed to it directly.
        			int rev = emvEngine.setCAPubKey(pubkInfo);
                	
        			if (rev != 0) {
                		return rev + "";
                	}
        			
        			return null;
    }

}
