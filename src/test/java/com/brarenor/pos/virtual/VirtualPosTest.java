/*
 * Covers the Pos used on a plain phone: with no model set, the factory gives the virtual, QR-only
 * Pos with its own connection, keys loader and printer. The key test plays the host with a fresh
 * RSA key pair. The loader's random transport key goes out encrypted under the host public key and
 * the host decrypts it. The main key then comes back encrypted under that transport key, followed
 * by the work keys, and a MAC proves the chain.
 */
package com.brarenor.pos.virtual;

import android.content.Context;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.PosType;
import com.brarenor.pos.TestKeys;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.POSConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import static com.brarenor.pos.TestKeys.MAK;
import static com.brarenor.pos.TestKeys.PIK;
import static com.brarenor.pos.TestKeys.TMK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class VirtualPosTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PosFactory.destroy();
    }

    @Test
    public void phoneGetsTheVirtualPosForQrOnly() throws Exception {
        // No model is set here, so the Robolectric default build is treated as a phone.
        Pos pos = PosFactory.create(context);
        assertEquals(PosType.VIRTUAL, pos.getType());
        assertTrue(PosFactory.isOnlyQR());
        pos.getConnection().connect();
        assertEquals("android_phone", pos.getConnection().getSN());
        assertTrue(pos.getKeysLoader() instanceof VirtualKeysLoader);
        assertTrue(pos.getPrinter() instanceof VirtualPrinter);
        assertTrue(pos.getPrintCommand() instanceof VirtualPrintCommand);
    }

    @Test
    public void keysLoaderTakesKeysUnderTheHostsKeysAndRefusesAWrongCheckValue() throws Exception {
        VirtualKeysLoader loader = (VirtualKeysLoader) PosFactory.create(context).getKeysLoader();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair host = generator.generateKeyPair();
        loader.storeRSA(host.getPublic());

        // 主机用私钥解出传输密钥，核对校验值
        CILRandomKey randomKey = loader.getRandomKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, host.getPrivate());
        // getKeyValue holds the transport key encrypted under the host public key. Its check value
        // is over the clear key, so a match shows the host recovered the same key.
        byte[] transportKey = rsa.doFinal(randomKey.getKeyValue());
        assertArrayEquals(SecurityUtil.calcChecksum(transportKey), randomKey.getCheckValue());

        // The main key arrives encrypted under the transport key, with the check value of the
        // clear TMK. The MAC assertion after the work keys shows the stored keys ended up equal to
        // the test keys.
        loader.storeMainKey(new SecretKey(0, POSConfig.MAIN_KEY_INDEX,
                SecurityUtil.encryptWithDESKey(transportKey, TMK), SecurityUtil.calcChecksum(TMK)));
        loader.storeWorkKey(new SecretKey[]{TestKeys.workKey(0, POSConfig.PIN_KEY_INDEX, PIK),
                TestKeys.workKey(1, POSConfig.MAC_KEY_INDEX, MAK)});

        byte[] mab = "0200 mab of a request".getBytes();
        assertArrayEquals(SecurityUtil.getMAC(MAK, mab), loader.calcMac(POSConfig.MAC_KEY_INDEX, mab));

        byte[] wrong = SecurityUtil.calcChecksum(PIK);
        // Flipping the low bit of the first byte makes the check value differ from PIK's by one
        // bit, and storeWorkKey must reject it with IllegalArgumentException.
        wrong[0] ^= 1;
        try {
            loader.storeWorkKey(new SecretKey[]{TestKeys.workKey(0, POSConfig.PIN_KEY_INDEX, PIK, wrong)});
            fail("a wrong check value must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
