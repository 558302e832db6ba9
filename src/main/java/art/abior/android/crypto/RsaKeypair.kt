/*
 * Creates RSA-2048 key pairs, converts keys to and from their standard encoded bytes, and wraps or
 * unwraps a short data-encryption key with RSA-OAEP. A sender wraps a DEK under the recipient's
 * public key and only the matching private key unwraps it. Both directions build identical OAEP
 * parameters, which they must for decryption to succeed. Base64 helpers without line breaks let
 * keys and wrapped DEKs travel as strings.
 */
package art.abior.android.crypto

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * RSA 2048 keypair utilities via JCA.
 *
 * Padding: RSA-OAEP con SHA-256 (MGF1-SHA256).
 *
 * Formatos:
 * - Public key:  X.509 SubjectPublicKeyInfo
 * - Private key: PKCS#8 PrivateKeyInfo
 */
object RsaKeypair {

    /** Genera keypair RSA 2048 fresh. */
    fun generate(): KeyPair {
        val gen = KeyPairGenerator.getInstance("RSA")
        gen.initialize(2048)
        return gen.genKeyPair()
    }

    /** X.509 SPKI bytes. */
    fun publicKeyToBytes(pub: PublicKey): ByteArray = pub.encoded

    /**
     * Expects bytes in the form publicKeyToBytes produces; malformed input throws
     * InvalidKeySpecException.
     */
    fun publicKeyFromBytes(bytes: ByteArray): PublicKey {
        val kf = KeyFactory.getInstance("RSA")
        return kf.generatePublic(X509EncodedKeySpec(bytes))
    }

    /** PKCS#8 PrivateKeyInfo bytes. */
    fun privateKeyToBytes(priv: PrivateKey): ByteArray = priv.encoded

    /**
     * Expects bytes from privateKeyToBytes; malformed input throws InvalidKeySpecException.
     */
    fun privateKeyFromBytes(bytes: ByteArray): PrivateKey {
        val kf = KeyFactory.getInstance("RSA")
        return kf.generatePrivate(PKCS8EncodedKeySpec(bytes))
    }

    /** Wrap (cifra con pub) un DEK. Usa RSA-OAEP-SHA256. */
    fun wrapDek(dek: ByteArray, recipientPublicKey: PublicKey): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        // Spelling out the parameters pins MGF1 to SHA-256 instead of leaving its digest to the
        // provider's default for this transformation name.
        val params = OAEPParameterSpec(
            "SHA-256",
            "MGF1",
            MGF1ParameterSpec.SHA256,
            PSource.PSpecified.DEFAULT
        )
        cipher.init(Cipher.ENCRYPT_MODE, recipientPublicKey, params)
        // With 2048-bit keys and SHA-256 OAEP, the DEK may be at most 256 - 2*32 - 2 = 190 bytes;
        // output is always 256 bytes.
        return cipher.doFinal(dek)
    }

    /** Unwrap (descifra con priv) el DEK recibido. */
    fun unwrapDek(encryptedDek: ByteArray, myPrivateKey: PrivateKey): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        val params = OAEPParameterSpec(
            "SHA-256",
            "MGF1",
            MGF1ParameterSpec.SHA256,
            PSource.PSpecified.DEFAULT
        )
        cipher.init(Cipher.DECRYPT_MODE, myPrivateKey, params)
        // A different private key or altered input fails the OAEP check and throws instead of
        // returning bytes.
        return cipher.doFinal(encryptedDek)
    }

    /**
     * NO_WRAP keeps the output on one line; fromBase64 decodes with the same flag.
     */
    fun toBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    fun fromBase64(s: String): ByteArray = Base64.decode(s, Base64.NO_WRAP)
}
