/*
 * Maps an encryption setting code to a yes/no flag: "1" and "2" give true, while "0", "3", any
 * other value and null give false; null is caught as an exception.
 */
package com.brarenor.pos.sdk.util;

public class SupportFuncUtils {
	public static boolean isSupportEncrypt(String encrption) {
		try {
			switch (encrption) {
			case "0"://none
				return false;
			case "1"://sm4
				return true;
			case "2":
				return true;
			case "3":
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
