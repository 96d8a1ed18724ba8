/*
 * Wraps a terminal's chip, contactless and magnetic-stripe readers, waits for a card on each
 * enabled reader, and turns whichever card is presented into a CardInfo for the transfer listener.
 * Construction takes the readers and EMV interface from the connection, starts two handler threads
 * and opens every enabled reader; each open reader blocks on its own worker thread with a timeout
 * argument of 100000. A swipe is decoded directly from track data, while an inserted or tapped
 * card is powered on and drives the EMV kernel. The kernel's callbacks reach MyHandler and are
 * answered in EmvTest until field 55 is built. The readers, mCardInfo and the pin block are shared
 * fields written from several of these threads.
 */
package com.brarenor.pos.szzt.reader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.szzt.KS8223Connection;
import com.brarenor.pos.szzt.KS8223TransferListener;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.TrackUtil;
import com.newland.mtype.util.ISOUtils;
import com.szzt.android.util.HexDump;
import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.MagneticStripeCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.emv.EmvInterface;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * KS8223刷卡器封装
 */
public class KS8223MagCardReaderWrapper {

	private static final String TAG = KS8223MagCardReaderWrapper.class.getSimpleName();

	private KS8223Connection mConnection;
	private KS8223TransferListener mKS8223TransferListener;
	private MagneticStripeCardReader mMagneticStripeCardReader;
	private SmartCardReader mSmartCardReader;
	private ContactlessCardReader mContactlessCardReader;
	/**
	 * Enable flags by reader index: 0 chip, 1 contactless, 2 magnetic stripe; the same index is
	 * passed as the slot to each open method and checked in CardCloseAll.
	 */
	private boolean[] mTypes = {true, true, true};
	private boolean IsRead = false;
	private HandlerThread mWaitForCardHandlerThread;
	private MyHandler myHandler;


	private HandlerThread handlerThread;
	private Handler pinEventHandler;

	/**
	 * Released by pinEventHandler once per pin outcome, after pinblock and isCanceled are set.
	 */
	private Semaphore semaphore;

	private byte[] pinblock;

	private boolean isCanceled;

	/**
	 * Created lazily by whichever reader thread detects a card and then reused, so values from an
	 * earlier card stay until overwritten.
	 */
	private CardInfo mCardInfo;

	/**
	 * MagOpen consults the flag on the listener's card event handler, not this field.
	 */
	private boolean swipedMustUpgrade = true;

	public boolean isSwipedMustUpgrade() {
		return swipedMustUpgrade;
	}

	public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
		this.swipedMustUpgrade = swipedMustUpgrade;
	}

	private byte[] mFiled55;

	// EMV tags collected into field 55
	int[] tag = new int[]{
			0x9F26,
			0x9F27,
			0x9F10,
			0x9F37,
			0x9F36,
			0x95,
			0x9A,
			0x9C,
			0x9F02,
			0x5F2A,
			0x82,
			0x9F1A,
			0x9F03,
			0x9F33,
			0x9F74,
			0x9F34,
			0x9F35,
			0x9F1E,
			0x84,
			0x9F09,
			0x9F41,
			0x91,
			0x71,
			0x72,
			0xDF31,
			0x8A,
			0xDF32,
			0xDF33,
			0xDF34,
			0xDF75
	};


	/**
	 * Static and fetched only while null, so every instance keeps the interface from the first
	 * connection that set it.
	 */
	public static EmvInterface mEmvInterface;

	/**
	 * Construction starts listening for cards at once; no separate start call is needed.
	 */
	public KS8223MagCardReaderWrapper(KS8223Connection connection, KS8223TransferListener ks8223TransferListener) {
		mConnection = connection;
		mKS8223TransferListener = ks8223TransferListener;

		initHandler();
		init();
	}

	/**
	 * Message 19 stores msg.obj as the pin block, and 21 stores an empty array and marks the entry
	 * cancelled. Any other code still pushes the current pinblock into mCardInfo, which must
	 * already exist. Returning false lets the Handler's own handleMessage run as well.
	 */
	private void initHandler() {
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		pinEventHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 19:
						pinblock = (byte[]) msg.obj;
						isCanceled = false;
						semaphore.release();
						break;
					case 21:
						pinblock = new byte[0];
						isCanceled = true;
						semaphore.release();
						break;
				}
				mCardInfo.setPinBins(pinblock);
				return false;
			}
		});
	}

	/**
	 * EMV
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Messages with what Integer.MAX_VALUE carry an EMV status in arg1 and a return code in
		 * arg2; 1879048191 with arg1 equal to 1 closes all readers.
		 */
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == Integer.MAX_VALUE) {

				int Status = msg.arg1;
				int RetCode = msg.arg2;
				EmvTest(Status, RetCode);

			} else if (what == 1879048191) {

				int in = msg.arg1;
				if (in == 1) {
					getCloseCardRead();
				}
			}
		}
	}


	/**
	 * Each reader is fetched only while still null. myHandler must exist before getCardRead,
	 * because the chip paths pass it to the kernel's initialize.
	 */
	private void init() {

		if (mMagneticStripeCardReader == null) {
			mMagneticStripeCardReader = mConnection.getMagneticStripeCardReader();
		}
		if (mSmartCardReader == null) {
			mSmartCardReader = mConnection.getSmartCardReader();
		}

		if (mContactlessCardReader == null) {
			mContactlessCardReader = mConnection.getContactlessCardReader();
		}

		if (mEmvInterface == null) {
			mEmvInterface = mConnection.getEmvInterface();
		}

		if (mWaitForCardHandlerThread == null) {
			mWaitForCardHandlerThread = new HandlerThread("wait_for_card");
		}

		mWaitForCardHandlerThread.start();
		myHandler = new MyHandler(mWaitForCardHandlerThread.getLooper());
		getCardRead();
	}

	/**
	 * Opens the enabled readers in order: chip, contactless, then stripe. It also runs again when
	 * a chip card is removed, which re-arms every reader that is still non-null.
	 */
	protected void getCardRead() {
		IsRead = false;
		if (!IsRead) {
			IsRead = true;
			if (mTypes[0] == true) {
				SmartOpen(0);
			}

			if (mTypes[1] == true) {
				ContactlessOpen(1);
			}

			if (mTypes[2] == true) {
				MagOpen(2);
			}
		}
	}

	/**
	 * Nulling the fields makes later getCardRead calls skip these readers, since each open method
	 * returns early on null.
	 */
	public void getCloseCardRead() {
		if (mMagneticStripeCardReader != null) {
			mMagneticStripeCardReader.close();
			mMagneticStripeCardReader = null;
		}

		if (mSmartCardReader != null) {
			mSmartCardReader.close();
			mSmartCardReader = null;
		}

		if (mContactlessCardReader != null) {
			mContactlessCardReader.close();
			mContactlessCardReader = null;
		}
	}

	/**
	 * Closes every enabled reader except the one at index; for example, index 1 closes the chip
	 * and stripe readers and leaves contactless open.
	 */
	protected void CardCloseAll(int index) {
		if (mTypes[0] == true && index != 0) {
			mSmartCardReader.close(index);
		}

		if (mTypes[1] == true && index != 1) {
			mContactlessCardReader.close();
		}

		if (mTypes[2] == true && index != 2) {
			mMagneticStripeCardReader.close();
		}
	}

	/**
	 * Only status 1 is handled; other statuses get no reply and no process() call. Code 14 hands
	 * the current pinblock to the kernel, 19 forces online processing, 22 finishes the card read,
	 * and every other code simply resumes with process().
	 */
	private void EmvTest(int status, int retcode) {
		Log.e(TAG, "status---" + status + "----retcode" + retcode);
		if (status == 1) {

			switch (retcode) {

				case 14:

					int pinEntered = mEmvInterface.setOnlinePinEntered(0, pinblock, 6);
					Log.e(TAG, "pinEntered---" + pinEntered + "----pinblock" + pinblock);

					mEmvInterface.process();

					break;
				case 19:

					int Online = mEmvInterface.setForceOnline(1);
					Log.e(TAG, "online---" + Online);

					mEmvInterface.process();

					break;
				case 22:

					mKS8223TransferListener.onEventStart();
					String ExpDate = "";
					String CardNumber = "";
					byte[] tagdata = new byte[256];
					ByteArrayOutputStream f55 = new ByteArrayOutputStream();
					int size = 0;
					// Appends each tag that returned between 1 and 256 bytes as tag, one length
					// byte, then the value. Tags above 255 take two tag bytes, high byte first.
					// For example, 0x9F26 with 8 bytes becomes 9F 26 08 followed by the 8 bytes,
					// and 0x95 with 5 bytes becomes 95 05 followed by its data.
					for (int k = 0; k < tag.length; k++) {
						size = mEmvInterface.getTagData(tag[k], tagdata);
						if (size > 0 && size <= tagdata.length) {
							Log.e("tag", tag[k] + "-->" + TrackUtil.ByteArrayToString(tagdata, size));
							if (tag[k] > 255) {
								Log.e("status", "status-->" + (tag[k] >> 8) + "-->" + (tag[k] << 8));
								f55.write((byte) (tag[k] >> 8));
							}
							f55.write((byte) (tag[k] & 0xff));
							f55.write((byte) size);
							f55.write(tagdata, 0, size);
						}
					}
					byte[] field55 = f55.toByteArray();
					mEmvInterface.setOnlineResult(2, field55, field55.length);
					Log.i(TAG, "F55 : " + ISOUtils.hexString(field55) + " , length = " + field55.length);
					int size1 = 0;
					byte[] buf = new byte[100];
					// Track data comes from tag 0x57 through a 100-byte buffer. If it formats to
					// an empty string, CardNumber stays empty and onFail returns before the
					// readers close or the kernel resumes.
					size1 = mEmvInterface.getTagData(0x57, buf);
					String strTrack2 = TrackUtil.getStringFormat(buf, size1);
					if (!TextUtils.isEmpty(strTrack2)) {
						mCardInfo.setTrack2(Arrays.copyOf(buf, size1));
						ExpDate = TrackUtil.getExpDate(strTrack2);
						CardNumber = TrackUtil.getPan(strTrack2);
					}

					if (TextUtils.isEmpty(CardNumber)) {
						mKS8223TransferListener.onFail(new Exception("\u8bfb\u5361\u5931\u8d25"));
						return;
					}

					mCardInfo.setCardNumber(HexCodecUtil.filterNumber(CardNumber));
					mCardInfo.setPinBins(pinblock);

					byte[] buf1 = new byte[1];
					int size2 = 0;
					// The sequence number is read from tag 0x5F34 into a one-byte buffer.
					size2 = mEmvInterface.getTagData(0x5F34, buf1);
					String strbuf1 = TrackUtil.getStringFormat(buf1, size2);
					mCardInfo.setSequenceSerialNum(strbuf1);
					mCardInfo.setField55(ISOUtils.hexString(field55));
					mCardInfo.setCardExpirationDate(ExpDate);
					Log.e(TAG, "\u5361\u7247\u5e8f\u5217\u53f7---" + strbuf1);
					mKS8223TransferListener.onResult(mCardInfo);

					// The readers are closed before process() lets the kernel continue.
					getCloseCardRead();
					mEmvInterface.process();
					break;

				default:
					mEmvInterface.process();
					break;
			}
		}
	}


	// chip card payment
	private void smart() {
		// The handler is registered before the parameters are set, so callbacks from process()
		// reach EmvTest on the wait_for_card thread. The kernel card type here is 1. The amount
		// moves two decimal places, so 12.34 becomes 1234.
		mEmvInterface.setForceOnline(1);
		mEmvInterface.initialize(myHandler);

		// Terminal Parameters
		byte[] termPrarm = HexDump.hexStringToByteArray("DF6901019F660436C000809F7A0100");
		mEmvInterface.setTerminalParam(termPrarm);

		mEmvInterface.preprocess(1);
		// Set Card Type
		mEmvInterface.setCardType(1);

		// Set "Transaction Amount"
		mEmvInterface.setTransAmount(new BigDecimal(mKS8223TransferListener.getAmount()).movePointRight(2).intValue());

		// Set "Transaction Type"
		mEmvInterface.setTransType((byte) 0);


		mEmvInterface.process();
	}

	//nfc payment
	private void smartNFC() {
		// Follows the same sequence as smart() with kernel card type 2. The transaction type is
		// the hex string 00 parsed to the byte 0.
		mEmvInterface.setForceOnline(1);
		mEmvInterface.initialize(myHandler);

		// TerminalParams()
		byte[] termPrarm = HexDump.hexStringToByteArray("9F660436800080");
		mEmvInterface.setTerminalParam(termPrarm);
		mEmvInterface.preprocess(1);

		// Set Card Type
		mEmvInterface.setCardType(2);

		// Set "Transaction Amount"
		mEmvInterface.setTransAmount(new BigDecimal(mKS8223TransferListener.getAmount()).movePointRight(2).intValue());

		// Set "Transaction Type"
		String tranType = "00";
		mEmvInterface.setTransType((byte) Integer.parseInt(tranType, 16));

		mEmvInterface.process();
	}

	/**
	 * Returns at once if the reader was closed. The listener re-arms all readers when it reports
	 * event 2. On a successful open, the worker thread waits for a card and powers it on into a
	 * 256-byte buffer. It then marks CardInfo type 2 and runs smart() on that same thread. A wait
	 * result other than 0 ends the thread silently.
	 */
	private void SmartOpen(final int nSlotIndex) {
		if (mSmartCardReader == null) {
			return;
		}
		int icCard = mSmartCardReader.open(nSlotIndex, new SmartCardReader.SCReaderListener() {
			@Override
			public void notify(int nSlotIndex, int nEvent) {
				if (nEvent == 2) {
					Log.e(TAG, "\u62d4\u51fa\u5361\u7247" + nEvent);
					getCardRead();
				}
			}
		});
		if (icCard >= 0) {
			Log.e(TAG, "IC\u5361");
			new Thread(new Runnable() {
				@Override
				public void run() {
					int ret = mSmartCardReader.waitForCard(nSlotIndex, 100000);
					if (ret == 0) {

						Log.e(TAG, "IC\u5361\u5237\u5361\u8fdb\u6765\u4e86\u5462");

						byte[] powerOn = new byte[256];
						int smartOn = mSmartCardReader.powerOn(nSlotIndex, powerOn);
						if (smartOn >= 0) {
							if (mCardInfo == null) {
								mCardInfo = new CardInfo();
							}
							mCardInfo.setCardType(2);
							smart();
						} else {
							mKS8223TransferListener.onError(new Exception("Card reading error"));
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Matches SmartOpen, but CardInfo type 3 leads into smartNFC(); the slot argument is never
	 * passed to the reader.
	 */
	private void ContactlessOpen(final int nSlotIndex) {
		if (mContactlessCardReader == null) {
			return;
		}
		int nfcCard = mContactlessCardReader.open();

		if (nfcCard >= 0) {
			Log.e(TAG, "NFC");
			new Thread(new Runnable() {
				@Override
				public void run() {
					int ret = mContactlessCardReader.waitForCard(100000);
					if (ret == 0) {
						Log.e(TAG, "NFC\u9760\u5361\u8fdb\u6765\u4e86\u5462");

						byte[] powerOn = new byte[256];
						int nfcOn = mContactlessCardReader.powerOn(powerOn);

						if (nfcOn >= 0) {
							if (mCardInfo == null) {
								mCardInfo = new CardInfo();
							}
							mCardInfo.setCardType(3);
							smartNFC();

						} else {
							mKS8223TransferListener.onError(new Exception("Card reading error"));
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The swipe path bypasses the EMV kernel and reports CardInfo type 1. It calls onEventStart
	 * before the track is decoded.
	 */
	private void MagOpen(final int nSlotIndex) {

		if (mMagneticStripeCardReader == null) {
			return;
		}

		int magCard = mMagneticStripeCardReader.open();
		if (magCard >= 0) {
			Log.e(TAG, "\u78c1\u6761\u5361");
			new Thread(new Runnable() {
				@Override
				public void run() {
					int ret = mMagneticStripeCardReader.waitForCard(100000);
					if (ret == 0) {
						mKS8223TransferListener.onEventStart();
						Log.e(TAG, "\u78c1\u6761\u5361\u5237\u5361\u8fdb\u6765\u4e86\u5462");
						byte[] buffer2 = mMagneticStripeCardReader.getTrackData(1);
						if (mCardInfo == null) {
							mCardInfo = new CardInfo();
						}
						if (buffer2 == null) {
							mKS8223TransferListener.onError(new Exception("Error\uff1aunable to read the card"));
							mMagneticStripeCardReader.close();
							return;
						}

						String strTrack2 = TrackUtil.decodeToString(buffer2, 0, buffer2.length);
						// drop the leading and trailing sentinel characters
						strTrack2 = strTrack2.substring(1);
						// For example, ;1234=5678? becomes 1234=5678. A decoded string shorter
						// than two characters makes one of these substring calls throw.
						strTrack2 = strTrack2.substring(0, strTrack2.length() - 1);
						// A swipe that TrackUtil reports as chip-capable is refused while the
						// handler's upgrade flag is set, asking for insertion instead.
						if (TrackUtil.isICCard(strTrack2) && mKS8223TransferListener.getCardEventHandler().isSwipedMustUpgrade()) {
							mKS8223TransferListener.onError(new Exception("Please insert card to continue"));
							mMagneticStripeCardReader.close();
							return;
						}


						String ExpDate = TrackUtil.getExpDate(strTrack2);
						String CardNumber = TrackUtil.getPan(strTrack2);

						// Only null is rejected here, so an empty PAN still goes through.
						if (CardNumber == null) {
							mKS8223TransferListener.onError(new Exception("Error\uff1aunable to read the card"));
							mMagneticStripeCardReader.close();
							return;
						}

						mCardInfo.setCardType(1);
						// The track is stored as the string's bytes in the platform charset,
						// whereas the EMV path stores the raw tag bytes.
						mCardInfo.setTrack2(strTrack2.getBytes());
						mCardInfo.setCardExpirationDate(ExpDate);
						mCardInfo.setCardNumber(CardNumber);

						// All readers close before onResult, so a later getCardRead opens none of
						// them.
						getCloseCardRead();

						mKS8223TransferListener.onResult(mCardInfo);
					}
				}
			}).start();
		}
	}


}
