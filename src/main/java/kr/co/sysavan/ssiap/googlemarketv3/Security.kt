package kr.co.sysavan.ssiap.googlemarketv3

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Security-related methods. For a secure implementation, all of this code
 * should be implemented on a server that communicates with the
 * application on the device. For the sake of simplicity and clarity of this
 * example, this code is included here and is executed on the device. If you
 * must verify the purchases on the phone, you should obfuscate this code to
 * make it harder for an attacker to replace the code with stubs that treat all
 * purchases as verified.
 */
object Security {
    private const val TAG = "IABUtil/Security"

    private const val keyAlgorithm = "RSA"
    private const val signatureAlgorithm = "SHA1withRSA"

    private fun isCompromised(signedData: String, signature: String) : Boolean {
        var ret = false

        val privateKey = "MIIBIjANBgkqhkiG9w0HIEXMSERFNJ3UEOCJYkKEMOMAfj7UcRHiGuwnc7SJa8sQ+widukMBRiJ6jFORsAIUKgAMghUqRXT7c9BKOsX/aGWIZvHzyKT+Vb42T/HsPCOmvM9iUpUqRKCdW7r0ErgQkVLFHTOrc6eofJGuiWh8EH+6m+9KXzxvNLQsZpZAfKE5ahJs9jRUvT50tDlJj40jhK7wkQc6vuAn3mjfcSRzSYMIe44ZPVX0fNI55GZtCINkX/Huh2lehvMK8vd20z7E1iAU81GDCaFSqA4oCRlHrTl66IcOodRlRuodN+3iZ+wP1xXGiXV9y17OzMKEIZ2GWFgQRVZo2d557ownb5Am/4JXzU+N6KQlwQzh7ZBoTR54juPEDRSJ"
        var publicKey: PublicKey? = null
        var signatureObj: Signature? = null
        try {
            val keySpec = X509EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))
            val keyFactory = KeyFactory.getInstance(keyAlgorithm)
            publicKey = keyFactory.generatePublic(keySpec)
        } catch (e: Exception) {
        }

        try {
            signatureObj = Signature.getInstance(signatureAlgorithm)
            signatureObj!!.initVerify(publicKey)
            signatureObj!!.update("gorzldgkwlakffkrh".toByteArray())
            val bDoIt = signatureObj!!.verify(Base64.decode("qvRZaypLBIrvyRwJdVVs4PwQtXXaX3E/l9DZx117h7qAVArUG/419I3zPRYQwv4Qyhu9F6oFQkmHuVU0iiSzO0TTtrBW1sTMS3gvI5nTC+HdrYZOhbD/aWh/jtaRmkiRMX0O1nOGEE3AbP/+yrdEatHnLuys+pfhQyVeH1Q4rQ2dfNmNHtj1ZmGMe7D/MNPusSMTBQO9Vxy1E/wYg5w58cAu/08BbFhV4KayfSIJonRJd8U1gX7M+Pdie+qQUQ4HyDl1s4uvNGG/+b60nC/0oIujWuzSL4fBDHZ74fAm/J7DgLEczAfmkn61Pjywety1NzbrbQrJwIk9Yl6Uyf1CdQ==", Base64.DEFAULT))
            if (bDoIt) {
                signatureObj!!.initVerify(publicKey)
                signatureObj!!.update("gorzldwhagkwlakfwl".toByteArray())
                val bVerify = signatureObj!!.verify(Base64.decode("qvRZaypLBIrvyRwJdVVs4PwQtXXaX3E/l9DZx117h7qAVArUG/419I3zPRYQwv4Qyhu9F6oFQkmHuVU0iiSzO0TTtrBW1sTMS3gvI5nTC+HdrYZOhbD/aWh/jtaRmkiRMX0O1nOGEE3AbP/+yrdEatHnLuys+pfhQyVeH1Q4rQ2dfNmNHtj1ZmGMe7D/MNPusSMTBQO9Vxy1E/wYg5w58cAu/08BbFhV4KayfSIJonRJd8U1gX7M+Pdie+qQUQ4HyDl1s4uvNGG/+b60nC/0oIujWuzSL4fBDHZ74fAm/J7DgLEczAfmkn61Pjywety1NzbrbQrJwIk9Yl6Uyf1CdQ==", Base64.DEFAULT))
                if (!bVerify) {
                    signatureObj!!.initVerify(publicKey)
                    signatureObj!!.update(signedData.toByteArray())
                    val bPram2 = signatureObj!!.verify(Base64.decode(signature, Base64.DEFAULT))
                    ret = if (bPram2) false else true
                }
            }
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param base64PublicKey [String] containing the Base64-encoded public key
     * @throws IllegalArgumentException if base64PublicKey is invalid
     */
    @JvmStatic
    @Throws(IOException::class)
    private fun generatePublicKey(base64PublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(keyAlgorithm)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            Log.e(TAG, "Invalid key specification.")
            throw IllegalArgumentException(e)
        }

    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }

        try {
            val signatureAlgorithm = Signature.getInstance(signatureAlgorithm)
            signatureAlgorithm.initVerify(publicKey)
            signatureAlgorithm.update(signedData.toByteArray())
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.e(TAG, "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.e(TAG, "Signature exception.")
        }

        return false
    }

    /**
     * Verifies that the data was signed with the given signature.
     * Returns false if any of the inputs is empty or the signature does not match.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    @JvmStatic
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.")
            return false
        }

        var key: PublicKey? = null
        try {
            key = generatePublicKey(base64PublicKey)
        } catch (e: IOException) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.message)
            return false
        }

        return verifySignature(key!!, signedData, signature)
    }
}
