/*
 * Checks a signature in two steps. The base64 public key is decoded into an X.509 key spec and
 * turned into an RSA key. The signed text's bytes are then checked against the base64-decoded
 * signature.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's RSA (SHA1withRSA) signature against the app's base64 public key. An empty
 * key, data or signature verifies nothing.
 */
object Security {

    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        val key = try {
            KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        } catch (e: Exception) {
            // A key that cannot be decoded or parsed reaches the caller as an IOException rather
            // than as a false result.
            throw IOException("Invalid public key", e)
        }
        return try {
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            // toByteArray uses UTF-8, so the check passes only if the signed text has the same
            // UTF-8 bytes that were signed.
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            // Any failure during verification, a malformed signature included, counts as not
            // verified.
            false
        }
    }
}
