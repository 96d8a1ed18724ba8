/*
 * Collects card public-key and index values from tag-keyed maps into three static maps, each tag
 * pointing to a list that grows on every add. Each add method creates its map with a fixed set of
 * tag keys on first use, then appends values for those tags and ignores any other key. The clear
 * methods empty the lists but keep the keys. Because the maps are static, callers going through
 * getInstance and callers using the static getters see the same data, and each getter returns null
 * until its matching add method has run once.
 */
package com.brarenor.pos.sdk.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 按标签存储IC卡公钥、公钥索引和参数索引的数据
 */
public class KeyList {

    /**
     * Created on the first getInstance call; it holds no state of its own.
     */
    private static KeyList instance = null;

    /**
     * Static, so it is shared by all callers; null until addpublicKeyIndex first runs.
     */
    private static HashMap<String, ArrayList<String>> publickeyKeyindex = null;
    /**
     * Null until addparamterKeyindex first runs.
     */
    private static HashMap<String, ArrayList<String>> paramterKeyindex = null;
    /**
     * Null until addIcPublicKey first runs.
     */
    private static HashMap<String, ArrayList<String>> IcPublicKey = null;

    private KeyList(){

    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter the shared data.
     */
    public static HashMap<String, ArrayList<String>> getPublickeyKeyindex() {
        return publickeyKeyindex;
    }

    public static HashMap<String, ArrayList<String>> getParamterKeyindex() {
        return paramterKeyindex;
    }
    public static HashMap<String, ArrayList<String>> getIcPublicKey(){
        return IcPublicKey;
    }

    /**
     * 获取单例的KeyList
     *
     * @return
     */
    public static synchronized KeyList getInstance() {
        // The synchronized method makes this check and the creation atomic, so concurrent first
        // calls receive the same object.
        if (instance == null) {
            instance = new KeyList();
        }
        return instance;
    }

    /**
     * @param field62
     * @Description: 将IC卡公钥各标签的值按标签追加存储，未知标签忽略
     */
    public synchronized void  addIcPublicKey( HashMap<String, String> field62)
    {
        // The first call creates the eight tag lists; later calls reuse them, so values from
        // successive calls pile up per tag in call order.
        if (IcPublicKey == null) {
            IcPublicKey = new HashMap<>();
            IcPublicKey.put("9F06", new ArrayList<String>());
            IcPublicKey.put("9F22", new ArrayList<String>());
            IcPublicKey.put("DF06", new ArrayList<String>());
            IcPublicKey.put("DF07",  new ArrayList<String>());
            IcPublicKey.put("DF02",  new ArrayList<String>());
            IcPublicKey.put("DF04",  new ArrayList<String>());
            IcPublicKey.put("DF03",  new ArrayList<String>());
            IcPublicKey.put("DF05",  new ArrayList<String>());
        }
        // Each entry adds at most one value. For example, {"9F06": a, "DF05": b, "XX": c} appends
        // a to the 9F06 list and b to the DF05 list, and skips c. A null field62 throws
        // NullPointerException.
        Iterator icPublicKeyList = field62.entrySet().iterator();
        while (icPublicKeyList.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) icPublicKeyList.next();
            String key = entry.getKey();
            // HashMap allows a null key, but switching on a null String throws
            // NullPointerException.
            switch (key) {
                case "9F06":
                    IcPublicKey.get("9F06").add(entry.getValue());
                    break;
                case "9F22":
                    IcPublicKey.get("9F22").add(entry.getValue());
                    break;
                case "DF06":
                    IcPublicKey.get("DF06").add(entry.getValue());
                    break;
                case "DF07":
                    IcPublicKey.get("DF07").add(entry.getValue());
                    break;
                case "DF02":
                    IcPublicKey.get("DF02").add(entry.getValue());
                    break;
                case "DF04":
                    IcPublicKey.get("DF04").add(entry.getValue());
                    break;
                case "DF03":
                    IcPublicKey.get("DF03").add(entry.getValue());
                    break;
                case "DF05":
                    IcPublicKey.get("DF05").add(entry.getValue());
                    break;
            }
        }
    }

    /**
     * @param field62
     * @Description: 追加公钥索引列表中9F06、9F22、DF05标签的数据
     */
    public synchronized void addpublicKeyIndex( HashMap<String, ArrayList<String>> field62)
    {

        // Only three tags are set up here. A value list is added whole with addAll, so {"9F22":
        // [x, y]} grows the 9F22 list by two. A null list value makes addAll throw.
        if (publickeyKeyindex == null) {
            publickeyKeyindex = new HashMap<>();
            ArrayList<String> tag9f06 = new ArrayList<String>();
            ArrayList<String> tag9f22 = new ArrayList<String>();
            ArrayList<String> tagdf02 = new ArrayList<String>();
            publickeyKeyindex.put("9F06", tag9f06);
            publickeyKeyindex.put("9F22", tag9f22);
            publickeyKeyindex.put("DF05", tagdf02);
        }

        Iterator publickeyIndexList = field62.entrySet().iterator();
        while (publickeyIndexList.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) publickeyIndexList.next();
            String key = entry.getKey();
            switch (key) {
                case "9F06":
                    publickeyKeyindex.get("9F06").addAll(entry.getValue());
                    break;
                case "9F22":
                    publickeyKeyindex.get("9F22").addAll(entry.getValue());
                    break;
                case "DF05":
                    publickeyKeyindex.get("DF05").addAll(entry.getValue());
                    break;
            }
        }
    }

    /**
     * @return HashMap<String , ArrayList<String> >
     * @Description: 获取公钥索引的HashMap
     */
    public HashMap<String, ArrayList<String>> getpublicKeyindex()
    {
        // Same map as the static getPublickeyKeyindex, reached through the instance.
        return publickeyKeyindex;
    }

    /**
     * @Description: 清空公钥索引各标签的数据
     */
    public void clearpublickeyKeyindex()
    {
        // Empties the lists in place without removing keys or nulling the map, so later adds
        // append to empty lists and references taken earlier now see them empty.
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
     * @param field62
     * @Description: 设置参数列表标识的对应的数据
     */
    public synchronized void addparamterKeyindex( HashMap<String, ArrayList<String>> field62)
    {
        // Works like addpublicKeyIndex, with the same three tags and append rules, but writes to
        // separate storage.
        if (paramterKeyindex == null) {
            paramterKeyindex = new HashMap<>();
            ArrayList<String> tag9f06 = new ArrayList<String>();
            ArrayList<String> tag9f22 = new ArrayList<String>();
            ArrayList<String> tagdf02 = new ArrayList<String>();
            paramterKeyindex.put("9F06", tag9f06);
            paramterKeyindex.put("9F22", tag9f22);
            paramterKeyindex.put("DF05", tagdf02);
        }

        Iterator publickeyIndexList = field62.entrySet().iterator();
        while (publickeyIndexList.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) publickeyIndexList.next();
            String key = entry.getKey();
            switch (key) {
                case "9F06":
                    paramterKeyindex.get("9F06").addAll(entry.getValue());
                    break;
                case "9F22":
                    paramterKeyindex.get("9F22").addAll(entry.getValue());
                    break;
                case "DF05":
                    paramterKeyindex.get("DF05").addAll(entry.getValue());
                    break;
            }
        }
    }

    /**
     * @return HashMap<String , ArrayList<String> >
     * @Description: 获取参数标识的keyIndex列表的数据
     */
    public HashMap<String, ArrayList<String>> getparamterKeyindex()
    {
        // Same map as the static getParamterKeyindex.
        return paramterKeyindex;
    }

    /**
     * @Description: 清空参数索引各标签的数据
     */
    public void clearparamterKeyindex()
    {
        // Clears in place like clearpublickeyKeyindex; a map that was never created is left null.
        if (paramterKeyindex != null) {
            if (paramterKeyindex.get("9F06") != null) {
                paramterKeyindex.get("9F06").clear();
            }
            if (paramterKeyindex.get("9F22") != null) {
                paramterKeyindex.get("9F22").clear();
            }
            if (paramterKeyindex.get("DF05") != null) {
                paramterKeyindex.get("DF05").clear();
            }
        }
    }





}
