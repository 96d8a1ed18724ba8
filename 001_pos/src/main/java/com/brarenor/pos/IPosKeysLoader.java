package com.brarenor.pos;

import com.newland.mtype.module.common.emv.CAPublicKey;

import java.security.PublicKey;

/**
 * 密钥加载接口
 */

public interface IPosKeysLoader<T> {

    /**
     * 存储主秘钥
     *
     * @param mainKey 主密钥
     * @return true 加载成功，false 加载失败
     */
    boolean storeMainKey(T mainKey) throws Exception;

    /**
     * 存储工作密钥
     *
     * @param arg 工作秘钥
     * @return true 加载成功，false 加载失败
     */
    boolean storeWorkKey(T... arg) throws Exception;

    /**
     * 使用数据源添加aid参数
     */
    boolean addAIDWithDataSource(byte[] aid) throws Exception;

    /**
     * 写入CA公钥参数到pos
     *
     * @param caPublicKey CA公钥参数
     */
    boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) throws Exception;

    /**
     * 写入一个CA公钥
     */
    boolean addCAPublicKeyWithDataSource(byte[] keyValue) throws Exception;

    /**
     * 加载RSA密钥
     *
     * @param mPublicKey   公钥
     * @return 是否加载成功
     */
    boolean storeRSA(PublicKey mPublicKey) throws Exception;
}
