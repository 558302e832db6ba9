/*
 * Flow: generateRecoveryCode gives the words for the user to keep, and deriveRecoveryKek with a
 * salt followed by wrapWithRecoveryKek seals the chat private key. Later, parseRecoveryCode and
 * isValidRecoveryCode turn the typed text back into words, and the same salt with
 * unwrapWithRecoveryKek recovers the key. All derivation and encryption is delegated to
 * ChatMasterKey.
 */
package art.abior.android.data.e2ee

import java.security.SecureRandom
import javax.crypto.SecretKey

/**
 * Recovery code de 24 palabras: una segunda llave, independiente de la passphrase, que envuelve la
 * priv key del chat E2E. La KEK sale de las palabras unidas por espacios con el mismo
 * PBKDF2-SHA256 y el mismo AES-256-GCM que [ChatMasterKey].
 */
object RecoveryCode {
    private const val WORD_COUNT = 24

    /** Recovery envelope en base64, igual que [ChatMasterKey.PassphraseEnvelope]. */
    data class RecoveryEnvelope(
        val ciphertextB64: String,
        val ivB64: String,
    )

    /** Sin acentos ni enie, para que se escriban igual en cualquier teclado. */
    private val WORDS = """
        abeja abrazo abrigo aceite acero agua aguila ala alba alegria alma almohada altar amigo
        ancla angel anillo arbol arco arena arroz asiento atlas aurora avena avion azucar bahia
        balcon ballena banco bandera barco barro bastion bazar bebida bello berenjena beso
        bicicleta bosque botella brisa bronce bufanda buho caballo cabra cacao cadena cafe caja
        calle cama camino campana campo canela cangrejo canoa cantera capa carbon carta casa
        castillo cebolla cedro cereza cielo cima cine circo ciudad clavel cobre cocina cohete
        colina collar cometa concha conejo copa coral corona cristal cuaderno cuerda cueva
        cumbre delfin desierto diamante dibujo domingo dragon ducha duende eco eclipse elefante
        encina escalera espejo espiga estrella faro feria fiesta flauta flecha flor foca fresa
        fuego fuente galaxia gallo ganso gato girasol globo gorila granito grillo guitarra
        harina helado hielo hierro higo hoja hormiga huerto huevo iglesia imagen isla jardin
        jarra jirafa joya juego jugo ladrillo lago lampara lana lapiz laurel leche lechuza lena
        leon libro lima limon lince llama llave lluvia lobo luna madera maiz mango manzana mapa
        mar marea martillo melon mesa miel mina molino moneda montana mosca muralla museo
        naranja nave nido niebla nieve nogal nube nuez oasis oceano olivo ola oro oso oveja
        palacio paloma pan panda papel paraguas parque pasto patio pato pera perla piano pico
        pimienta pino pintura piramide planeta plata playa pluma puente puerta pulpo queso rana
        rayo reloj rio roble roca rosa rueda sabana sal salmon sandia selva semilla sierra silla
        sol sombrero sopa tambor tarde taza teatro tejado telar tiburon tierra tigre tomate
        torre tortuga trebol trigo trueno tulipan uva vaca valle vela ventana verano viento vino
        violin volcan yegua zorro
    """.trim().split(Regex("\\s+"))

    /**
     * Each word is drawn independently and uniformly with SecureRandom, so repeats are allowed;
     * order matters because the KEK is derived from the joined string.
     */
    fun generateRecoveryCode(): List<String> {
        val rng = SecureRandom()
        return List(WORD_COUNT) { WORDS[rng.nextInt(WORDS.size)] }
    }

    /** Acepta el texto tal como se guardo o imprimio: numeracion, comas y mayusculas se ignoran. */
    fun parseRecoveryCode(text: String): List<String> =
        text.lowercase().split(Regex("[^a-z]+")).filter { it.isNotEmpty() }

    /**
     * Example: parseRecoveryCode on "1. Abeja, 2. agua" lowercases it, splits on every run of
     * non-letters into "", "abeja" and "agua", and drops the empty piece. That two-word list then
     * fails here, because only exactly 24 listed words pass. A letter outside a-z, such as an
     * accented one, also splits a word.
     */
    fun isValidRecoveryCode(words: List<String>): Boolean =
        words.size == WORD_COUNT && words.all { it in WORDS }

    /**
     * Joining with one space makes the passphrase identical however the code was typed; a salt
     * different from the one used when wrapping yields a different key.
     */
    fun deriveRecoveryKek(words: List<String>, salt: ByteArray): SecretKey =
        ChatMasterKey.deriveMasterKey(words.joinToString(" "), salt)

    /**
     * Only the envelope type changes: the ciphertext and IV are the ones ChatMasterKey produced.
     */
    fun wrapWithRecoveryKek(privateKey: ByteArray, kek: SecretKey): RecoveryEnvelope =
        ChatMasterKey.wrapPrivateKey(privateKey, kek).let { RecoveryEnvelope(it.ciphertextB64, it.ivB64) }

    /**
     * The recovery envelope is rebuilt as a PassphraseEnvelope only so that ChatMasterKey's unwrap
     * can be reused.
     */
    fun unwrapWithRecoveryKek(envelope: RecoveryEnvelope, kek: SecretKey): ByteArray =
        ChatMasterKey.unwrapPrivateKey(ChatMasterKey.PassphraseEnvelope(envelope.ciphertextB64, envelope.ivB64), kek)
}
