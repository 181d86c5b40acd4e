/*
 * Holds three optional merchant settings that Gson reads from JSON; each is null when its key is
 * absent.
 */
package app.merchant

import com.google.gson.annotations.SerializedName

data class MerchantConfiguration(

    @field:SerializedName("appId")
    val appId: String? = null,

    @field:SerializedName("maxSupportedVersion")
    val maxSupportedVersion: String? = null,

    @field:SerializedName("merchantSerialNo")
    val merchantSerialNo: String? = null,
)
