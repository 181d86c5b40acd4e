package http

import ba.Signer
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.threeten.bp.Clock
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import z9.Base64Encoder
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.util.Locale
import java.util.TreeMap

/**
 * Інтерцептор, що підписує HTTP-запити.
 *
 * Для цього запит має мати встановлений HTTP-заголовок "X-Fara-Signature".
 * Заголовки "Content-MD5", "Date" і "X-Fara-ApiKey", якщо клієнт їх уже встановив, використовуються під час побудови підпису,
 * інакше вони обчислюються й додаються до запиту.
 */
class RequestSigningInterceptor(
    private val apiKey: String,
    private val privateKey: String,
    private val clock: Clock,
    private val base64: Base64Encoder
): Interceptor {

    companion object {
        /**
         * An English locale and UTC zone keep day and month names and the GMT time stable on any
         * device.
         */
        private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
            .withZone(ZoneOffset.UTC)
            .withLocale(Locale.US)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class, InvalidKeySpecException::class)
    fun sign(request: Request): Request {
        // The copy starts from the incoming request, so headers the client already set are kept
        // and only the missing ones are added.
        val builder = request.newBuilder()
        // Формується асоціативний масив заголовків, що беруть участь у підписі.
        // Асоціативний масив завжди відсортований за ключем
        val headers = TreeMap<String, String>()
        val requestHeaders = request.headers
        // Content-MD5: MD5 сума тіла повідомлення
        var nodes = requestHeaders.values("Content-MD5")
        if (nodes.isEmpty()) {
            // An absent body writes nothing, so the digest is the MD5 of zero bytes, not an error.
            val body = Buffer().use { buffer ->
                request.body?.writeTo(buffer)
                val data = buffer.readByteArray()
                val md5 = MessageDigest.getInstance("MD5")
                val digest = md5.digest(data)
                // The digest bytes are sent as Base64 text, the same form a client-set value is
                // expected to take.
                base64.encode(digest, false)
            }
            builder.addHeader("Content-MD5", body)
            headers["Content-MD5"] = body
        } else {
            // When the header is repeated, only its first value is signed.
            headers["Content-MD5"] = nodes.first()
        }
        // Date: поточний час у GMT
        nodes = requestHeaders.values("Date")
        if (nodes.isEmpty()) {
            val now = clock.instant()
            val date = dateFormat.format(now)
            builder.addHeader("Date", date)
            headers["Date"] = date
        } else {
            headers["Date"] = nodes.first()
        }
        // X-Fara-ApiKey. Описує додаток-відправник повідомлення
        nodes = requestHeaders.values("X-Fara-ApiKey")
        if (nodes.isEmpty()) {
            builder.addHeader("X-Fara-ApiKey", apiKey)
            headers["X-Fara-ApiKey"] = apiKey
        } else {
            headers["X-Fara-ApiKey"] = nodes.first()
        }
        // The sorted key set names the signed headers, and basePath is handed to the signer
        // alongside the path.
        val signer = Signer(signatureHeaders = headers.keys, basePath = basePath, base64 = base64)
        val signature = signer.sign(request.method, request.url.encodedPath, headers, privateKey)
        builder.header("X-Fara-Signature", signature)
        return builder.build()
    }

    /**
     * This property is declared after sign but is set when the object is built, so it already
     * holds "/api/v1.0" when sign runs. It is the same base path as the legacy ApiClient's, so
     * both clients sign the same canonical path.
     */
    private val basePath = "/api/v1.0"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Якщо запит не помічений як такий, що має бути підписаний (немає заголовку), то він не підписується
        val header = request.header("X-Fara-Signature")
        // The header's value is never read; its presence alone marks a request for signing, and is
        // then overwritten with the signature.
        return if (header == null) {
            chain.proceed(request)
        } else {
            try {
                val signed = sign(request)
                return chain.proceed(signed)
            } catch (e: GeneralSecurityException) {
                // Crypto failures are wrapped in IOException because intercept may only throw I/O
                // errors to the HTTP client.
                throw IOException(e)
            }

        }
    }
}
