/*
 * Wraps the chat backend calls and reports each outcome as a Result, with failures carried as
 * exceptions rather than thrown. getHistory turns message DTOs into ChatMessage values and
 * decrypts encrypted ones with the session private key. sendEncryptedMessage first calls
 * getRoomParticipantKeys, encrypts the text once for every returned participant, and posts the
 * ciphertext with one wrapped key per recipient. The repository keeps no state of its own and
 * reads the API client each time it is used.
 */
package art.abior.android.data.repository

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.e2ee.ChatKeySession
import art.abior.android.data.e2ee.ChatMessageCrypto
import art.abior.android.data.model.AbrirContactoRequest
import art.abior.android.data.model.ChatMessage
import art.abior.android.data.model.ContactoChatDto
import art.abior.android.data.model.ResolverConfirmacionRequest
import art.abior.android.data.model.Room
import org.json.JSONObject

class ChatRepository {
    /**
     * The custom getter reads ApiClient.api on every access, so if the shared client is replaced,
     * the repository uses the new one without being rebuilt.
     */
    private val api: AbiorApi
        get() = ApiClient.api

    suspend fun getRooms(): Result<List<Room>> {
        return try {
            val response = api.getRooms()
            if (response.isSuccessful) {
                // A successful response with no body counts as an empty room list, not a failure.
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("Error al obtener rooms"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getHistory(roomId: String): Result<List<ChatMessage>> {
        return try {
            val response = api.getMessages(roomId)
            if (response.isSuccessful) {
                // The private key is read once per response. If it is null, every encrypted
                // message in this batch gets the setup notice text instead of plaintext.
                val priv = ChatKeySession.privateKey
                // Messages that are not flagged encrypted, or that lack a ciphertext or IV, fall
                // through to the plain dto.content.
                val messages = (response.body() ?: emptyList()).map { dto ->
                    val content = when {
                        // Mensaje cifrado con mi wrap propio
                        dto.isEncrypted && dto.ciphertextB64 != null && dto.ivB64 != null -> {
                            // Decryption needs both the key and this user's own wrapped key. A
                            // decryption exception affects only that one message, which gets a
                            // notice instead of failing the whole history. A missing key is
                            // checked before a missing wrap, so when both are absent the setup
                            // notice wins.
                            if (priv != null && dto.myWrappedDekB64 != null) {
                                try {
                                    ChatMessageCrypto.decryptMessage(
                                        ciphertextB64 = dto.ciphertextB64,
                                        ivB64 = dto.ivB64,
                                        myWrappedDekB64 = dto.myWrappedDekB64,
                                        myPrivateKey = priv
                                    )
                                } catch (e: Exception) {
                                    "\uD83D\uDD12 No se pudo descifrar"
                                }
                            } else if (priv == null) {
                                "\uD83D\uDD12 Mensaje cifrado — configura el cifrado para leer"
                            } else {
                                "\uD83D\uDD12 Mensaje cifrado — sin wrap personal"
                            }
                        }
                        else -> dto.content
                    }
                    // The sender name prefers a non-blank remitenteAlias. For example, an alias of
                    // " " falls back to dto.username. The encrypted fields are copied over as
                    // received.
                    ChatMessage(
                        message = content,
                        messageId = dto.id,
                        userId = dto.user,
                        agenteId = dto.agente,
                        username = dto.remitenteAlias?.takeIf { it.isNotBlank() } ?: dto.username,
                        timestamp = dto.created,
                        tipoMensaje = dto.tipoMensaje,
                        toolMetadata = dto.toolMetadata,
                        isEncrypted = dto.isEncrypted,
                        ciphertextB64 = dto.ciphertextB64,
                        ivB64 = dto.ivB64,
                        myWrappedDekB64 = dto.myWrappedDekB64
                    )
                }
                Result.success(messages)
            } else {
                // detail real del backend del body del error.
                val raw = response.errorBody()?.string().orEmpty()
                // The error body is parsed as JSON and its "detail" string is used when non-blank,
                // while a non-JSON body makes the parse fail and yields null. For example,
                // {"detail":"X"} gives "X", an empty body with a 404 gives "HTTP 404", and a long
                // plain-text body is cut to its first 200 characters.
                val detail = try {
                    JSONObject(raw).optString("detail").takeIf { it.isNotBlank() }
                } catch (_: Throwable) { null }
                Result.failure(Exception(detail ?: raw.take(200).ifBlank { "HTTP ${response.code()}" }))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getContactos(emprendimiento: String? = null, search: String? = null): Result<List<ContactoChatDto>> {
        return try {
            // Null filters are passed through to the API call unchanged.
            val response = api.getChatContactos(emprendimiento = emprendimiento, search = search)
            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                Result.failure(Exception("Error al obtener contactos: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun abrirConContacto(tipo: String, id: String): Result<Room> {
        return try {
            val response = api.abrirConContacto(AbrirContactoRequest(tipo, id))
            if (response.isSuccessful) {
                val room = response.body()
                // A successful response with a null room is still treated as a failure.
                if (room != null) Result.success(room)
                else Result.failure(Exception("Respuesta vacia al abrir conversacion"))
            } else {
                // detail real vs generico.
                val raw = response.errorBody()?.string().orEmpty()
                // The detail is extracted the same way as in getHistory: the JSON "detail" field
                // first, then the first 200 characters of the raw body, then the HTTP code.
                val detail = try {
                    JSONObject(raw).optString("detail").takeIf { it.isNotBlank() }
                } catch (_: Throwable) { null }
                Result.failure(Exception(detail ?: raw.take(200).ifBlank { "HTTP ${response.code()}" }))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getRoomParticipantKeys(roomId: String): Result<List<ChatMessageCrypto.Participant>> {
        return try {
            val res = api.getRoomParticipantKeys(roomId)
            if (!res.isSuccessful) return Result.failure(Exception("HTTP ${res.code()}"))
            val body = res.body() ?: return Result.failure(Exception("Sin body"))
            @Suppress("UNCHECKED_CAST")
            val parts = (body["participants"] as? List<Map<String, Any?>>) ?: emptyList()
            val list = parts.mapNotNull {
                // Entries with a missing or blank public key, or with a non-string id, are
                // dropped. The kind defaults to "user".
                val pem = (it["public_key_pem"] as? String)?.takeIf { s -> s.isNotBlank() } ?: return@mapNotNull null
                ChatMessageCrypto.Participant(
                    kind = it["kind"] as? String ?: "user",
                    id = (it["id"] as? String) ?: return@mapNotNull null,
                    publicKeyPem = pem
                )
            }
            Result.success(list)
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun sendEncryptedMessage(roomId: String, plaintext: String): Result<Unit> {
        // Participant keys are fetched again on each send, so the recipients always reflect the
        // server's current list.
        val keysRes = getRoomParticipantKeys(roomId)
        if (keysRes.isFailure) return Result.failure(keysRes.exceptionOrNull()!!)
        val participants = keysRes.getOrThrow()
        // With no keys there would be nobody able to read the message, so the call fails before
        // anything is encrypted or posted.
        if (participants.isEmpty()) return Result.failure(Exception("No hay public keys de participantes"))

        return try {
            // The message is encrypted once, and enc.wraps holds one wrapped key per participant
            // in the list.
            val enc = ChatMessageCrypto.encryptMessage(plaintext, participants)
            val body = mapOf(
                "room" to roomId,
                "ciphertext" to enc.ciphertextB64,
                "iv" to enc.ivB64,
                "wrapped_deks" to enc.wraps.map {
                    // Each wrap is sent with a key_version of 1.
                    mapOf(
                        "recipient_kind" to it.recipientKind,
                        "recipient_id" to it.recipientId,
                        "wrapped_dek" to it.wrappedDekB64,
                        "key_version" to 1
                    )
                }
            )
            val res = api.postEncryptedMessage(body)
            // On failure, the message includes both the HTTP code and the raw error body.
            if (res.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("POST encrypted HTTP ${res.code()} ${res.errorBody()?.string().orEmpty()}"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun resolverConfirmacion(messageId: String, decision: String): Result<Unit> {
        return try {
            // The decision string is sent to the API call unchanged, with no local check of its
            // value.
            val response = api.resolverConfirmacion(
                messageId = messageId,
                request = ResolverConfirmacionRequest(decision = decision)
            )
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Error al resolver confirmacion: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
