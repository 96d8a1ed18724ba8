/*
 * Rewrites a Trans's two-digit code into a three-letter code in place and returns the same object.
 * A null trans or an empty code returns null, and codes without a mapping are set back unchanged.
 * Both "20" and "24" map to "ACR".
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.pos.sdk.model.Trans;

public class TransCodeHandler {
	public static Trans handleTransCode(Trans trans) {
		if (trans == null || TextUtils.isEmpty(trans.getTransCode())) {
			return null;
		}
		String transCode = "";
		switch (trans.getTransCode()) {
		case "01":
			transCode = "PBI";
			break;
		case "10":
			transCode = "PPA";
			break;
		case "11":
			transCode = "PNP";
			break;
		case "20":
			transCode = "ACR";
			break;
		case "21":
			transCode = "PCR";
			break;
		case "22":
			transCode = "PER";
			break;
		case "23":
			transCode = "PVR";
			break;
		case "24":
			transCode = "ACR";
			break;
		case "25":
			transCode = "CTH";
			break;

		default:
			transCode = trans.getTransCode();
			break;
		}
		trans.setTransCode(transCode);
		return trans;
	}
}
