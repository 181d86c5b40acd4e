package ui

import android.net.Uri
import io.reactivex.functions.Function
import vipps.VippsInitV2Response
import vipps.VippsRedirect

/**
 * Maps a Vipps V2 reservation's answer: kind 2 takes its deep link, kind 3 makes the
 * redirect to the Vipps app from it.
 */
class ResponseMapper(val kind: Int) : Function<Any, Any> {
    override fun apply(input: Any): Any = when (kind) {
        // Any kind but 2 is treated as 3; its input must then be the deep-link string, or the cast
        // throws.
        2 -> (input as VippsInitV2Response).deeplinkUrl
        else -> VippsRedirect(Uri.parse(input as String))
    }
}
