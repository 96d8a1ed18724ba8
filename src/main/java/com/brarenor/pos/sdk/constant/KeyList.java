/*
 * Keeps two static maps, one for public keys and one for parameters, each holding lists under the
 * tag keys 9F06, 9F22 and DF05. Each map stays null until its first add call, which seeds the
 * three keys with empty lists. Later adds append to those lists, and clear calls empty them in
 * place, so once created the map is never null again. Add and clear go through the lazy singleton,
 * while the static getters read the same maps.
 */
package com.brarenor.pos.sdk.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class KeyList {
    private static KeyList instance = null;
    /**
     * Null until the first addpublicKeyIndex call.
     */
    private static Map<String, List<String>> publickeyKeyindex = null;
    private static Map<String, List<String>> parameterKeyIndex = null;


    private KeyList() {
    }

    /**
     * Returns the live map, or null before any add, just as getpublicKeyindex does.
     */
    public static Map<String, List<String>> getPublicKeyKeyIndex() {
        return publickeyKeyindex;
    }

    public static Map<String, List<String>> getParameterKeyIndex() {

        return parameterKeyIndex;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static KeyList getInstance() {
        if (instance == null) {
            instance = new KeyList();

        }

        return instance;
    }

    /**
     * Appends the lists under 9F06, 9F22 and DF05 and skips any other key. Duplicates are kept, so
     * two calls with {9F06=[A0]} leave [A0, A0]. A null list under one of those keys makes addAll
     * throw NullPointerException.
     */
    public synchronized void addpublicKeyIndex(Map<String, List<String>> field62) {
        // Seeding all three keys lets the switch below call addAll without a null check.
        if (publickeyKeyindex == null) {
            publickeyKeyindex = new HashMap<String, List<String>>();
            List<String> tag9f06 = new ArrayList<String>();
            List<String> tag9f22 = new ArrayList<String>();
            List<String> tagdf02 = new ArrayList<String>();
            publickeyKeyindex.put("9F06", tag9f06);
            publickeyKeyindex.put("9F22", tag9f22);
            publickeyKeyindex.put("DF05", tagdf02);
        }
        for (Map.Entry<String, List<String>> entry : field62.entrySet()) {
            switch (entry.getKey()) {
                case "9F06":
                    publickeyKeyindex.get("9F06").addAll(entry.getValue());
                    break;
                case "9F22":
                    publickeyKeyindex.get("9F22").addAll(entry.getValue());
                    break;
                case "DF05":
                    publickeyKeyindex.get("DF05").addAll(entry.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    public Map<String, List<String>> getpublicKeyindex() {
        return publickeyKeyindex;
    }

    /**
     * Empties the lists but keeps the keys, so later adds still find them; before the first add
     * this does nothing.
     */
    public void clearpublickeyKeyindex() {
        if (publickeyKeyindex != null) {
            if (publickeyKeyindex.get("9F06") != null) {
                publickeyKeyindex.get("9F06").clear();
            }
            if (publickeyKeyindex.get("9F22") != null) {
                publickeyKeyindex.get("9F22").clear();
            }
            if (publickeyKeyindex.get("DF05") != null) {
                publickeyKeyindex.get("DF05").clear();
            }
        }
    }

    /**
     * Follows the same rules as addpublicKeyIndex, but on the separate parameter map.
     */
    public synchronized void addParameterKeyIndex(Map<String, List<String>> field62) {
        if (parameterKeyIndex == null) {
            parameterKeyIndex = new HashMap<String, List<String>>();
            List<String> tag9f06 = new ArrayList<String>();
            List<String> tag9f22 = new ArrayList<String>();
            List<String> tagdf02 = new ArrayList<String>();
            parameterKeyIndex.put("9F06", tag9f06);
            parameterKeyIndex.put("9F22", tag9f22);
            parameterKeyIndex.put("DF05", tagdf02);
        }
        for (Map.Entry<String, List<String>> entry : field62.entrySet()) {
            switch (entry.getKey()) {
                case "9F06":
                    parameterKeyIndex.get("9F06").addAll(entry.getValue());
                    break;
                case "9F22":
                    parameterKeyIndex.get("9F22").addAll(entry.getValue());
                    break;
                case "DF05":
                    parameterKeyIndex.get("DF05").addAll(entry.getValue());
                    break;

                default:
                    break;
            }
        }
    }

    public Map<String, List<String>> getParamterKeyIndex() {
        return parameterKeyIndex;
    }

    /**
     * Leaves the public key map untouched.
     */
    public void clearParameterKeyIndex() {
        if (parameterKeyIndex != null) {
            if (parameterKeyIndex.get("9F06") != null) {
                parameterKeyIndex.get("9F06").clear();
            }
            if (parameterKeyIndex.get("9F22") != null) {
                parameterKeyIndex.get("9F22").clear();
            }
            if (parameterKeyIndex.get("DF05") != null) {
                parameterKeyIndex.get("DF05").clear();
            }
        }
    }

}
