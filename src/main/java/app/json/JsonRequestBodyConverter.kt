/*
 * Turns a Retrofit request value into JSON with the given Gson TypeAdapter. It writes UTF-8 text
 * into an in-memory okio Buffer and wraps the bytes as a request body typed application/json.
 */
package app.json

import java.io.OutputStreamWriter
import java.nio.charset.Charset

import com.google.gson.Gson
import com.google.gson.TypeAdapter

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import okio.Buffer
import okio.ByteString

import retrofit2.Converter

class JsonRequestBodyConverter<T>(
    @JvmField val gson: Gson,
    @JvmField val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes both the JsonWriter and the OutputStreamWriter into the buffer. Reading
        // before this could miss characters that are still buffered.
        jsonWriter.close()
        val content: ByteString = buffer.readByteString()
        return content.toRequestBody(MEDIA_TYPE)
    }

    companion object {
        @JvmField
        val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        @JvmField
        val UTF_8: Charset = Charset.forName("UTF-8")
    }
}
