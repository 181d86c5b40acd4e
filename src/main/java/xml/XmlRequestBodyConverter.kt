/*
 * Turns a value into a UTF-8 XML request body for Retrofit by serializing it with the given Simple
 * XML Serializer into an in-memory okio Buffer.
 */
package xml

import java.io.IOException
import java.io.OutputStreamWriter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import okio.Buffer

import org.simpleframework.xml.Serializer

import retrofit2.Converter

class XmlRequestBodyConverter<T>(val serializer: Serializer) : Converter<T, RequestBody> {

    companion object {
        val MEDIA_TYPE = "application/xml; charset=UTF-8".toMediaType()
    }

	override fun convert(value: T): RequestBody {
		val buffer = Buffer()
		try {
			val writer = OutputStreamWriter(buffer.outputStream(), "UTF-8")
			serializer.write(value, writer)
			// The flush pushes the writer's buffered characters into the Buffer before it is read.
			writer.flush()
		} catch (e: RuntimeException) {
			throw e
		} catch (e: IOException) {
			throw e
		} catch (e: Exception) {
			throw RuntimeException(e)
		}

		return buffer.readByteString().toRequestBody(MEDIA_TYPE)
	}
}
