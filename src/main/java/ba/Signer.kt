package ba

import z9.Base64Encoder
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The request signature of the sales API, shared by both clients. The string to sign is
 * the method, the path without basePath and each signed header as "lowercasename:value", sorted by
 * the lower-cased name, each on its own line; the signature is the Base64 of its HMAC-SHA256 under
 * the secret.
 */
open class Signer(
    private val signatureHeaders: Set<String>,
    private val basePath: String,
    private val base64: Base64Encoder
) {

    @Throws(GeneralSecurityException::class)
    fun sign(method: String, encodedPath: String, headers: Map<String, String>, privateKey: String): String {
        // Only a leading basePath is cut; a path without it is signed whole.
        val path = if (encodedPath.startsWith(basePath)) encodedPath.substring(basePath.length) else encodedPath
        val toSign = StringBuilder(method).append('\n').append(path).append('\n')
        // Lower-cased with Locale.US, so names sort and match the same under every phone locale.
        for (name in signatureHeaders.map { it.lowercase(Locale.US) }.sorted()) {
            // A signed header missing from the request still counts, with an empty value. The
            // lookup ignores case.
            val value = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value ?: ""
            toSign.append(name).append(':').append(value.trim()).append('\n')
        }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(privateKey.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        // For example, GET /api/tickets with basePath /api and signed header Date signs
        // "GET\n/tickets\ndate:<value>\n".
        return base64.encode(mac.doFinal(toSign.toString().toByteArray(StandardCharsets.UTF_8)), false)
    }
}
