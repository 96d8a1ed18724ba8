/*
 * A key loader that accepts any RSA key, master key, work keys, AID list or CA public key list,
 * discards it and never throws.
 */
package com.brarenor.pos.notsupport;

import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;

import java.security.PublicKey;
import java.util.List;

public class NSKeysLoader implements IPosKeysLoader<Object> {
    @Override
    public void storeRSA(PublicKey publicKey) throws Exception {

    }

    @Override
    public CILRandomKey getRandomKey() throws Exception {
        // A null comes back here instead of a random key, so callers of getRandomKey must handle a
        // null result.
        return null;
    }

    @Override
    public void storeMainKey(Object key) throws Exception {

    }

    @Override
    public void storeWorkKey(Object... key) throws Exception {

    }

    @Override
    public void addAID(List<String> raw) throws Exception {

    }

    @Override
    public void addCAPublicKey(List<String> capk) throws Exception {

    }
}
