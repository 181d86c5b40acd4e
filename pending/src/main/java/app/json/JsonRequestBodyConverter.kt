package app.json

import java.io.OutputStreamWriter
import java.nio.charset.Charset

import kc.e_2

import ld.f_2

import p6.i_2
import p6.x_2

import vb.b0_2
import vb.w_2

class JsonRequestBodyConverter<T>(
    @JvmField val gson: i_2,
    @JvmField val adapter: x_2<T>
) : f_2<T, b0_2> {

    /**
     * The value is serialized into an in-memory buffer and sent as UTF-8 JSON.
     */
    override fun a(value: T): b0_2 {
        val buffer = e_2()
        val writer = OutputStreamWriter(kc.f_2(buffer), UTF_8)
        val jsonWriter = gson.f(writer)
        adapter.i(jsonWriter, value)
        // Closing flushes the JSON writer and the underlying stream writer, so the buffer is
        // complete before it is read.
        jsonWriter.close()
        val content: kc.i_2 = buffer.b0()
        return b0_2(MEDIA_TYPE, content)
    }

    companion object {
        @JvmField
        val MEDIA_TYPE: w_2 = w_2.a_2.a("application/json; charset=UTF-8")
        @JvmField
        val UTF_8: Charset = Charset.forName("UTF-8")
    }
}
