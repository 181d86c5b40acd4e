package vipps

import android.net.Uri

/** A Vipps V1 payment goes on in the Vipps app, at this deep link. */
class VippsRedirect(val uri: Uri)
