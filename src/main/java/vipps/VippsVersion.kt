package vipps

/** The Vipps payment API a merchant uses. */
enum class VippsVersion { V1, V2 }
