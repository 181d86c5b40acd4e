package app.merchant

import jsonmapping.JsonKey

/**
 * All fields are optional and default to null when the key is absent from the JSON.
 */
data class MerchantConfiguration(

    @field:JsonKey("appId")
    val appId: String? = null,

    @field:JsonKey("maxSupportedVersion")
    val maxSupportedVersion: String? = null,

    @field:JsonKey("merchantSerialNo")
    val merchantSerialNo: String? = null,
)
