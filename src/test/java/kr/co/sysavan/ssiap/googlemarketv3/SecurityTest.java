/*
 * Checks that Security.verifyPurchase accepts purchase data only when its Base64 SHA1withRSA
 * signature over the UTF-8 bytes verifies against the Base64 X.509 public key it is given. It also
 * checks that PurchaseState.fromOrdinal maps known ordinals and falls back to CANCELED for others.
 */
package kr.co.sysavan.ssiap.googlemarketv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void verifyPurchaseAcceptsOnlyDataSignedWithTheMatchingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // A second pair from the same generator, used to sign with a key that does not match.
        KeyPair other = generator.generateKeyPair();
        // verifyPurchase takes the public key as Base64 of its X.509 encoding.
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"orderId\":\"12\",\"productId\":\"book_1\",\"purchaseState\":0}";

        assertTrue(Security.verifyPurchase(publicKey, data, sign(pair, data)));
        assertFalse(Security.verifyPurchase(publicKey, data, sign(other, data)));
        // A single trailing space added after signing is enough to fail verification.
        assertFalse(Security.verifyPurchase(publicKey, data + " ", sign(pair, data)));
        // Empty data or an empty signature is rejected rather than accepted.
        assertFalse(Security.verifyPurchase(publicKey, "", sign(pair, data)));
        assertFalse(Security.verifyPurchase(publicKey, data, ""));
    }

    @Test
    public void purchaseStateFromOrdinalFallsBackToCanceled() {
        // Ordinal 0 is PURCHASED and 2 is REFUNDED. Both 3 and -1 fall back to CANCELED.
        assertEquals(PurchaseStates.PurchaseState.PURCHASED, PurchaseStates.PurchaseState.fromOrdinal(0));
        assertEquals(PurchaseStates.PurchaseState.REFUNDED, PurchaseStates.PurchaseState.fromOrdinal(2));
        assertEquals(PurchaseStates.PurchaseState.CANCELED, PurchaseStates.PurchaseState.fromOrdinal(3));
        assertEquals(PurchaseStates.PurchaseState.CANCELED, PurchaseStates.PurchaseState.fromOrdinal(-1));
    }

    /**
     * Uses the same algorithm, charset and Base64 encoding that verifyPurchase is expected to
     * check.
     */
    private static String sign(KeyPair pair, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
