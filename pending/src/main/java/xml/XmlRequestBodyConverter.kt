package xml

import java.io.IOException
import java.io.OutputStreamWriter

import kc.e_2

import ld.f_2

import org.simpleframework.xml.Serializer

import vb.b0_2
import vb.w_2

class XmlRequestBodyConverter<T>(val serializer: Serializer) : f_2<T, b0_2> {

    companion object {
        val MEDIA_TYPE = w_2.a_2.a("application/xml; charset=UTF-8")
    }

	/**
	 * Serializes value as XML into an in-memory buffer; runtime and I/O errors pass through
	 * unchanged, any other checked exception is wrapped in RuntimeException.
	 */
	override fun a(value: T): b0_2 {
		val buffer = e_2()
		try {
			val writer = OutputStreamWriter(kc.f_2(buffer), "UTF-8")
			serializer.write(value, writer)
			// Without this flush, characters still held by the writer would be missing from the
			// buffer.
			writer.flush()
		} catch (e: RuntimeException) {
			throw e
		} catch (e: IOException) {
			throw e
		} catch (e: Exception) {
			throw RuntimeException(e)
		}

		return b0_2(MEDIA_TYPE, buffer.b0())
	}
}
