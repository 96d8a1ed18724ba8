/*
 * Loads keys and EMV data into the terminal's PIN and EMV modules, using the device and PIN input
 * copied from a connection at construction. Loading the master key needs a random key fetched
 * first through getRandomKey. Work keys are loaded under the last master key index stored by this
 * instance or, before any, a configured default. Each load result is hex-encoded and accepted only
 * when every digit is zero; otherwise an exception is thrown. AID and CA public key lists are
 * decoded from hex and added one at a time, stopping at the first failure and leaving earlier
 * entries loaded.
 */
package com.brarenor.pos.newland;

import android.content.Context;

import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.POSConfig;
import com.newland.mtype.Device;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.RandomKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.security.PublicKey;
import java.util.List;

public class N900KeysLoader implements IPosKeysLoader<SecretKey> {

	private Context context;

	private Device device;

	private PinInput pinInput;

	/**
	 * -1 means this instance has not stored a master key yet.
	 */
	private int mainKeyIndex = -1;

	/**
	 * Set by getRandomKey and read by storeMainKey, so getRandomKey has to be called first.
	 */
	public RandomKey randomKey;

	public N900KeysLoader(Context context, N900Connection n900Connection) {
		this.context = context;
		device = n900Connection.device;
		pinInput = n900Connection.pinInput;
	}

	/**
	 * 存储RSA公钥
	 */
	public void storeRSA(PublicKey publicKey) throws Exception {
		if (null == publicKey)
			throw new Exception("The key is null");
		try {
			boolean rst = pinInput.storeRSAKey(publicKey.getEncoded());
			if (!rst) {
				throw new RuntimeException("RSA failed to load");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public CILRandomKey getRandomKey() {
		/*
		 * 刷随机主密钥
		 */
		randomKey = pinInput.getRandomKey();
		if (null == randomKey)
			return null;
		return new CILRandomKey(randomKey.getKeyValue(), randomKey.getCheckValue());
	}

	/**
	 * 存储主密钥
	 */
	public void storeMainKey(SecretKey secretKey) throws Exception {
		if (null == secretKey)
			throw new Exception("The key is null");
		if (secretKey.getIndex() > 255 || secretKey.getIndex() < 1)
			throw new Exception("the key index ranges from 1 to 255");
		if (null == secretKey.getKey())
			throw new Exception("The key is null");
		// Recorded before the load, so later work keys use this index even if the master key load
		// then fails.
		mainKeyIndex = secretKey.getIndex();
		try {
			byte[] rst = pinInput.loadMainKey(KekUsingType.MAIN_KEY, secretKey.getIndex(), secretKey.getKey(), secretKey.getCheckValue(),
					randomKey.getIndex());
			String temp = HexCodecUtil.hexEncode(rst, 0, rst.length);
			// The pattern needs at least one character, so an empty result also fails: "0000"
			// passes and "0001" fails.
			boolean isCorrected = temp.matches("[0]+");
			if (!isCorrected) {
				throw new RuntimeException("Master key failed to load");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 存储工作密钥
	 */
	public void storeWorkKey(SecretKey... secretKey) throws Exception {
		if (null == secretKey || secretKey.length < 2) {
			throw new Exception("The number of keys is less than 2");
		}
		// The key type value indexes this array: 0 is PIN, 1 is MAC and 2 is data encryption.
		WorkingKeyType[] keyTypes = { WorkingKeyType.PININPUT, WorkingKeyType.MAC, WorkingKeyType.DATAENCRYPT };
		int i = 0;
		// Keys load in order, so a failure on key i leaves keys 0 to i-1 already loaded.
		for (SecretKey secretKey2 : secretKey) {
			if (secretKey2.getIndex() > 255 || secretKey2.getIndex() < 1)
				throw new Exception("Key " + i + " is abnormal: the key index ranges from 1 to 255");
			if (null == secretKey2.getKey())
				throw new Exception("Key " + i + " is abnormal: the key value is null");
			if (secretKey2.getKeyType() > 2 || secretKey2.getKeyType() < 0)
				throw new Exception("Key " + i + " is abnormal: the key type ranges from 0 to 2");
			try {
				byte[] rst = pinInput.loadWorkingKey(keyTypes[secretKey2.getKeyType()],
						(mainKeyIndex == -1) ? POSConfig.MAIN_KEY_INDEX : mainKeyIndex, secretKey2.getIndex(), secretKey2.getKey(),
						secretKey2.getCheckValue());
				String temp = HexCodecUtil.hexEncode(rst, 0, rst.length);
				boolean isCorrected = temp.matches("[0]+");
				if (!isCorrected)
					throw new Exception("Key " + i + " verification failed");
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			i++;
		}
	}

	/**
	 * 导入AID
	 */
	public void addAID(List<String> aid) throws Exception  {
		if (null == aid || aid.size() == 0) {
			throw new Exception("Input value should not be empty");
		}
		if (null == device) {
			throw new Exception("The device is not ready");
		}
		EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
		if (null == emvModule)
			throw new Exception("Unable to get EMV module");
		// Initialized again on every call before entries are added.
		emvModule.initEmvModule(context);
		for (String temp : aid) {
			boolean rst = emvModule.addAIDWithDataSource(HexCodecUtil.hexDecode(temp));
			if (!rst) {
				throw new Exception("Unable to load AID");
			}
		}
	}

	/**
	 * 导入IC卡公钥
	 */
	public synchronized void addCAPublicKey(List<String> capkList) throws Exception {

		if (null == capkList || capkList.size() == 0)
			throw new Exception("Input value should not be empty");
		if (null == device)
			throw new Exception("The device is not ready");
		EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
		if (null == emvModule)
			throw new Exception("Unable to get EMV module");
		emvModule.initEmvModule(context);
		for (String capkInfo : capkList) {
			boolean rst = emvModule.addCAPublicKeyWithDataSource(HexCodecUtil.hexDecode(capkInfo));
			if (!rst) {
				throw new Exception("Unable to load IC public key");
			}
		}
	}

}
