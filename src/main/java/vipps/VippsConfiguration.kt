package vipps

/** A merchant's Vipps set-up: app id, merchant serial number and API version. */
class VippsConfiguration(val appId: String?, val merchantSerialNumber: String?, val version: VippsVersion)
