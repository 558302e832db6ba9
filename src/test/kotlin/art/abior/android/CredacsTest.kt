/*
 * Exercises credac flows in an emprendimiento's Credacs sub-tab, using the app's own
 * MasterKeyManager, CredacSession, RsaKeypair and CredacEnvelope. Setup helpers write records
 * directly into Backend, some as another user through the server store, so that public keys and
 * wrapped DEKs are shaped exactly as the app makes them. Each test then drives the UI and polls
 * Backend for the resulting credac, grant or request record. Where a grant is made, the test
 * decrypts the secret with the member's private key, which proves the DEK was wrapped for that
 * member's public key.
 */
package art.abior.android

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import art.abior.android.crypto.CredacEnvelope
import art.abior.android.crypto.MasterKeyManager
import art.abior.android.crypto.RsaKeypair
import art.abior.android.data.CredacSession
import art.abior.stubs.obj
import com.google.gson.JsonObject
import java.security.KeyPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The master packkey used by the rule's setup block. The first test also types it into the setup
 * form and the unlock field.
 */
private const val PACKKEY = "packkey-de-prueba"

/**
 * Credacs in an emprendimiento's Credacs sub-tab, opened by scanning its link: created and
 * decrypted with the master key, shared and revoked, asked for, approved and rejected from the
 * notifications, a course's pending grant approved, and the escrow agent. Every key is made and
 * every DEK wrapped by the app's own crypto.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class CredacsTest {
    /**
     * The rule's block deletes the signed-in user's stored keypairs and locks the session, then
     * sets up a master key from PACKKEY. The order matters: resetMasterKey removes every keypair
     * that user has, including one a setup made earlier.
     */
    @get:Rule val app = AbiorAppRule { resetMasterKey(); MasterKeyManager.setup(PACKKEY.toCharArray()) }

    /**
     * Looks the user up by SEED_EMAIL on every call. It is the default credac owner and the
     * recipient of notifications.
     */
    private fun myUserId(): String = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString

    /**
     * Polls the condition for up to 15 seconds.
     */
    private fun until(condition: () -> Boolean) = app.compose.waitUntil(15_000, condition)

    /**
     * Works on the server's store while holding its lock, so no request runs between reading the
     * user's keypairs and deleting them.
     */
    private fun resetMasterKey() = synchronized(Backend.server.lock) {
        val store = Backend.server.store
        store.items("desar/userkeypairs").filter { it.get("user").asString == myUserId() }.forEach { store.delete("desar/userkeypairs", it.get("id").asString) }
        CredacSession.lock()
    }

    /**
     * Adds the record to the store under the given userId. This is how records owned by a user
     * other than the signed-in one are created.
     */
    private fun addAs(coll: String, record: JsonObject, userId: String) = synchronized(Backend.server.lock) { Backend.server.store.add(coll, record, userId) }

    /** A new emprendimiento where the signed-in user holds a gafete; returns its id. */
    private fun newEmprendimiento(alias: String): String {
        val emp = Backend.add("emprendimientos", obj("alias" to alias)).get("id").asString
        Backend.add("perms/gafetes", obj("user" to myUserId(), "rol" to "owner", "activo" to true, "emprendimiento" to emp))
        return emp
    }

    /** Another user with a master key and a gafete in [emp] (an agent's when [agente]); returns its gafete id and keypair. */
    private fun newMember(emp: String, nombre: String, agente: String? = null): Pair<String, KeyPair> {
        val user = Backend.add("users", obj("email" to "$nombre@abior.test", "nombre" to nombre, "apellidos" to "Prueba")).get("id").asString
        // Makes a fresh RSA keypair. Only the public key is stored, as base64 of its encoded form;
        // the encrypted private key and salt are stored as "-". The returned KeyPair keeps the
        // private key so readWith can decrypt grants made for this member.
        val keys = RsaKeypair.generate()
        addAs("desar/userkeypairs", obj("user" to user, "public_key" to RsaKeypair.toBase64(keys.public.encoded),
            "encrypted_private_key" to "-", "kdf_salt" to "-"), user)
        // The agente field is null for ordinary members and set only when an agent's gafete is
        // wanted.
        val gafete = Backend.add("perms/gafetes", obj("user" to user, "rol" to "colaborador", "activo" to true, "emprendimiento" to emp, "agente" to agente))
        return gafete.get("id").asString to keys
    }

    /** A credac of [emp] encrypted for [owner]'s master key as the app encrypts one. */
    private fun newCredac(emp: String, alias: String, secret: String, owner: String = myUserId()): String {
        // Rebuilds the owner's public key from the base64 stored in their keypair record; first
        // throws if the owner has none.
        val pub = RsaKeypair.publicKeyFromBytes(RsaKeypair.fromBase64(
            Backend.records("desar/userkeypairs").first { it.get("user").asString == owner }.get("public_key").asString))
        // Encrypts the single field "clave" under a DEK and wraps that DEK for the owner's public
        // key. The ciphertexts and the wrapped DEK become the record's ciphertexts and
        // encrypted_dek_creador.
        val enc = CredacEnvelope.encryptCredac(mapOf("clave" to secret), pub)
        return addAs("desar/credacs", obj("alias" to alias, "emprendimiento" to emp, "tipo_acceso" to "personal", "ciphertexts" to enc.ciphertexts,
            "encrypted_dek_creador" to enc.encryptedDekBase64, "user_admin" to owner), owner).get("id").asString
    }

    /** The text the DEK wrapped for [keys] in [grant] decrypts from [credac]'s field "clave". */
    private fun readWith(keys: KeyPair, grant: JsonObject, credac: String): String {
        // Takes only field "clave" from the stored ciphertexts, the same field that newCredac and
        // fillNewCredac write. The grant's encrypted_dek is unwrapped with the member's private
        // key to decrypt it.
        val cipher = Backend.records("desar/credacs").single { it.get("id").asString == credac }.getAsJsonObject("ciphertexts")
        return CredacEnvelope.decryptCredac(mapOf("clave" to cipher.get("clave").asString), grant.get("encrypted_dek").asString, keys.private).getValue("clave")
    }

    /**
     * Returns null when no grant exists. Tests use this both to wait for a grant to appear and to
     * confirm it was revoked or never made.
     */
    private fun grantOf(credac: String, gafete: String) =
        Backend.records("desar/credac-grants").firstOrNull { it.get("credac").asString == credac && it.get("gafete").asString == gafete }

    private fun openCredacs(emp: String, text: String): SemanticsNodeInteraction {
        app.scanQr("abior://emprendimiento/$emp")
        // Credacs is a sub-tab under Desarrollo, so the two tabs must be tapped in this order. The
        // returned node lets callers click on the text they waited for.
        for (tab in listOf("Desarrollo", "Credacs")) app.tap(tab)
        return app.waitFor(text)
    }

    private fun fillNewCredac(alias: String, secret: String) {
        app.compose.onNodeWithContentDescription("Nuevo credac").performClick()
        app.type("Alias", alias)
        // The field is named "clave" to match what readWith decrypts.
        app.type("Campo 1", "clave")
        app.type("Valor 1", secret)
    }

    private fun openNotification(text: String) {
        // Takes the bell's description from the string resource, so the lookup follows the app's
        // own text.
        val bell = ApplicationProvider.getApplicationContext<Context>().getString(R.string.cd_notifications)
        app.compose.onNodeWithContentDescription(bell).performClick()
        app.waitFor(text).performClick()
    }

    /**
     * Every notification is an access-request event. content_type_str and object_id point it at
     * the request or pending grant it concerns.
     */
    private fun notify(text: String, contentType: String, objectId: String) = Backend.add("utils/notificaciones", obj("usuario" to myUserId(),
        "descripcion" to text, "tipo_evento" to "credac_access_request", "leida" to false, "content_type_str" to contentType, "object_id" to objectId))

    @Test
    fun credacCreatedThenDecryptedAfterUnlockingWithTheMasterKey() {
        // Runs the reset on the UI thread so that the tab offers to set up a new master packkey.
        app.compose.runOnUiThread { resetMasterKey() }
        val emp = newEmprendimiento("Credacs nuevos")
        openCredacs(emp, "Configurar mi master packkey").performClick()
        app.waitFor("Crear mi master packkey")
        val fields = app.compose.onAllNodes(hasSetTextAction())
        // The first two text fields both get PACKKEY so that they match.
        fields[0].performTextInput(PACKKEY)
        fields[1].performTextInput(PACKKEY)
        // Several nodes show this text; the last one is scrolled into view and clicked.
        app.compose.onAllNodesWithText("Crear mi master packkey").onLast().performScrollTo().performClick()
        app.waitFor("Sin credacs todavia")
        fillNewCredac("Servidor", "hunter2")
        app.compose.onNodeWithText("Guardar").performClick()
        until { Backend.records("desar/credacs").any { it.get("alias").asString == "Servidor" } }
        val stored = Backend.records("desar/credacs").single { it.get("alias").asString == "Servidor" }
        // The stored record must not contain the plaintext secret anywhere in its JSON.
        assertFalse(stored.toString().contains("hunter2"))

        // Locks the session so that the tab asks for the packkey again.
        app.compose.runOnUiThread { CredacSession.lock() }
        app.waitFor("Tu sesion cifrada esta bloqueada").performClick()
        app.type("Master packkey", "otra-packkey")
        app.compose.onAllNodesWithText("Desbloquear").onLast().performClick()
        app.waitFor("Master packkey incorrecta.")
        // The last text field holds the wrong packkey; replacement clears it before typing
        // PACKKEY.
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(PACKKEY)
        app.compose.onAllNodesWithText("Desbloquear").onLast().performClick()
        until { CredacSession.isUnlocked() }
        app.waitFor("Servidor").performClick()
        app.waitFor("hunter2")
    }

    @Test
    fun credacWithAnEmptyValueOpens() {
        val emp = newEmprendimiento("Credacs vacios")
        newCredac(emp, "Sin valor", "")
        openCredacs(emp, "Sin valor").performClick()
        app.waitFor("clave")
    }

    @Test
    fun aisladoCredacOpensWithItsOwnPasskeyOnly() {
        val emp = newEmprendimiento("Credacs aislados")
        openCredacs(emp, "Sin credacs todavia")
        fillNewCredac("Caja fuerte", "1234-5678")
        app.waitFor("Aislado").performScrollTo().performClick()
        app.type("Passkey del credac", "passkey-propia")
        app.compose.onNodeWithText("Guardar").performClick()
        until { Backend.records("desar/credacs").any { it.get("alias").asString == "Caja fuerte" } }
        // An aislado credac keeps no DEK wrapped for the master key; encrypted_dek_creador must be
        // absent from the record.
        assertEquals(null, Backend.records("desar/credacs").single { it.get("alias").asString == "Caja fuerte" }.get("encrypted_dek_creador"))
        app.waitFor("Caja fuerte").performClick()
        // The credac's own passkey is asked for when it opens; a wrong one is refused before the
        // right one shows the secret.
        app.type("Passkey del credac", "otra")
        app.waitFor("Descifrar").performClick()
        app.waitFor("Passkey incorrecta.")
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("passkey-propia")
        app.waitFor("Descifrar").performClick()
        app.waitFor("1234-5678")
    }

    @Test
    fun accessGrantedToAnAgentWithATtlAndRevoked() {
        val emp = newEmprendimiento("Credacs compartidos")
        // The member is made with agente "agente-1", so the grant goes to an agent's gafete.
        val (agente, keys) = newMember(emp, "agente", agente = "agente-1")
        val credac = newCredac(emp, "Repositorio", "ghp-123")
        openCredacs(emp, "Repositorio").performClick()
        app.waitFor("Compartir").performClick()
        app.waitFor("Otorgar...").performClick()
        // The grant is applied with whatever settings the dialog starts with, and it must still
        // carry an expires_at.
        app.waitFor("Aplicar").performClick()
        until { grantOf(credac, agente) != null }
        val grant = grantOf(credac, agente)!!
        // Reading expires_at as a string already throws if the field is missing or null.
        assertNotNull(grant.get("expires_at").asString)
        assertEquals("ghp-123", readWith(keys, grant, credac))
        // The matcher requires a click action so the tap hits the revoke button itself.
        app.tap("Revocar acceso", hasContentDescription("Revocar acceso") and hasClickAction())
        until { grantOf(credac, agente) == null }
    }

    @Test
    fun accessRequestsApprovedAndRejectedFromTheNotifications() {
        val emp = newEmprendimiento("Credacs pedidos")
        val (gafete, keys) = newMember(emp, "ana")
        val approved = newCredac(emp, "Banco", "pin-4321")
        val rejected = newCredac(emp, "Nomina", "pin-9999")
        // Creates one pending request per credac, each with its own notification naming the
        // credac's alias.
        for ((credac, alias) in listOf(approved to "Banco", rejected to "Nomina")) {
            val request = Backend.add("desar/credac-access-requests", obj("credac" to credac, "credac_alias" to alias, "requester" to gafete, "status" to "pending"))
            notify("Ana pide acceso a $alias", "desar.credacaccessrequest", request.get("id").asString)
        }
        // single requires exactly one request per credac.
        fun status(credac: String) = Backend.records("desar/credac-access-requests").single { it.get("credac").asString == credac }.get("status").asString
        openNotification("Ana pide acceso a Banco")
        app.waitFor("Aprobar").performClick()
        until { status(approved) == "approved" }
        assertEquals("pin-4321", readWith(keys, grantOf(approved, gafete)!!, approved))
        // After the approval, the second notification is still listed and is opened the same way.
        app.waitFor("Ana pide acceso a Nomina").performClick()
        app.waitFor("Rechazar").performClick()
        // Rejecting opens a dialog offering to block future requests. The last "Rechazar" is that
        // dialog's confirm button.
        app.waitFor("Bloquear futuras solicitudes")
        app.compose.onAllNodesWithText("Rechazar").onLast().performClick()
        until { status(rejected) == "rejected" }
        // A rejection must not leave a grant behind.
        assertEquals(null, grantOf(rejected, gafete))
    }

    @Test
    fun accessAskedForAndCancelledByTheRequester() {
        val emp = newEmprendimiento("Credacs ajenos")
        newMember(emp, "beto")
        // beto, not the signed-in user, owns the credac, so the tab offers to request access
        // instead of showing the secret.
        val owner = Backend.records("users").first { it.get("email").asString == "beto@abior.test" }.get("id").asString
        val credac = newCredac(emp, "Servidor de Beto", "root-pass", owner)
        openCredacs(emp, "Servidor de Beto").performClick()
        app.waitFor("Solicitar acceso").performClick()
        fun request() = Backend.records("desar/credac-access-requests").singleOrNull { it.get("credac").asString == credac }
        until { request()?.get("status")?.asString == "pending" }
        // The owner must receive a notification whose object_id is the new request's id.
        assert(Backend.records("utils/notificaciones").any { it.get("usuario").asString == owner && it.get("object_id")?.asString == request()!!.get("id").asString })
        app.waitFor("Cancelar solicitud").performClick()
        until { request()?.get("status")?.asString == "cancelled" }
    }

    @Test
    fun courseGrantApprovedForACredacTheCourseUnlocks() {
        val emp = newEmprendimiento("Credacs por curso")
        val (gafete, keys) = newMember(emp, "carla")
        val curso = Backend.add("cursos/cursos", obj("name" to "Induccion", "emprendimiento" to emp)).get("id").asString
        openCredacs(emp, "Sin credacs todavia")
        fillNewCredac("Wifi", "clave-wifi")
        // Choosing the course when creating the credac makes it stored with tipo_acceso
        // "compartido_curso".
        app.waitFor("Induccion").performScrollTo().performClick()
        app.compose.onNodeWithText("Guardar").performClick()
        until { Backend.records("desar/credacs").any { it.get("alias").asString == "Wifi" } }
        val credac = Backend.records("desar/credacs").single { it.get("alias").asString == "Wifi" }
        assertEquals("compartido_curso", credac.get("tipo_acceso").asString)
        // The pending course grant is seeded directly with Backend.add, as a request from carla's
        // gafete, and a notification points at it.
        val pending = Backend.add("desar/pending-curso-grants", obj("credac" to credac.get("id").asString, "credac_alias" to "Wifi", "curso" to curso,
            "curso_name" to "Induccion", "requester" to gafete, "status" to "pending"))
        notify("Carla necesita acceso a Wifi", "desar.pendingcursogrant", pending.get("id").asString)
        openNotification("Carla necesita acceso a Wifi")
        app.waitFor("Aprobar").performClick()
        val id = credac.get("id").asString
        until { grantOf(id, gafete) != null }
        // The approved grant records the course that unlocked it, and its wrapped DEK opens the
        // secret with carla's private key.
        assertEquals(curso, grantOf(id, gafete)!!.get("granted_by_curso_id").asString)
        assertEquals("clave-wifi", readWith(keys, grantOf(id, gafete)!!, id))
    }

    @Test
    fun escrowAgentSetUpAndACredacWrappedForIt() {
        val emp = newEmprendimiento("Credacs en custodia")
        openCredacs(emp, "Configurar agente").performClick()
        // Clicking "Configurar agente" must store an active escrow agent for this emprendimiento.
        until { Backend.records("desar/credac-escrow-agent").any { it.get("emprendimiento").asString == emp && it.get("activo").asBoolean } }
        app.waitFor("Activo")
        fillNewCredac("Dominio", "dns-pass")
        // Choosing escrow custody on the new credac must set escrow to true and store a DEK
        // wrapped for the escrow agent.
        app.waitFor("Custodia del agente escrow").performScrollTo().performClick()
        app.compose.onNodeWithText("Guardar").performClick()
        until { Backend.records("desar/credacs").any { it.get("alias").asString == "Dominio" && it.get("escrow")?.asBoolean == true } }
        val stored = Backend.records("desar/credacs").single { it.get("alias").asString == "Dominio" }
        assertNotNull(stored.get("encrypted_dek_for_escrow").asString)
    }
}
