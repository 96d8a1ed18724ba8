package com.brarenor.pos;

import com.brarenor.pos.bean.CILRandomKey;

import java.security.PublicKey;
import java.util.List;

/**
 * 密钥加载接口
 */

public interface IPosKeysLoader<T> {

    /**
     * 存储主秘钥
     *
     * @param mainKey 主密钥
     */
    void storeMainKey(T mainKey) throws Exception;

    /**
     * 存储工作密钥
     *
     * @param arg 工作秘钥
     */
    void storeWorkKey(T... arg) throws Exception;

    /**
     * 使用数据源添加aid参数
     */
    void addAID(List<String> aids) throws Exception;

    /**
     * 写入CA公钥参数到pos
     */
    void addCAPublicKey(List<String> caPublicKeys) throws Exception;

    /**
     * 获取随机密钥（传输密钥）
     */
    CILRandomKey getRandomKey() throws Exception;

    /**
     * 加载RSA密钥
     *
     * @param mPublicKey   公钥
     */
    void storeRSA(PublicKey mPublicKey) throws Exception;
}
